/*
 * Masks part of an email address or phone number for display. The hidden part always becomes
 * exactly four asterisks, whatever its real length.
 */
package com.xd.ctb.util;

/**
 * 隐藏部分字符，用于显示邮箱、手机号
 */
public class HiddCharUtil
{
	/**
	 * abcdef@qq.com -> ab****@qq.com
	 */
	public static String returnEmail(String email)
	{
		int at = email.indexOf('@');
		if (at < 0)
			return email;
		int keep = Math.min(2, at);
		return email.substring(0, keep) + "****" + email.substring(at);
	}

	/**
	 * 13812345678 -> 138****5678；太短的原样返回
	 */
	public static String returnPhoneNO(String phone)
	{
		if (phone == null)
			return "";
		// Seven characters is the shortest input where the first three and last four do not
		// overlap. For example, "1234567" becomes "123****4567", and a longer middle still shrinks
		// to four asterisks.
		if (phone.length() < 7)
			return phone;
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}
}
