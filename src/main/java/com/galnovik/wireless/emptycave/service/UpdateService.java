package com.galnovik.wireless.emptycave.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Interim shell until issue 4 (Start: launcher, main tab and main page) writes this service. */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Start: launcher, main tab and main page");
	}
}
