/*
 * Mutable record linking one map point's geographic position, an optional fixed pixel position on
 * the hand-drawn map, its current on-screen position and the button that shows it. Callers set the
 * start coordinates, button and layout params as the map moves; nothing here computes them or ties
 * them to the latitude and longitude.
 */
package com.galnovik.wireless.emptycave.entity;

import android.widget.ImageButton;
import android.widget.RelativeLayout;

/**
 * 地图上的点：经纬度、在手绘图上的像素位置，以及显示它的按钮和布局参数
 */
public class GPSPoint {
	private double mLat;
	private double mLng;
	// 手绘图上的像素位置，-1 表示未设置（按经纬度计算位置）
	private double mPicX = -1;
	private double mPicY = -1;
	// 当前缩放下在图上的位置
	private double mStartX;
	private double mStartY;
	/**
	 * Null until setButton is called.
	 */
	private ImageButton mButton;
	// 一开始就有布局参数：标准点不调用 setLp 也会读写它
	private RelativeLayout.LayoutParams mLp = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * @param lat 纬度
	 * @param lng 经度
	 */
	public GPSPoint(double lat, double lng) {
		// Order is latitude then longitude, unlike Coordinate's constructor.
		mLat = lat;
		mLng = lng;
	}

	public double getLat() {
		return mLat;
	}

	public void setLat(double lat) {
		mLat = lat;
	}

	public double getLng() {
		return mLng;
	}

	public void setLng(double lng) {
		mLng = lng;
	}

	public double getPicX() {
		return mPicX;
	}

	public void setPicX(double picX) {
		mPicX = picX;
	}

	public double getPicY() {
		return mPicY;
	}

	public void setPicY(double picY) {
		mPicY = picY;
	}

	public double getStartX() {
		return mStartX;
	}

	public void setStartX(double startX) {
		mStartX = startX;
	}

	public double getStartY() {
		return mStartY;
	}

	public void setStartY(double startY) {
		mStartY = startY;
	}

	public ImageButton getButton() {
		return mButton;
	}

	public void setButton(ImageButton button) {
		mButton = button;
	}

	public RelativeLayout.LayoutParams getLp() {
		return mLp;
	}

	public void setLp(RelativeLayout.LayoutParams lp) {
		mLp = lp;
	}
}
