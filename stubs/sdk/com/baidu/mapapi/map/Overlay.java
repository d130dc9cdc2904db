/*
 * Stand-in for the Baidu map SDK's Overlay (a layer drawn over the map), which no registry serves.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {

	abstract void draw(Canvas canvas, MapView mapView);
}
