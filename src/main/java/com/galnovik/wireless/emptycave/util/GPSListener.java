package com.galnovik.wireless.emptycave.util;

import android.content.Context;

/** Interim shell until issue 5 (Hand-painted map tab, routes and spoken guide) writes this class. */
public class GPSListener {

	public GPSListener(Context context) {
		throw new UnsupportedOperationException("Hand-painted map tab, routes and spoken guide");
	}

	public static boolean isGPSOPen(Context context) {
		throw new UnsupportedOperationException("Hand-painted map tab, routes and spoken guide");
	}

	public static void openGPS(Context context) {
		throw new UnsupportedOperationException("Hand-painted map tab, routes and spoken guide");
	}

	public void removeListener() {
		throw new UnsupportedOperationException("Hand-painted map tab, routes and spoken guide");
	}
}
