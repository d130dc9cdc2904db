/*
 * Converts server timestamps to a minute-precision display form and formats local dates for
 * storage. A new SimpleDateFormat is made on every call, so no formatter is shared between
 * threads.
 */
package com.galnovik.wireless.emptycave.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 * <p>
 * 服务器的时间文本为 "2014-05-01T08:30:00" 或 "2014-05-01 08:30:00"（其后的毫秒、时区部分不计），
 * 按本地时间显示为 "2014-05-01 08:30"。本地保存的时间为 "yyyy-MM-dd HH:mm:ss"，
 * 去掉非数字字符后正是 LocalDB.getMaxTimeSpot 所用的14位 yyyyMMddHHmmss。
 */
public class DateTimeTool {

	private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String SHOW_PATTERN = "yyyy-MM-dd HH:mm";
	private static final String STORE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 服务器的时间文本转为显示的形式；为空时返回""，认不出的文本原样返回
	 */
	public static String formatDate(String serverTime) {
		if (TextUtils.isEmpty(serverTime)) {
			return "";
		}
		String text = serverTime.trim();
		// Text shorter than 19 characters cannot hold a full date and time, so it is handed back
		// unchanged.
		if (text.length() < SERVER_PATTERN.length()) {
			return serverTime;
		}
		// 只取到秒，"T" 换作空格
		text = text.substring(0, SERVER_PATTERN.length()).replace('T', ' ');
		SimpleDateFormat parser = new SimpleDateFormat(SERVER_PATTERN, Locale.US);
		// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over, and that text then takes the unchanged-return path.
		parser.setLenient(false);
		try {
			Date date = parser.parse(text);
			return new SimpleDateFormat(SHOW_PATTERN, Locale.US).format(date);
		} catch (ParseException e) {
			return serverTime;
		}
	}

	/**
	 * 时间转为本地保存的形式 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String formatDate(Date date) {
		return new SimpleDateFormat(STORE_PATTERN, Locale.US).format(date);
	}
}
