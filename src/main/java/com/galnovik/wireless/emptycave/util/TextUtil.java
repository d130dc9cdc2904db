/*
 * Formats a byte count with binary units and at most one decimal, using US symbols so the
 * separator is always a dot.
 */
package com.galnovik.wireless.emptycave.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 文本工具
 */
public class TextUtil {

	private static final double KB = 1024;
	private static final double MB = KB * 1024;
	private static final double GB = MB * 1024;

	/**
	 * 字节数转为文件大小文本，保留一位小数，如 "512B"、"300K"、"1.5M"、"2G"
	 */
	public static String getFileSizeText(double size) {
		DecimalFormat format = new DecimalFormat("0.#",
				DecimalFormatSymbols.getInstance(Locale.US));
		// Each branch picks the largest unit the size reaches. For example, 1536 is at least 1024
		// but below 1048576, so it prints 1.5K.
		if (size < KB) {
			return format.format(size) + "B";
		} else if (size < MB) {
			return format.format(size / KB) + "K";
		} else if (size < GB) {
			return format.format(size / MB) + "M";
		}
		return format.format(size / GB) + "G";
	}
}
