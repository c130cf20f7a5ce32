/*
 * Runs the splash screen: it starts the network and update services, plays the logo animation and
 * queues an online request after 500 ms. refreshUI handles the replies. A successful online reply
 * stores the home data in the application context under "mainData", then either queues an
 * auto-login with saved credentials or moves on. The login reply stores or removes "userData" and
 * then moves on. Moving on opens the guide on first use, or the main screen otherwise, and then
 * finishes this screen.
 */
package com.xd.ctb;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.xd.ctb.base.BaseNetActivity;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.MLocation;
import com.xd.ctb.entity.MainData;
import com.xd.ctb.entity.UserData;
import com.xd.ctb.util.DeviceUtil;
import com.xd.ctb.util.JsonUtils;
import com.xd.ctb.util.ToastUtils;

import java.util.HashMap;

import me.maxmal.net.NetService;
import me.maxmal.net.Task;

/**
 * 欢迎页面
 * 
 */
public class WelcomeActivity extends BaseNetActivity implements Runnable {

	/**
	 * Frame animation set as the logo's background in the layout; it starts in onResume and stops
	 * in onPause.
	 */
	private AnimationDrawable animationDrawable;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//======================================================================================================开启服务
		Intent intent = new Intent("NetService").setPackage(getPackageName());  
		// Each service is started by action name, with the intent limited to this package, so only
		// this app's components match.
		this.startService(intent);  
		//======================================================================================================消息类型接收
		setAction(new String[]{"/services/mobile/online","/services/mobile/login"});
		//======================================================================================================开启服务
		Intent updateIntent = new Intent("UpdateService").setPackage(getPackageName());  
		this.startService(updateIntent);
		//======================================================================================================界面
		setContentView(R.layout.activity_welcome);
		init();
	}

	private void init() {
		// 获取启动logo图片
		ImageView logoView = (ImageView) findViewById(R.id.welcome_imageView_logo);
		// 获取动画效果
		animationDrawable = (AnimationDrawable) logoView.getBackground();
		// The activity itself is the Runnable, so run calls onLine after 500 ms. onDestroy removes
		// it if the screen closes first.
		handler.postDelayed(this, 500); // 延时上线
	}

	@Override
	protected void onResume() {
		super.onResume();
		animationDrawable.start();// 设置显示欢迎图片动画
	}

	@Override
	public void run() {
		onLine();
	}
	
	/**
	 * 登陆上线
	 */
	private void onLine(){
		//======================================================================================================Message
		String route_key = "/services/mobile/online";
		// Code 1001 marks this request; refreshUI gets the reply with the same number as req_type.
		HashMap<String,Object> outdata = JsonUtils.getStatusMap(1001);
		//======================================================================================================data
		HashMap<String,Object> data = new HashMap<String,Object>();
		//基本信息
		data.put("version", DeviceUtil.getVersionName());
		data.put("mobile_serial", DeviceUtil.getDeviceID());
		//位置信息
		MLocation mLocation = SharedDao.getInstance().getMLocation();
		data.put("province", mLocation.province);
		data.put("city", mLocation.city);
		data.put("street", mLocation.street);
		data.put("latitude", mLocation.latitude);
		data.put("longitude", mLocation.longitude);
		
		outdata.put("data", data);
		
		//======================================================================================================将消息放入队列中
		NetService.addTask(new Task(route_key, outdata));
	}

	/**
	 * 登陆
	 * @param username
	 * @param password
	 */
	private void autoLogin(String username,String password){
		//======================================================================================================Message
		String route_key = "/services/mobile/login";
		// Code 1006 marks this request; its reply arrives in refreshUI under the same number.
		HashMap<String,Object> outdata = JsonUtils.getStatusMap(1006);
		//======================================================================================================data
		HashMap<String,Object> data = new HashMap<String,Object>();
		data.put("account", username);
		data.put("password", password);
		data.put("mobile_serial", DeviceUtil.getDeviceID());
		outdata.put("data", data);
		//======================================================================================================将消息放入队列中
		NetService.addTask(new Task(route_key, outdata));
	}
	
	@Override
	public void refreshUI(int req_type, int res_code, String res_msg, String data) {
		switch (req_type) {
		case 1001:
			// On failure only a toast appears and the splash stays open, because no screen is
			// started.
			if(res_code == 0){
				MainData mainData = JsonUtils.fromJson(data, MainData.class);
				((AppContext)getApplication()).put("mainData", mainData);
				// 自动登陆
				String[] pwd = SharedDao.getInstance().getUsernameAndPassword();
				// Saved credentials come as an array of account then password. Null means none are
				// saved, so the flow moves on without a login.
				if(pwd != null){
					autoLogin(pwd[0], pwd[1]);
				}else{
					startActivity();
				}
			}else{
				ToastUtils.showToast( res_msg);
			}
			break;
		case 1006:
			// Login success and failure both lead to the next screen. Failure removes any old
			// userData, so the main screen shows the login buttons.
			if(res_code == 0){
				UserData userData = JsonUtils.fromJson(data, UserData.class);
				((AppContext)getApplication()).put("userData", userData);
			}else{
				((AppContext)getApplication()).remove("userData");
			}
			startActivity();
			break;
		}
	}
	/**
	 * 界面跳转
	 */
	private void startActivity(){
		// First use opens the guide and later launches open the main screen. Either way, finish
		// removes the splash from the back stack.
		if (SharedDao.getInstance().isFirst(this)) {
			// 第一次使用，开启导航界面，
			startActivity(new Intent(WelcomeActivity.this,GuideActivity.class));
		} else {
			// 开启主界面
			startActivity(new Intent(WelcomeActivity.this,MainActivity.class));
		}
		finish();// 关闭欢迎页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		animationDrawable.stop(); // 停止动画效果
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending run, so a splash that has already closed does not send the online
		// request.
		handler.removeCallbacks(this);
	}

}
