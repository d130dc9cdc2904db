/*
 * Drives the offline pack screen against the stub server: each test opens OfflineDownloadActivity,
 * taps a row of the pack list, and then checks three things: the row's status text, the files
 * under Const.APPPATH, and the state stored through LocalDB. The stored state is 1 for paused, 9
 * for downloaded but not unzipped, and 3 for done. setUp clears the records and partial zips, so
 * every test starts from scratch. Tests that change server assets put the original bytes back in
 * finally, so later tests see intact packs.
 */
package com.galnovik.wireless.emptycave.module.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.TestSupport;
import com.galnovik.wireless.emptycave.consts.Const;
import com.galnovik.wireless.emptycave.db.LocalDB;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

	/**
	 * Asset keys of the two pack zips on the stub server; tests swap the bytes stored under them.
	 */
	private static final String IMAGES = "Upload/Offline/pack_images.zip";
	private static final String VOICES = "Upload/Offline/pack_voices.zip";

	private StubServer mServer;
	private ActivityController<OfflineDownloadActivity> mController;
	private ListView mList;

	@Before
	public void setUp() {
		mServer = TestSupport.server();
		TestSupport.startApp();
		// 每个测试从没有离线包记录开始
		LocalDB.db.delete("offline_data", null, null);
		// Partial downloads are saved under the pack's name, and the resume test shows a leftover
		// file is continued from its length, so it must go.
		new File(Const.APPPATH, "景区图片包.zip").delete();
		new File(Const.APPPATH, "景区语音包.zip").delete();
	}

	@After
	public void tearDown() {
		// Put back after the resume test raises it, even when that test fails.
		mServer.setFileDelay(0);
	}

	@Test
	public void packIsDownloadedUnzippedAndShownDone() throws Exception {
		open();
		tap(0);
		assertTrue(TestSupport.waitFor(() -> "已完成".equals(state(0)), 10000));
		// The unzipped picture must equal the server's asset byte for byte.
		assertArrayEquals(mServer.assets().get("Upload/Image/area_1.png"),
				Files.readAllBytes(new File(Const.APPPATH, "Upload/Image/area_1.png").toPath()));
		// The zip is removed once unpacked.
		assertFalse(new File(Const.APPPATH, "景区图片包.zip").exists());
		assertEquals(3, LocalDB.getInstance().getAllOfflineData().get(0).getmState());
	}

	@Test
	public void pausedDownloadResumesWhereItStoppedAfterRestart() throws Exception {
		byte[] zip = mServer.assets().get(VOICES);
		// The delay keeps the download running long enough for the second tap to catch it mid-way.
		mServer.setFileDelay(300);
		open();
		tap(1);
		ProgressBar bar = (ProgressBar) mList.getChildAt(1).findViewById(R.id.offline_progress_bar);
		assertTrue(TestSupport.waitFor(() -> bar.getProgress() > 0, 10000));
		// A second tap on a downloading row pauses it.
		tap(1);
		TestSupport.idleFor(300);
		assertEquals("已暂停", state(1));
		File part = new File(Const.APPPATH, "景区语音包.zip");
		int have = (int) part.length();
		// A length strictly between 0 and the full size proves the pause came mid-way.
		assertTrue(have > 0 && have < zip.length);
		assertEquals(1, LocalDB.getInstance().getAllOfflineData().get(1).getmState());
		// Destroying the activity stands for leaving the app, so the next open must rebuild the
		// state from the database.
		mController.pause().stop().destroy();

		// 服务器上已下载的那段换成零：只有从断点续传才能得到完好的包
		byte[] changed = zip.clone();
		Arrays.fill(changed, 0, have, (byte) 0);
		mServer.assets().put(VOICES, changed);
		mServer.setFileDelay(0);
		try {
			open();
			// After reopening, the paused state is read back from the stored record.
			assertEquals("已暂停", state(1));
			tap(1);
			assertTrue(TestSupport.waitFor(() -> "已完成".equals(state(1)), 10000));
		} finally {
			mServer.assets().put(VOICES, zip);
		}
		// The first `have` bytes are now zeros on the server, so only a request that starts at
		// `have` yields a zip that unpacks to this intact file.
		assertArrayEquals(mServer.assets().get("Upload/Voice/voice_1.wav"),
				Files.readAllBytes(new File(Const.APPPATH, "Upload/Voice/voice_1.wav").toPath()));
	}

	@Test
	public void brokenZipIsReported() {
		byte[] zip = mServer.assets().get(IMAGES);
		// The download succeeds but unzipping fails.
		mServer.assets().put(IMAGES, "不是压缩包".getBytes());
		try {
			open();
			tap(0);
			assertTrue(TestSupport.waitFor(() -> "解压失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		} finally {
			mServer.assets().put(IMAGES, zip);
		}
		// The row stays at "unzipping" and the record stays at 9, never 3.
		assertEquals("解压中", state(0));
		assertEquals(9, LocalDB.getInstance().getAllOfflineData().get(0).getmState());
	}

	/** 刚下载完、还没解压就离开：存下的仍是下载完成（9），不改成暂停；解压照样做完 */
	@Test
	public void leavingJustAsTheDownloadEndsKeepsItDownloaded() throws Exception {
		open();
		tap(0);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		// Runs the main looper one task at a time so the loop stops on the very task that shows
		// "download complete", before the unzip result is posted. It sleeps 5 ms while idle
		// because the download thread posts later.
		while (!"下载完成".equals(state(0)) && System.currentTimeMillis() < end) {
			if (looper.isIdle()) {
				Thread.sleep(5);
			} else {
				looper.runOneTask();
			}
		}
		mController.pause().stop().destroy();
		assertEquals(9, LocalDB.getInstance().getAllOfflineData().get(0).getmState());
		// The unzip finishes with no activity alive and still stores 3.
		assertTrue(TestSupport.waitFor(() -> LocalDB.getInstance().getAllOfflineData().get(0).getmState() == 3, 10000));
	}

	/** 包多得要滚动时，进度和状态跟着所点的包；下载中滚出屏幕的行，回来时显示已完成 */
	@Test
	public void stateFollowsItsPackInAScrolledList() {
		List<JSONObject> packs = mServer.store().offlinePacks();
		for (int i = 0; i < 10; i++) {
			// Clones of the image pack with Ids 100–109, so the list holds 12 packs and all
			// download the same zip.
			JSONObject pack = (JSONObject) packs.get(0).clone();
			pack.put("Id", String.valueOf(100 + i));
			pack.put("ResourceName", "图片包" + i);
			packs.add(pack);
		}
		try {
			mController = Robolectric.buildActivity(OfflineDownloadActivity.class).setup();
			mList = (ListView) mController.get().findViewById(R.id.lv_offline_download);
			assertTrue(TestSupport.waitFor(() -> mList.getChildCount() > 0 && mList.getAdapter().getCount() == 12, 5000));
			scroll(1);
			// Child index of position 11; for example, if position 5 is first visible, this is 6.
			int last = 11 - mList.getFirstVisiblePosition();
			assertTrue(last > 0 && last < mList.getChildCount());
			mList.performItemClick(mList.getChildAt(last), 11, 11);
			// Scrolling away while it downloads makes the row's view be reused for other packs.
			scroll(-1);
			assertTrue(TestSupport.waitFor(() -> LocalDB.getInstance().getAllOfflineData().get(11).getmState() == 3, 10000));
			scroll(1);
			// Scrolling to the bottom again restores the same first visible position, so `last`
			// again points at position 11.
			assertEquals("已完成", state(last));
		} finally {
			// Cuts the list back to the original two packs.
			packs.subList(2, packs.size()).clear();
		}
	}

	private void scroll(int direction) {
		// Steps 200 px at a time, at most 30 times, until the list can't scroll further; 1 scrolls
		// down and -1 scrolls up.
		for (int i = 0; i < 30 && mList.canScrollList(direction); i++) {
			mList.scrollListBy(200 * direction);
		}
	}

	private void open() {
		mController = Robolectric.buildActivity(OfflineDownloadActivity.class).setup();
		mList = (ListView) mController.get().findViewById(R.id.lv_offline_download);
		assertTrue(TestSupport.waitFor(() -> mList.getChildCount() == 2, 5000));
	}

	private void tap(int position) {
		// Uses the position as the child index, which holds only while the list is unscrolled.
		mList.performItemClick(mList.getChildAt(position), position, position);
	}

	private String state(int position) {
		// This text view carries the row's status words, not a percentage.
		return ((TextView) mList.getChildAt(position).findViewById(R.id.tv_downloadinfo_progress))
				.getText().toString();
	}
}
