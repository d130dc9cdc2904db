/*
 * Mutable record for one stop on a route: a display name and pixel coordinates that
 * HandPaintedMapViewE reads as positions on the level-0 map image; the id can be set but not read
 * back.
 */
package com.galnovik.wireless.emptycave.entity;

/**
 * 旅游线路中的一个景点
 */
public class TouristRouteItem {
	private String mId;
	private String mName;
	// 在手绘图上的像素位置
	private int mPixelCoordinateX;
	private int mPixelCoordinateY;

	public void setId(String id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public int getPixelCoordinateX() {
		return mPixelCoordinateX;
	}

	public void setPixelCoordinateX(int pixelCoordinateX) {
		mPixelCoordinateX = pixelCoordinateX;
	}

	public int getPixelCoordinateY() {
		return mPixelCoordinateY;
	}

	public void setPixelCoordinateY(int pixelCoordinateY) {
		mPixelCoordinateY = pixelCoordinateY;
	}
}
