/*
 * Wraps android.util.Log so debug messages are dropped in release builds while error messages are
 * always written.
 */
package com.galnovik.wireless.emptycave.util;

import android.util.Log;

import com.galnovik.wireless.emptycave.BuildConfig;

/**
 * 日志工具：调试信息只在调试版输出，错误信息总是输出
 */
public class Lg {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
