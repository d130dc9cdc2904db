/*
 * Downloads images on a new thread per request and reports progress and the decoded result back on
 * the main thread. A shared synchronized list of in-flight URLs keeps one download per address
 * across all instances, and a second request for the same URL gets no callbacks at all.
 */
package com.galnovik.wireless.emptycave.module.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 大图下载：边下载边回调百分比，完成后回调图片（失败时为 null），回调都在主线程。
 */
public class PhotoLoader {

	/** 当前显示的图片地址 */
	public static String currentPhotoUrl = "";
	/** 正在下载的图片地址 */
	public static List<String> inThreadUrl = Collections.synchronizedList(new ArrayList<String>());

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void refresh(Bitmap bitmap);

		void refresh(String orgUrlString, int per);
	}

	public PhotoLoader(MyQuery query) {
	}

	/** 同一地址正在下载时不再重复下载，那次下载完成时的回调负责显示 */
	public void loadImg(final String url, final ImageCallback callback) {
		if (inThreadUrl.contains(url)) {
			return;
		}
		inThreadUrl.add(url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					byte[] data = download(url, callback);
					// Any failure, such as an HTTP error from getInputStream or bytes that cannot
					// be decoded, ends with a null bitmap, because decodeByteArray returns null
					// for data it cannot decode.
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The URL is removed before the result is posted, so a new request for it may
				// start before this callback runs.
				inThreadUrl.remove(url);
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.refresh(result);
					}
				});
			}
		}).start();
	}

	/** 下载 url；知道总长度时每当百分比变化回调一次 */
	private byte[] download(final String url, final ImageCallback callback) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			InputStream in = conn.getInputStream();
			int total = conn.getContentLength();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n, last = -1;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				// Multiplying as a long avoids overflow on large files; e.g. 40,960 of 163,840
				// bytes gives 25. Without a Content-Length, total is -1 and per stays equal to the
				// initial last value of -1, so no progress callback is sent.
				final int per = total > 0 ? (int) (out.size() * 100L / total) : -1;
				if (per != last) {
					last = per;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.refresh(url, per);
						}
					});
				}
			}
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
