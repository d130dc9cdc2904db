/*
 * Downloads one file on a background thread into Const.APPPATH, named after the last path segment
 * of the URL, and shows progress in an ongoing notification built from a RemoteViews layout.
 * Progress updates and the final state are posted through mHandler to the main looper, so the
 * notification is changed only on that thread. finishDownload makes the notification dismissable,
 * then either attaches an install intent or deletes the partial file, and stops the service.
 */
package com.galnovik.wireless.emptycave.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.consts.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包（extra "url"），在通知栏显示进度（标题取 extra "titleId"），下载完成后点击通知安装
 */
public class UpdateService extends Service {

	private static final int NOTIFY_ID = 1;
	private NotificationManager mNotificationManager;
	private Notification.Builder mBuilder;
	private RemoteViews mViews;
	private String mTitle;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an empty URL stops this start at once, without showing a notification.
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// Without a titleId extra, the app name is used as the title.
		mTitle = getString(intent.getIntExtra("titleId", R.string.app_name));
		// "a/b/x.apk" becomes "x.apk". A URL with no '/' gives index -1 + 1 = 0, so the whole
		// string is used as the file name.
		final File apk = new File(Const.APPPATH, url.substring(url.lastIndexOf('/') + 1));
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// From API 26 a notification needs a channel, so a low-importance one is created first.
		if (Build.VERSION.SDK_INT >= 26) {
			mNotificationManager.createNotificationChannel(new NotificationChannel("update",
					mTitle, NotificationManager.IMPORTANCE_LOW));
			mBuilder = new Notification.Builder(this, "update");
		} else {
			mBuilder = new Notification.Builder(this);
		}
		mViews = new RemoteViews(getPackageName(), R.layout.notification);
		mBuilder.setSmallIcon(R.drawable.ic_launcher).setContent(mViews).setOngoing(true);
		// The 0% notification is shown before the download thread starts.
		showProgress(0);
		new Thread() {
			@Override
			public void run() {
				download(url, apk);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void showProgress(int percent) {
		mViews.setTextViewText(R.id.content_view_text1, mTitle + " 正在下载 " + percent + "%");
		mViews.setProgressBar(R.id.content_view_progress, 100, percent, false);
		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
	}

	private void download(String url, final File apk) {
		boolean ok = false;
		try {
			apk.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// This is -1 when the server sends no length, and the percentage then stays 0.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[8192];
				int len, done = 0, last = 0;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
					done += len;
					// The multiplication is done in long: 50000000 bytes times 100 exceeds the int
					// range.
					final int percent = total > 0 ? (int) (done * 100L / total) : 0;
					// A post is made only when the whole percentage rises, so there are at most
					// 100 notification updates.
					if (percent > last) {
						last = percent;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showProgress(percent);
							}
						});
					}
				}
				// This is set only when the stream reaches its end. Any IOException leaves it
				// false.
				ok = true;
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A final copy is needed so the anonymous Runnable can capture the result.
		final boolean success = ok;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				finishDownload(apk, success);
			}
		});
	}

	private void finishDownload(File apk, boolean success) {
		mBuilder.setOngoing(false).setAutoCancel(true);
		if (success) {
			mViews.setTextViewText(R.id.content_view_text1, mTitle + " 下载完成，点击安装");
			mViews.setProgressBar(R.id.content_view_progress, 100, 100, false);
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The install intent becomes the notification's click action, and FLAG_UPDATE_CURRENT
			// replaces the data of any existing pending intent with request code 0.
			mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, install,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		} else {
			mViews.setTextViewText(R.id.content_view_text1, mTitle + " 下载失败");
			apk.delete();
		}
		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
		// stopSelf without a start id stops the service whatever starts came after this one.
		stopSelf();
	}
}
