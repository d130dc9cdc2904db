/*
 * Downloads a zip on the shared download executor, resuming from a byte offset saved in
 * preferences, then unzips it and reports each stage to a Handler. The counter mRun ties each
 * worker to the call that started it: cancel or a new download bumps it, and the older worker then
 * stops reading and its progress messages are dropped. Only progress messages carry this object as
 * obj, so cancel can remove the ones still queued.
 */
package com.galnovik.wireless.emptycave.util;

import android.content.SharedPreferences;
import android.os.Handler;

import com.galnovik.wireless.emptycave.KApplication;
import com.galnovik.wireless.emptycave.consts.Const;
import com.galnovik.wireless.emptycave.consts.DownloadStatus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 离线包断点下载：下载到 Const.APPPATH，已下载的字节数存在 mPreferences（键为下载地址），
 * 再次下载时用 Range 续传；下载完即解压。消息的 arg1 为列表位置，arg2 为已下载字节数。
 */
public class RangeDownloader {

	private Handler mHandler;
	private SharedPreferences mPreferences;
	private int mPosition;
	// 每次下载或取消加一；下载线程发现它变了就停下
	private volatile int mRun;

	public RangeDownloader(Handler handler, SharedPreferences preferences, int position) {
		mHandler = handler;
		mPreferences = preferences;
		mPosition = position;
	}

	public void download(final String url, final String name) {
		// The new generation is taken on the caller's thread before the task is queued, so a later
		// cancel already invalidates this worker.
		final int run = ++mRun;
		KApplication.mDownloadExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				if (fetch(url, name, run)) {
					unZip(name);
				}
			}
		});
	}

	public synchronized void cancel() {
		mRun++;
		// 还没处理的进度消息不再改回“下载中”
		mHandler.removeMessages(DownloadStatus.MESSAGE_DOWNLOAD_START, this);
		mHandler.removeMessages(DownloadStatus.MESSAGE_UPDATE_DOWNLOAD_PROGRESS, this);
	}

	public void unZipFile(final String url, final String name) {
		KApplication.mDownloadExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				unZip(name);
			}
		});
	}

	private File zipFile(String name) {
		return new File(Const.APPPATH, name + ".zip");
	}

	private boolean fetch(String url, String name, int run) {
		File file = zipFile(name);
		// The resume offset is the smaller of the saved count and the real file length. For
		// example, a saved 5000 with a 4096-byte file resumes at 4096, and no file at all starts
		// at 0.
		long done = file.exists() ? Math.min(mPreferences.getLong(url, 0), file.length()) : 0;
		RandomAccessFile out = null;
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			// A 200 reply means the server ignored Range and sent the whole file, so writing
			// restarts at offset 0. Any code other than 200 or 206 is an error.
			if (code == HttpURLConnection.HTTP_OK) {
				done = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			progress(DownloadStatus.MESSAGE_DOWNLOAD_START, done, run);
			out = new RandomAccessFile(file, "rw");
			// Truncating to the offset drops any bytes an earlier attempt left beyond it.
			out.setLength(done);
			out.seek(done);
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int len;
			// The loop stops at end of stream or when the generation changes. The offset is saved
			// after every buffer so a later call can resume from it.
			while ((len = in.read(buffer)) != -1 && run == mRun) {
				out.write(buffer, 0, len);
				done += len;
				mPreferences.edit().putLong(url, done).apply();
				progress(DownloadStatus.MESSAGE_UPDATE_DOWNLOAD_PROGRESS, done, run);
			}
			in.close();
			// A superseded worker returns without unzipping and keeps the saved offset for the
			// next attempt.
			if (run != mRun) {
				return false;
			}
			mPreferences.edit().remove(url).apply();
			send(DownloadStatus.MESSAGE_DOWNLOAD_FINISH, done, null);
			return true;
		} catch (IOException e) {
			// Errors in a cancelled or superseded run are not reported.
			if (run == mRun) {
				send(DownloadStatus.MESSAGE_DOWNLOAD_ERROR, done, null);
			}
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	private void unZip(String name) {
		String path = zipFile(name).getPath();
		send(DownloadStatus.MESSAGE_UNZIP_START, 0, null);
		if (ZipFun.unZip(path, Const.APPPATH)) {
			send(DownloadStatus.MESSAGE_UNZIP_END, 0, path);
		} else {
			send(DownloadStatus.MESSAGE_UNZIP_ERROR, 0, null);
		}
	}

	private synchronized void progress(int what, long done, int run) {
		if (run == mRun) {
			send(what, done, this);
		}
	}

	private void send(int what, long progress, Object obj) {
		mHandler.obtainMessage(what, mPosition, (int) progress, obj).sendToTarget();
	}
}
