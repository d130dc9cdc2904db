/*
 * Subscribes to GPS updates when constructed and writes each fix's position and bearing into
 * static fields on KApplication, then broadcasts an intent so other components know to read the
 * new values. The listener stays registered until removeListener is called on the same instance.
 * The static helpers check the GPS provider and open the system location settings without needing
 * an instance.
 */
package com.galnovik.wireless.emptycave.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.galnovik.wireless.emptycave.KApplication;
import com.galnovik.wireless.emptycave.entity.Coordinate;

/**
 * GPS定位：位置变化时更新 KApplication.currentCoordinate 和 currentbearing，并发送刷新定位广播
 */
public class GPSListener {
	private Context mContext;
	private LocationManager mLocationManager;

	private LocationListener mListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			KApplication.currentCoordinate = new Coordinate(
					location.getLongitude(), location.getLatitude());
			KApplication.currentbearing = location.getBearing();
			// The static fields are set before the broadcast, so receivers that read KApplication
			// see the new fix.
			mContext.sendBroadcast(new Intent(
					"galnovik.action.navicn.broadcast.refreshlocator"));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public GPSListener(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Updates come at most every 3000 ms, and only after a move of at least 1 metre.
			mLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 3000, 1, mListener);
		} catch (SecurityException e) {
			// 没有定位权限时不定位
			Lg.e("GPSListener", e.toString());
		}
	}

	/**
	 * GPS卫星定位是否开启
	 */
	public static boolean isGPSOPen(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 打开系统的定位设置
	 */
	public static void openGPS(Context context) {
		context.startActivity(new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	public void removeListener() {
		mLocationManager.removeUpdates(mListener);
	}
}
