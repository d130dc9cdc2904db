/*
 * Stand-in for the ShareSDK social sharing SDK, which no registry serves; only the members this app
 * calls. The platforms are a small fixed set kept for the whole process.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * A fixed three; real ShareSDK lists the platforms configured for the app.
	 */
	private static final Platform[] sPlatforms = new Platform[] {
			new Platform("SinaWeibo"), new Platform("TencentWeibo"),
			new Platform("QZone") };

	/** 初始化：替身无需准备任何资源 */
	public static void initSDK(Context context) {
	}

	/** 释放资源：替身无资源可放，平台的授权状态保留 */
	public static void stopSDK(Context context) {
	}

	/** 所有平台，每次都是同一组对象 */
	public static Platform[] getPlatformList(Context context) {
		return sPlatforms;
	}
}
