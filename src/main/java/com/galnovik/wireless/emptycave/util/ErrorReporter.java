/*
 * Logs any uncaught exception with its thread name and stack trace, then passes it to the default
 * handler that was installed before, so the normal crash handling still follows.
 */
package com.galnovik.wireless.emptycave.util;

import android.util.Log;

/**
 * 未捕获异常处理：记录崩溃信息后交给原来的处理者
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "ErrorReporter";

	private final Thread.UncaughtExceptionHandler mPrevious;

	private ErrorReporter(Thread.UncaughtExceptionHandler previous) {
		mPrevious = previous;
	}

	/**
	 * 设为默认的未捕获异常处理者；已经设过时不再重复
	 */
	public static void installReporter() {
		Thread.UncaughtExceptionHandler current = Thread
				.getDefaultUncaughtExceptionHandler();
		// Checking for an existing ErrorReporter keeps repeated installs from chaining the
		// reporter to itself and logging each crash twice.
		if (current instanceof ErrorReporter) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new ErrorReporter(current));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			Lg.e(TAG, "线程 " + thread.getName() + " 崩溃\n"
					+ Log.getStackTraceString(ex));
		} catch (Throwable ignored) {
			// 记录失败也要交给原来的处理者
		}
		if (mPrevious != null) {
			mPrevious.uncaughtException(thread, ex);
		}
	}
}
