package com.galnovik.wireless.emptycave.util;

import com.galnovik.wireless.emptycave.module.base.MyQuery;

/**
 * Interim shell until issue 4 (Start: launcher, main tab and main page) writes this class. The constructor stays plain, since every
 * BaseActivity makes one in onCreate.
 */
public class ImageLoader {

	public ImageLoader(MyQuery query) {
	}

	public void setImageView(MyQuery query, String url) {
		throw new UnsupportedOperationException("Start: launcher, main tab and main page");
	}

	public void setImageView(MyQuery query, String url, int defaultImageId) {
		throw new UnsupportedOperationException("Start: launcher, main tab and main page");
	}

	public void setImageView(int viewId, String url, int defaultImageId) {
		throw new UnsupportedOperationException("Start: launcher, main tab and main page");
	}

	public void recyleTempBitmap() {
		throw new UnsupportedOperationException("Start: launcher, main tab and main page");
	}
}
