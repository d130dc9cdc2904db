/*
 * Stand-in for the Baidu map SDK's MapController (moves and zooms a MapView), which no registry
 * serves.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.invalidate();
	}

	/** 级别越大越近：级别 z 时一度经度为 256 * 2^z / 360 像素 */
	public void setZoom(float zoomLevel) {
		mMapView.mZoom = zoomLevel;
		mMapView.mSpanLatE6 = 0;
		mMapView.mSpanLonE6 = 0;
		mMapView.invalidate();
	}

	/** 缩放到刚好容下这一经纬度跨度（视图量好尺寸后再算） */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mMapView.mSpanLatE6 = latSpanE6;
		mMapView.mSpanLonE6 = lonSpanE6;
		mMapView.invalidate();
	}
}
