/*
 * Stand-in for the Baidu map SDK's ItemizedOverlay (markers on the map), which no registry serves.
 * Each item is drawn plainly: the marker with its bottom centre on the point, or a dot without one.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mMarker;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		mMarker = defaultMarker;
	}

	public void addItem(Item item) {
		mItems.add(item);
	}

	public Item getItem(int index) {
		return mItems.get(index);
	}

	public int size() {
		return mItems.size();
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		for (Item item : mItems) {
			Point p = mapView.toPixels(item.getPoint());
			if (mMarker == null) {
				canvas.drawCircle(p.x, p.y, 6, paint);
				continue;
			}
			int w = Math.max(mMarker.getIntrinsicWidth(), 1);
			int h = Math.max(mMarker.getIntrinsicHeight(), 1);
			mMarker.setBounds(p.x - w / 2, p.y - h, p.x + w - w / 2, p.y);
			mMarker.draw(canvas);
		}
	}
}
