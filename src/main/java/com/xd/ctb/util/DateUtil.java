/*
 * Formats the current date as year, zero-padded month and day plus the full weekday name, with
 * Chinese labels from Locale.CHINA. A new formatter is built on every call, so no formatter
 * instance is shared between callers.
 */
package com.xd.ctb.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil
{
	/**
	 * 今天的日期，如"2014年05月06日 星期二"
	 */
	public static String currentDate()
	{
		return new SimpleDateFormat("yyyy年MM月dd日 EEEE", Locale.CHINA).format(new Date());
	}
}
