/*
 * Stand-in for the Baidu map SDK's BMapManager (the map engine an app makes once before its map
 * views), which no registry serves. Only the member the app calls: its constructor.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}
}
