package com.galnovik.wireless.emptycave.module.base;

import android.os.Bundle;

/** Interim shell until issue 4 (Start: launcher, main tab and main page) writes this screen. */
public class LoadingActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		throw new UnsupportedOperationException("Start: launcher, main tab and main page");
	}
}
