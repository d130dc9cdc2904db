package com.galnovik.wireless.emptycave.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/** Interim shell until issue 4 (Start: launcher, main tab and main page) writes this service. */
public class MusicService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Start: launcher, main tab and main page");
	}

	public class ServiceBinder extends Binder {

		public void play(String url) {
			throw new UnsupportedOperationException("Start: launcher, main tab and main page");
		}

		public void stop() {
			throw new UnsupportedOperationException("Start: launcher, main tab and main page");
		}

		public int getPlayStatu() {
			throw new UnsupportedOperationException("Start: launcher, main tab and main page");
		}

		public String getCurrentMusicUrl() {
			throw new UnsupportedOperationException("Start: launcher, main tab and main page");
		}
	}
}
