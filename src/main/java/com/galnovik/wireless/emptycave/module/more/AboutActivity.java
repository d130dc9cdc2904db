/*
 * Shows the about screen with the version name read from the package manager; the back button
 * closes it.
 */
package com.galnovik.wireless.emptycave.module.more;

import android.os.Bundle;
import android.view.View;

import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.module.base.BaseActivity;

/**
 * 关于我们：程序名称和版本
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		mQ.id(R.id.NavigateTitle).text(R.string.about_us);
		mQ.id(R.id.Navigateleft).visibility(View.VISIBLE).clicked(this);
		// getPackageInfo throws a checked exception. If it does, the version text stays as the
		// layout defines it.
		try {
			mQ.id(R.id.app_edition).text("版本 "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
