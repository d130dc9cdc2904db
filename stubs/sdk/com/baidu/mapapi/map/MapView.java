/*
 * Stand-in for the Baidu map SDK's MapView, which no registry serves (nor can a map renderer be
 * had here). A plain View: a blank ground in a flat longitude/latitude projection, a cross at its
 * centre and its overlays (markers, route lines) drawn plainly on top.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	GeoPoint mCenter = new GeoPoint(0, 0);
	float mZoom = 12;
	int mSpanLatE6;
	int mSpanLonE6;
	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public void refresh() {
		invalidate();
	}

	/** 每百万分之一度的像素数 */
	private double scale() {
		if (mSpanLatE6 > 0 || mSpanLonE6 > 0) {
			double sx = mSpanLonE6 > 0 ? getWidth() / (double) mSpanLonE6 : Double.MAX_VALUE;
			double sy = mSpanLatE6 > 0 ? getHeight() / (double) mSpanLatE6 : Double.MAX_VALUE;
			return Math.min(sx, sy);
		}
		return 256 * Math.pow(2, mZoom) / 360 / 1e6;
	}

	Point toPixels(GeoPoint p) {
		double s = scale();
		return new Point((int) Math.round(getWidth() / 2.0 + (p.getLongitudeE6() - mCenter.getLongitudeE6()) * s),
				(int) Math.round(getHeight() / 2.0 - (p.getLatitudeE6() - mCenter.getLatitudeE6()) * s));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEE, 0xEA, 0xD8));
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		mPaint.setColor(Color.GRAY);
		canvas.drawLine(cx - 10, cy, cx + 10, cy, mPaint);
		canvas.drawLine(cx, cy - 10, cx, cy + 10, mPaint);
		mPaint.setTextSize(20);
		canvas.drawText(mCenter.getLatitudeE6() / 1e6 + ", " + mCenter.getLongitudeE6() / 1e6, 8, getHeight() - 8, mPaint);
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this);
		}
	}
}
