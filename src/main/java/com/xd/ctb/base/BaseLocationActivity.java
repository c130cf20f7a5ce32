/*
 * Subclasses get @ViewId binding plus one LocationClient, built in onCreate with this activity as
 * its listener. The stored position is read back from SharedDao as an MLocation.
 */
package com.xd.ctb.base;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.xd.ctb.database.SharedDao;
import com.xd.ctb.entity.MLocation;

/**
 * 需要定位的页面：onResume开始定位，onPause停止定位，每次定位结果都存入SharedDao
 */
public class BaseLocationActivity extends SherlockActivity implements BDLocationListener
{
	private LocationClient locationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Built on the application context rather than on the activity itself.
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(this);
	}

	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
		// setContentView之后，自动绑定@ViewId控件
		BaseActivity.findViews(this, getWindow().getDecorView());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		locationClient.start();
	}

	/**
	 * 收到定位结果，保存起来；子类覆盖时先调用super
	 */
	@Override
	public void onReceiveLocation(BDLocation bdLocation)
	{
		SharedDao.getInstance().putBDLocation(bdLocation);
	}

	/**
	 * 最后一次保存的位置
	 */
	public MLocation getMLocation()
	{
		return SharedDao.getInstance().getMLocation();
	}

	@Override
	protected void onPause()
	{
		// Stopped before super.onPause, mirroring the start that follows super.onResume.
		locationClient.stop();
		super.onPause();
	}
}
