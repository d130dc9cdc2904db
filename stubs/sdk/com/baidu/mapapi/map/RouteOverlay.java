/*
 * Stand-in for the Baidu map SDK's RouteOverlay (a route on the map), which no registry serves.
 * setData makes the route's start and end its two items; the path is drawn as a plain line.
 */
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class RouteOverlay extends ItemizedOverlay<OverlayItem> {
	private MKRoute mRoute;

	public RouteOverlay(Activity activity, MapView mapView) {
		super(null, mapView);
	}

	public void setData(MKRoute route) {
		mRoute = route;
		addItem(new OverlayItem(route.getStart(), null, null));
		addItem(new OverlayItem(route.getEnd(), null, null));
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (mRoute != null && mRoute.getArrayPoints() != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(4);
			for (GeoPoint[] part : mRoute.getArrayPoints()) {
				for (int i = 1; i < part.length; i++) {
					Point a = mapView.toPixels(part[i - 1]);
					Point b = mapView.toPixels(part[i]);
					canvas.drawLine(a.x, a.y, b.x, b.y, paint);
				}
			}
		}
		super.draw(canvas, mapView);
	}
}
