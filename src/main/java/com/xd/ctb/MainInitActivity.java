/*
 * Base class for the home screen. On create it sets up the sharing SDK and the map manager, and it
 * asks for a second Back press before exiting. On destroy it releases both, removes the logged-in
 * user from the application context and ends the process.
 */
package com.xd.ctb;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.xd.ctb.base.BaseNetFragmentActivity;
import com.xd.ctb.net.MapManager;

/**
 * 1.主页面抽象类
 * 2.初始化ShareSDK和地图
 */
public abstract class MainInitActivity extends BaseNetFragmentActivity {
	MapManager mapManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//======================================================================================================ShareSDK
		ShareSDK.initSDK(this);
		//======================================================================================================地图定位服务
		mapManager = MapManager.getInstance();
	}
	
	/**
	 * Time of the last Back press that showed the hint; 0 means none yet, so the first press
	 * always shows it.
	 */
	private long exitTime = 0;  
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN){  
			// Two presses within 2000 ms finish the activity. Presses at 0 and 1500 ms exit; at 0
			// and 2500 ms, the second press only shows the hint again.
			if(System.currentTimeMillis()-exitTime>2000){
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}else{
				finish();
			}
	        return true;  
	    }  
	    return super.onKeyDown(keyCode, event);  
	}  
	
	/**
	 * 退出
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//======================================================================================================ShareSDK
		ShareSDK.stopSDK(this);
		//======================================================================================================地图定位服务
		mapManager.destroy();
		mapManager = null;
		//======================================================================================================用户信息
		((AppContext)getApplication()).remove("userData");
		// Ends the app process after the cleanup above, so this call must stay last.
		System.exit(0);
	}
	
}
