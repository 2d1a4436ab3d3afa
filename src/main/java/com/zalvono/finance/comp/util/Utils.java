/*
 * Static checks on user input: one reads a leading whole number out of text, and the others match
 * mobile numbers, passwords, e-mail addresses and ID numbers against patterns. Each check gives
 * false for null.
 */
package com.zalvono.finance.comp.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	private static final Pattern LEADING_INT = Pattern.compile("^\\s*(\\d+)");

	/** 年龄文字（如 "60周岁"）开头的整数，没有时为 0 */
	public static int getIntFromStr(String str) {
		if (str == null) {
			return 0;
		}
		Matcher m = LEADING_INT.matcher(str);
		// Only digits at the start count, after optional blanks: "60周岁" gives 60 and "周岁60" gives
		// 0; a number beyond int range makes parseInt throw NumberFormatException.
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	public static int getIntNum(String str) {
		return getIntFromStr(str);
	}

	/** 11 位手机号 */
	public static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/** 密码必须为 6~12 位数字或字母 */
	public static boolean checkPassword(String password) {
		return password != null && password.matches("[0-9a-zA-Z]{6,12}");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 15 位数字，或 17 位数字加数字/X */
	public static boolean isIDNumber(String id) {
		return id != null && id.matches("\\d{15}|\\d{17}[\\dXx]");
	}
}
