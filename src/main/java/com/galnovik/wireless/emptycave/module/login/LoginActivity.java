package com.galnovik.wireless.emptycave.module.login;

import android.os.Bundle;

import com.galnovik.wireless.emptycave.module.base.BaseActivity;

/** Interim shell until issue 8 (More tab: login, account, feedback, recommendations) writes this screen. */
public class LoginActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		throw new UnsupportedOperationException("More tab: login, account, feedback, recommendations");
	}
}
