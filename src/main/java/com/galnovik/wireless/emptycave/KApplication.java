/*
 * Sets up process-wide state once when the app starts and exposes it through public static fields
 * that other code reads directly. onCreate creates a three-thread download pool, installs the
 * error reporter, and configures the androidquery network and bitmap caches. It then opens the
 * private "appshare" preferences and wraps the app in a KPreferences, and super.onCreate runs
 * last. getContext and get go through the context given to AQUtility, so they only work after
 * onCreate has run. onLowMemory drops the in-memory image cache.
 */
package com.galnovik.wireless.emptycave;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.baidu.mapapi.BMapManager;
import com.galnovik.wireless.emptycave.entity.Coordinate;
import com.galnovik.wireless.emptycave.util.ErrorReporter;
import com.galnovik.wireless.emptycave.widget.KPreferences;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KApplication extends Application {

	public static SharedPreferences sharedPreferences = null;
	/**
	 * Starts as an empty Coordinate, and currentbearing starts at 0, so readers see these defaults
	 * until other code assigns new values.
	 */
	public static Coordinate currentCoordinate = new Coordinate();
	public static float currentbearing = 0;
	public static KPreferences s_preferences = null;
	public static ExecutorService mDownloadExecutorService;
	public static BMapManager mBMapMan = null;

	@Override
	public void onCreate() {

		// 初始化下载线程池
		mDownloadExecutorService = Executors.newScheduledThreadPool(3);
		AQUtility.setContext(this);
		// 初始化Error Catch
		ErrorReporter.installReporter();
		// 初始化androidquery配置
		AQUtility.setCacheDir(null); // set default cache dir
		AQUtility.setDebug(BuildConfig.DEBUG);// set debug mode
		AQUtility.setContext(this);// set global context
		AbstractAjaxCallback.setGZip(true); // use gzip
		// 35000 ms, which is 35 seconds per request.
		AbstractAjaxCallback.setTimeout(35000); // default timeout for network
		AjaxCallback.setNetworkLimit(8);// default max connections
		BitmapAjaxCallback.setIconCacheLimit(200); // Icon memory cache limit
		BitmapAjaxCallback.setCacheLimit(80); // Big image memory cache limit
		// 400 * 400 = 160000 pixels.
		BitmapAjaxCallback.setPixelLimit(400 * 400); // Max big image size, used
		// to determine subsample
		// size
		BitmapAjaxCallback.setMaxPixelLimit(2000000);
		BitmapAjaxCallback.clearCache();// Clear old cache from memory

		sharedPreferences = this.getApplicationContext().getSharedPreferences(
				"appshare", MODE_PRIVATE);
		s_preferences = new KPreferences(this);
		super.onCreate();
	}

	public static Context getContext() {
		return AQUtility.getContext();
	}

	public static String get(int resId) {
		return getContext().getString(resId);
	}

	@Override
	public void onLowMemory() {
		BitmapAjaxCallback.clearCache();// Clear image memory
	}

}
