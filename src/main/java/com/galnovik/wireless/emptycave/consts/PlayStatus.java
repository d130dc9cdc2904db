/*
 * Integer play-state codes from 0 to 3, plus two broadcast action strings marking the start and
 * end of automatic voice playback.
 */
package com.galnovik.wireless.emptycave.consts;

public class PlayStatus {
	public static final int Stop = 0;
	public static final int Pause = 1;
	public static final int Playing = 2;
	public static final int Prepare = 3;
	/**
	 * 广播播放开始
	 */
	public static final String ACTION_AUTOVOICE_START = "galnovik.action.navi.broadcast.autovoicestart";
	/**
	 * 广播播放结束
	 */
	public static final String ACTION_AUTOVOICE_END = "galnovik.action.navi.broadcast.autovoiceend";
}
