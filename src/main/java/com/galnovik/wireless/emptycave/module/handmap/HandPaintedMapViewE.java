package com.galnovik.wireless.emptycave.module.handmap;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/** Interim shell until issue 5 (Hand-painted map tab, routes and spoken guide) writes this view. */
public class HandPaintedMapViewE extends View {

	public HandPaintedMapViewE(Context context) {
		super(context);
	}

	public HandPaintedMapViewE(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandle(Handler handler) {
		throw new UnsupportedOperationException("Hand-painted map tab, routes and spoken guide");
	}

	public void setMapRate(float mapRate) {
		throw new UnsupportedOperationException("Hand-painted map tab, routes and spoken guide");
	}

	public float getMapRate() {
		throw new UnsupportedOperationException("Hand-painted map tab, routes and spoken guide");
	}

	public double getMapScale() {
		throw new UnsupportedOperationException("Hand-painted map tab, routes and spoken guide");
	}

	public int getMapZIndex() {
		throw new UnsupportedOperationException("Hand-painted map tab, routes and spoken guide");
	}

	public void setDiffY(float diffX, float diffY) {
		throw new UnsupportedOperationException("Hand-painted map tab, routes and spoken guide");
	}

	public float getDiffX() {
		throw new UnsupportedOperationException("Hand-painted map tab, routes and spoken guide");
	}

	public float getDiffY() {
		throw new UnsupportedOperationException("Hand-painted map tab, routes and spoken guide");
	}

	public int getPicX() {
		throw new UnsupportedOperationException("Hand-painted map tab, routes and spoken guide");
	}

	public int getPicY() {
		throw new UnsupportedOperationException("Hand-painted map tab, routes and spoken guide");
	}

	public void ZoomInScale() {
		throw new UnsupportedOperationException("Hand-painted map tab, routes and spoken guide");
	}

	public void ZoomOutScale() {
		throw new UnsupportedOperationException("Hand-painted map tab, routes and spoken guide");
	}

	public void releaseBitmap() {
		throw new UnsupportedOperationException("Hand-painted map tab, routes and spoken guide");
	}
}
