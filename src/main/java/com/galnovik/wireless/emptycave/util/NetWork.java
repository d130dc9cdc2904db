/*
 * Answers connectivity questions from the currently active network. A missing ConnectivityManager
 * or no active network counts as not connected.
 */
package com.galnovik.wireless.emptycave.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWork {

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isNetEnable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前的网络连接是否为WiFi
	 */
	public static boolean isWifiEnable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Only the active network counts, so a connected WiFi that is not the active network gives
		// false.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return null;
		}
		return manager.getActiveNetworkInfo();
	}
}
