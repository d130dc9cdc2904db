/*
 * Immutable longitude/latitude pair; the no-argument constructor leaves both at 0.0.
 */
package com.galnovik.wireless.emptycave.entity;

/**
 * 经纬度坐标
 */
public class Coordinate {
	private double mLongitude;
	private double mLatitude;

	public Coordinate() {
	}

	/**
	 * @param longitude 经度
	 * @param latitude 纬度
	 */
	public Coordinate(double longitude, double latitude) {
		mLongitude = longitude;
		mLatitude = latitude;
	}

	/**
	 * The constructor takes longitude first, the reverse of GPSPoint's constructor.
	 */
	public double getdLongitude() {
		return mLongitude;
	}

	public double getdLatitude() {
		return mLatitude;
	}
}
