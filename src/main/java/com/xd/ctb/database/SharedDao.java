/*
 * Keeps small pieces of app state in one private SharedPreferences file named by FILENAME: a login
 * pair, the last location, a JSON copy of one object per class, a per-activity first-run flag and
 * several integer ids. Callers reach the single instance through getInstance, which captures
 * AppContext.context on its first call, so that context has to be set before then. Every write
 * ends with commit, which finishes writing before it returns. Every read reopens the same file, so
 * all keys in this class share one namespace.
 */
package com.xd.ctb.database;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.xd.ctb.AppContext;
import com.xd.ctb.entity.MLocation;
import com.xd.ctb.util.MJson;

import java.io.Serializable;

public class SharedDao 
{
	private static final String FILENAME = "entity";
	private final MJson mJson = MJson.getInstance();
	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static SharedDao sharedDao;
	private final Context context ;
	
	private SharedDao()
	{
		context = AppContext.context;
	}
	
	public static SharedDao getInstance() 
	{
		if(sharedDao==null)
		{
			sharedDao = new SharedDao();
		}
		return sharedDao;
	}

	public void putUsernameAndPassword(String username,String password)
	{
		SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit()
		.putString("username", username)
		.putString("password", password)
		.commit();
	}
	
	/**
	 * Returns {username, password} only when both stored strings are non-empty; a missing key
	 * reads as "", so a pair that was never saved or only half saved gives null.
	 */
	public String[] getUsernameAndPassword()
	{
		SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		String username = sp.getString("username", "");
		String password = sp.getString("password", "");
		
		if(!"".equals(username)&&!"".equals(password))
		{
			return new String[]{username,password};
		}
		return null;
	}
	
	/**
	 * Latitude and longitude are narrowed from double to float, so only about seven significant
	 * digits survive; for example, 104.053246 keeps roughly five decimals. Android's putString
	 * treats a null value as a remove, so a null address part from the location comes back as its
	 * default in getMLocation.
	 */
	public void putBDLocation(BDLocation bdLocation)
	{
		SharedPreferences preferences = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat("latitude", (float)bdLocation.getLatitude());
		editor.putFloat("longitude", (float)bdLocation.getLongitude());
		editor.putString("addStr", bdLocation.getAddrStr());
		editor.putString("province", bdLocation.getProvince());
		editor.putString("city", bdLocation.getCity());
		editor.putString("district", bdLocation.getDistrict());
		editor.putString("street", bdLocation.getStreet());
		editor.commit();
	}
	
	/**
	 * Reads back what putBDLocation stored, and each absent key falls back to a fixed default. The
	 * result is therefore never null, and a fresh install gets the built-in coordinates and
	 * address strings.
	 */
	public MLocation getMLocation()
	{
		SharedPreferences preferences = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		MLocation mLocation = new MLocation();
		mLocation.latitude = preferences.getFloat("latitude", 30.629692f);
		mLocation.longitude = preferences.getFloat("longitude",104.053246f);
		mLocation.addStr = preferences.getString("addStr","未知地址");
		mLocation.province = preferences.getString("province", "四川省");
		mLocation.city = preferences.getString("city", "成都市");
		mLocation.district = preferences.getString("district", "高新区");
		mLocation.street = preferences.getString("street", "创业路");
		return mLocation;
	}
	
	/**
	 * The key is the runtime class name, so each class holds at most one saved object and a later
	 * put replaces it. A subclass instance is stored under the subclass name, where
	 * get(Base.class) will not find it.
	 */
	public void put(Serializable serializable)
	{	
		String key = serializable.getClass().getName();
		SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().putString(key, mJson.toJson(serializable)).commit();
	}
	
	public <T> T get(Class<T> clazz)
	{
		String key = clazz.getName();
		SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		// The null default lets a class that was never saved return null instead of parsing an
		// empty string.
		String json = sp.getString(key, null);
		if(json!=null)
		{
			return mJson.fromJson(json, clazz);
		}else {
			return null;
		}
	}
	
	/**
	 * Reads the flag stored under the activity's class name, defaulting to true, and writes false
	 * on that first read. Only the first call for each activity class ever returns true, and this
	 * holds across restarts because the flag is persisted.
	 */
	public boolean isFirst(Activity activity)
	{
		String key = activity.getClass().getName();
		SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		boolean isFirst = sp.getBoolean(key, true);
		if(isFirst==true)
		{
			sp.edit().putBoolean(key, false).commit();
		}
		return isFirst;
	}
	
	/**
	 * Gives false until putSharedLocationStatus has stored a value.
	 */
	public boolean getSharedLocationStatus()
	{
		String key = "sharedLocationStatus";
		SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}
	
	public void putSharedLocationStatus(boolean status)
	{
		String key = "sharedLocationStatus";
		SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().putBoolean(key, status).commit();
	}
	
	public void putSessionId(int session_id)
	{
		String key = "session_id";
		SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().putInt(key, session_id).commit();
	}
	
	/**
	 * Returns 0 when no id was saved, so a stored id of 0 looks the same as no id; getChatId and
	 * getLBSTableId follow the same rule.
	 */
	public int getSessionId()
	{
		String key = "session_id";
		SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}
	
	public void putChatId(int chat_id)
	{
		String key = "chat_id";
		SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().putInt(key, chat_id).commit();
	}
	
	public int getChatId()
	{
		String key = "chat_id";
		SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}
	
	/**存储LBS的 tableId
	 * @param tableId
	 */
	public void saveLBSTableId(int tableId)
	{
		SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().putInt("tableId", tableId).commit();
	}
	
	/**获取LBS的 tableId
	 */
	public int getLBSTableId()
	{
		SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		return sp.getInt("tableId", 0);
	}
}
