package com.galnovik.wireless.emptycave.module.hotspot;

import android.os.Bundle;

import com.galnovik.wireless.emptycave.module.base.BaseActivity;

/** Interim shell until issue 7 (Topics tab: lists, topic detail, comments, votes, new topic, pictures) writes this screen. */
public class NewsDetailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		throw new UnsupportedOperationException("Topics tab: lists, topic detail, comments, votes, new topic, pictures");
	}
}
