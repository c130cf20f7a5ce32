/*
 * Application subclass that publishes itself as a static context in onCreate and sets up the
 * shared ImageLoader with its default configuration. Activities reach the in-memory session map by
 * casting getApplication(); for example, LoginActivity puts "userData" and CircleActivity checks
 * it before opening.
 */
package com.xd.ctb;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

/**
 * 全局Application：保存全局context，以及内存中的会话数据（如"userData"、"mainData"）
 */
public class AppContext extends Application
{
	/** 全局context，在onCreate中赋值 */
	public static Context context;

	/** 会话数据，取不到时返回null */
	private final HashMap<String, Object> session = new HashMap<String, Object>();

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The static field stays null until this line runs, so code must not read it before the
		// application is created.
		context = this;
		// 初始化图片加载器
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void put(String key, Object value)
	{
		// Entries live only in process memory; putting an existing key replaces the old value.
		session.put(key, value);
	}

	public Object get(String key)
	{
		return session.get(key);
	}

	public void remove(String key)
	{
		session.remove(key);
	}
}
