/*
 * Stand-in for the Baidu map SDK's MKRoute (a route: its start, its end and the point lists of its
 * path), which no registry serves. Only customizeRoute builds one here, as no route search is had.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {
	private GeoPoint mStart;
	private GeoPoint mEnd;
	private GeoPoint[][] mArrayPoints;

	public void customizeRoute(GeoPoint start, GeoPoint end, GeoPoint[][] arrayPoints) {
		mStart = start;
		mEnd = end;
		mArrayPoints = arrayPoints;
	}

	public GeoPoint getStart() {
		return mStart;
	}

	public GeoPoint getEnd() {
		return mEnd;
	}

	public GeoPoint[][] getArrayPoints() {
		return mArrayPoints;
	}
}
