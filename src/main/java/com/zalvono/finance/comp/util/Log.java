/*
 * Forwards info, debug and error messages to android.util.Log under the given tag; String.valueOf
 * turns a null message into the text null.
 */
package com.zalvono.finance.comp.util;

/**
 * 日志输出，转交 android.util.Log；消息可为 null（调用方常传 e.getMessage()）
 */
public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
