package com.galnovik.wireless.emptycave.util;

import android.content.SharedPreferences;
import android.os.Handler;

/** Interim shell until issue 9 (Offline packs: list, download, pause, resume, unzip) writes this class. */
public class RangeDownloader {

	public RangeDownloader(Handler handler, SharedPreferences preferences, int position) {
		throw new UnsupportedOperationException("Offline packs: list, download, pause, resume, unzip");
	}

	public void download(String url, String name) {
		throw new UnsupportedOperationException("Offline packs: list, download, pause, resume, unzip");
	}

	public void cancel() {
		throw new UnsupportedOperationException("Offline packs: list, download, pause, resume, unzip");
	}

	public void unZipFile(String url, String name) {
		throw new UnsupportedOperationException("Offline packs: list, download, pause, resume, unzip");
	}
}
