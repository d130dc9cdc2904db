/*
 * Computes great-circle distances in metres between points given in degrees. Both public overloads
 * read latitude and longitude from their entity types and hand them to one haversine routine.
 */
package com.galnovik.wireless.emptycave.util;

import com.galnovik.wireless.emptycave.entity.Coordinate;
import com.galnovik.wireless.emptycave.entity.GPSPoint;

/**
 * 经纬度计算
 */
public class GPSUtil {

	/** 地球平均半径（米） */
	private static final double EARTH_RADIUS = 6371000;

	/**
	 * 两点间的球面距离（米）
	 */
	public static double distance(Coordinate from, Coordinate to) {
		return distance(from.getdLatitude(), from.getdLongitude(),
				to.getdLatitude(), to.getdLongitude());
	}

	/**
	 * 两点间的球面距离（米）
	 */
	public static double distance(GPSPoint from, GPSPoint to) {
		return distance(from.getLat(), from.getLng(), to.getLat(), to.getLng());
	}

	/**
	 * haversine 公式，经纬度以度为单位
	 */
	private static double distance(double lat1, double lng1, double lat2,
			double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat2 - radLat1;
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Clamping sqrt(h) to 1 stops rounding error from pushing asin outside its domain near
		// antipodal points. For example, points 1 degree of latitude apart come out at about
		// 111195 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
