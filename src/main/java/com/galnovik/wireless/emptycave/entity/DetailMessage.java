/*
 * Package-private helpers that split a detail string and pick out one field by position, shared by
 * SceneArea, SceneSpot and Voice.
 */
package com.galnovik.wireless.emptycave.entity;

/**
 * 景区、景点、语音的详细信息：各项以 " SEPARATOR " 连接（MainPageManager 写入的顺序）
 */
class DetailMessage {
	private static final String SEPARATOR = " SEPARATOR ";

	/**
	 * 取详细信息中的第 index 项；空项保留位置（split 的 limit 为 -1），缺少时返回 ""
	 */
	static String field(String message, int index) {
		if (message == null) {
			return "";
		}
		String[] fields = message.split(SEPARATOR, -1);
		return index < fields.length ? fields[index] : "";
	}

	/**
	 * 第 index 项的数值；空或不是数字时为 0
	 */
	static double number(String message, int index) {
		try {
			// trim() allows spaces around a number: " 116.4" parses to 116.4, while "" or "abc"
			// throws and falls back to 0.
			return Double.parseDouble(field(message, index).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
