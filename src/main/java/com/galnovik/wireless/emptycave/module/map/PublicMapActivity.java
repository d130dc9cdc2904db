package com.galnovik.wireless.emptycave.module.map;

import android.os.Bundle;

import com.galnovik.wireless.emptycave.module.base.BaseActivity;

/** Interim shell until issue 10 (Area map: the scenic area on a map, and the way there) writes this screen. */
public class PublicMapActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		throw new UnsupportedOperationException("Area map: the scenic area on a map, and the way there");
	}
}
