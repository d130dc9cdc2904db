/*
 * Tests MusicService through its binder, advancing the main looper so ShadowMediaPlayer can
 * prepare and finish. It checks the play state and the broadcasts the application recorded.
 * UpdateService is started with a title and a URL; the test waits until notification 1 is no
 * longer ongoing, then checks the saved apk and the notification's install intent.
 */
package com.galnovik.wireless.emptycave.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.TestSupport;
import com.galnovik.wireless.emptycave.UrlSource;
import com.galnovik.wireless.emptycave.consts.Const;
import com.galnovik.wireless.emptycave.consts.PlayStatus;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** 语音播放服务与升级下载服务。 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/**
	 * Collects every broadcast since the test began, in order, so indexes count from the first
	 * one.
	 */
	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			actions.add(i.getAction());
		}
		return actions;
	}

	@Test
	public void musicPlaysToTheEndAndStops() {
		String voice = Const.APPPATH + "/Voice/1.wav";
		// The voice is given a length of 1000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MusicService.ServiceBinder binder = (MusicService.ServiceBinder) Robolectric.setupService(MusicService.class)
				.onBind(new Intent());
		binder.play(voice);
		// The state stays Prepare until the looper runs the asynchronous prepare.
		assertEquals(PlayStatus.Prepare, binder.getPlayStatu());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PlayStatus.Playing, binder.getPlayStatu());
		assertEquals(voice, binder.getCurrentMusicUrl());
		assertEquals(List.of(PlayStatus.ACTION_AUTOVOICE_START), broadcasts());
		// 1100 ms passes the 1000 ms length, so playback ends by itself, sending END and leaving
		// Stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(PlayStatus.Stop, binder.getPlayStatu());
		assertEquals(List.of(PlayStatus.ACTION_AUTOVOICE_START, PlayStatus.ACTION_AUTOVOICE_END), broadcasts());

		binder.play(voice);
		shadowOf(Looper.getMainLooper()).idle();
		binder.stop();
		assertEquals(PlayStatus.Stop, binder.getPlayStatu());
		// The replay sent START at index 2, and stop adds END at index 3.
		assertEquals(PlayStatus.ACTION_AUTOVOICE_END, broadcasts().get(3));
		binder.stop();
		// A stop while already stopped sends nothing more.
		assertEquals(4, broadcasts().size());
	}

	@Test
	public void unplayableVoiceLeavesThePlayerStopped() {
		MusicService.ServiceBinder binder = (MusicService.ServiceBinder) Robolectric.setupService(MusicService.class)
				.onBind(new Intent());
		// Port 1 on loopback serves nothing, so preparing fails, the state stays Stop, and START
		// is never sent.
		binder.play("http://127.0.0.1:1/none.wav");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PlayStatus.Stop, binder.getPlayStatu());
		assertFalse(broadcasts().contains(PlayStatus.ACTION_AUTOVOICE_START));
	}

	private Notification update(String url) {
		Intent intent = new Intent().putExtra("titleId", R.string.app_name).putExtra("url", url);
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ongoing flag clears when the download ends, whether it succeeded or failed.
		assertTrue(TestSupport.waitFor(() -> (shadowOf(nm).getNotification(1).flags & Notification.FLAG_ONGOING_EVENT) == 0, 5000));
		return shadowOf(nm).getNotification(1);
	}

	@Test
	public void updateDownloadsTheApkAndOffersItForInstall() throws Exception {
		TestSupport.server();
		// Asks the stub server for the update info and takes its Url.
		InputStream in = new URL(UrlSource.getUpdateVersionUrl()).openStream();
		String url = JSON.parseObject(new String(in.readAllBytes(), "UTF-8")).getString("Url");
		in.close();
		Notification n = update(url);
		// The apk is saved under APPPATH with the URL's last path segment as its name.
		File apk = new File(Const.APPPATH, url.substring(url.lastIndexOf('/') + 1));
		in = new URL(url).openStream();
		assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		in.close();
		// Tapping the finished notification opens the installer: VIEW on the apk file with the
		// package-archive type.
		Intent install = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void failedUpdateOffersNothing() {
		Notification n = update("http://127.0.0.1:1/emptycave_9.apk");
		assertNull(n.contentIntent);
		// A failed download leaves no file behind.
		assertFalse(new File(Const.APPPATH, "emptycave_9.apk").exists());
	}
}
