/*
 * Wraps one Gson instance behind a lazily created singleton, so serializing and parsing share the
 * same configuration. The parse methods catch JsonParseException, print it and return null, so
 * callers must check for null.
 */
package com.xd.ctb.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson的封装，单例
 */
public class MJson
{
	private static MJson mJson;
	/**
	 * Default Gson configuration; every call through the singleton uses this one object.
	 */
	private final Gson gson = new Gson();

	private MJson()
	{
	}

	public static MJson getInstance()
	{
		if (mJson == null)
		{
			mJson = new MJson();
		}
		return mJson;
	}

	public String toJson(Object object)
	{
		return gson.toJson(object);
	}

	/**
	 * 解析失败返回null
	 */
	public <T> T fromJson(String json, Class<T> clazz)
	{
		try
		{
			return gson.fromJson(json, clazz);
		}
		catch (JsonParseException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析失败返回null；type用TypeToken获取
	 */
	public <T> T fromJson(String json, Type type)
	{
		try
		{
			return gson.fromJson(json, type);
		}
		catch (JsonParseException e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
