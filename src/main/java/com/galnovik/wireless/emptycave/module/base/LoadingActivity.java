/*
 * Startup screen that makes sure the bundled database exists on external storage before the main
 * tabs open. The check and any copy run synchronously in onCreate; then MainTabActivity starts and
 * this activity finishes, so Back does not return here.
 */
package com.galnovik.wireless.emptycave.module.base;

import android.content.Intent;
import android.os.Bundle;

import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.consts.Const;
import com.galnovik.wireless.emptycave.module.main.MainTabActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 启动页：第一次启动时把 res/raw/tour 复制为 Const.APPPATH/Tour.db，然后进入主页
 */
public class LoadingActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		File dbFile = new File(Const.APPPATH + "/" + "Tour.db");
		if (!dbFile.exists()) {
			copyDB(dbFile);
		}
		startActivity(new Intent(this, MainTabActivity.class));
		finish();
	}

	private void copyDB(File dbFile) {
		// The result of mkdirs is ignored, so a failure to create the directory shows up as an
		// IOException when the output file is opened.
		dbFile.getParentFile().mkdirs();
		InputStream in = getResources().openRawResource(R.raw.tour);
		try {
			OutputStream out = new FileOutputStream(dbFile);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Deleting the partly written file makes the next launch retry the copy instead of
			// keeping a truncated database.
			dbFile.delete();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
