/*
 * Robolectric tests of the home tab: the area details the app fetches from StubServer and stores
 * in LocalDB, the praise toggle logged in the data_collection table and its upload, the
 * version-check dialog, the map pack download, and reading broadcast points back from the
 * database. start() launches the app and waits until the area name and the tab3 count both show.
 * collected() reads the local data_collection table in insertion order, so tests compare rows
 * added after a recorded size. Several tests change the server's state through
 * TestSupport.server(), and tearDown sets the app version back to 2 afterwards.
 */
package com.galnovik.wireless.emptycave.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovik.wireless.emptycave.KApplication;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.TestSupport;
import com.galnovik.wireless.emptycave.consts.Const;
import com.galnovik.wireless.emptycave.db.DBConst;
import com.galnovik.wireless.emptycave.db.LocalDB;
import com.galnovik.wireless.emptycave.entity.BroadcastSpot;
import com.galnovik.wireless.emptycave.entity.SceneSpot;
import com.galnovik.wireless.emptycave.entity.Voice;
import com.galnovik.wireless.emptycave.module.base.LoadingActivity;
import com.galnovik.wireless.emptycave.service.UpdateService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

	/**
	 * Indexed by month minus one, so MONTHS[0] is the January label.
	 */
	private static final int[] MONTHS = { R.id.month_one_text, R.id.month_two_text,
			R.id.month_three_text, R.id.month_four_text, R.id.month_five_text, R.id.month_six_text,
			R.id.month_seven_text, R.id.month_eight_text, R.id.month_nine_text, R.id.month_ten_text,
			R.id.month_eleven_text, R.id.month_twelve_text };

	@After
	public void tearDown() {
		TestSupport.server().setAppVersion(2);
	}

	/** 启动程序，等首页显示出服务器上的景区和它的赞数 */
	private static MainTabActivity start() {
		MainTabActivity a = TestSupport.startApp();
		// Waits for both the area name and the visible tab3 count, then idles 300 ms so the
		// remaining replies can run.
		assertTrue(TestSupport.waitFor(() -> "清溪洞风景区".equals(text(a, R.id.project_name))
				&& a.mQ.id(R.id.main_tab3_num).getView().getVisibility() == View.VISIBLE, 10000));
		TestSupport.idleFor(300);
		return a;
	}

	private static String text(MainTabActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 采集数据表的行："类型,打开/取消,景区id" */
	private static List<String> collected() {
		List<String> rows = new ArrayList<String>();
		// Ordered by rowid, so rows come back in the order they were inserted.
		Cursor c = LocalDB.db.rawQuery("select operatorType, arg_1, arg_4 from data_collection order by rowid", null);
		while (c.moveToNext()) {
			rows.add(c.getInt(0) + "," + c.getString(1) + "," + c.getString(2));
		}
		c.close();
		return rows;
	}

	@Test
	public void startShowsAndStoresTheAreaFromTheServer() {
		MainTabActivity a = start();
		assertEquals("清溪镇洞口路1号", text(a, R.id.scene_address));
		assertEquals("0571-88886666", text(a, R.id.main_area_tel));
		assertEquals("08:00-17:30", text(a, R.id.main_opening_time));
		assertTrue(text(a, R.id.scene_intro).startsWith("清溪洞风景区以溶洞群"));
		assertEquals("清溪洞全景", text(a, R.id.main_name));
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.main_spot_container)).getChildCount());
		int red = a.getResources().getColor(R.color.praise_num_text_y);
		for (int m = 1; m <= 12; m++) {
			TextView month = (TextView) a.findViewById(MONTHS[m - 1]);
			// The recommended months are drawn red, and only the label of the current month has a
			// background.
			assertEquals(Arrays.asList(4, 5, 6, 9, 10).contains(m), month.getCurrentTextColor() == red);
			assertEquals(m == Calendar.getInstance().get(Calendar.MONTH) + 1, month.getBackground() != null);
		}
		assertTrue(Integer.parseInt(text(a, R.id.main_tab3_num)) > 0);

		assertEquals("清溪洞风景区", a.mDB.getSceneArea().getName());
		List<SceneSpot> spots = a.mDB.getSceneSpotByAreaId("1");
		assertEquals(4, spots.size());
		SceneSpot hall = spots.get(1);
		assertEquals("钟乳石大厅", hall.getName());
		assertEquals(2, hall.getImages().size());
		Voice voice = hall.getVoices().get(0);
		assertEquals("2", voice.getId());
		assertEquals(5, a.mDB.getBroadcastSpotsByVoiceIds("1,2,3,4").size());
		assertEquals("20240401090000",
				a.mDB.getMaxTimeSpot(DBConst.TABLE_SCENE_AREA, DBConst.COLUMN_AREA_UPDATE_TIME));

		a.findViewById(R.id.ll_main_tel).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-88886666", dial.getDataString());

		// 整个返回键（按下再抬起）：问是否退出，首页留着等回答
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(exit).getMessage());
		assertTrue(exit.isShowing());
		assertFalse(a.isFinishing());
	}

	/** 推荐季节里逗号后有空格、或有不是数字的项：首页照样打开，标出其余月份 */
	@Test
	public void seasonWithSpacesOrWordsStillMarksItsMonths() {
		var area = TestSupport.server().store().areas().get(0);
		String season = area.getString("RecommendSeason");
		// One entry starts with a space and one is not a number; the expected red months are still
		// 4, 5, 6, 9 and 10.
		area.put("RecommendSeason", "4, 5,6,夏,9,10");
		try {
			// 像第一次启动那样，本地还没有景区
			TestSupport.server();
			// The loading activity is set up before LocalDB.create(), the same order used in the
			// broadcast test below.
			Robolectric.buildActivity(LoadingActivity.class).setup();
			LocalDB.create();
			// Without a stored area the app must take the area, and its season, from the server
			// again.
			LocalDB.db.delete(DBConst.TABLE_SCENE_AREA, null, null);
			MainTabActivity a = start();
			int red = a.getResources().getColor(R.color.praise_num_text_y);
			for (int m = 1; m <= 12; m++) {
				TextView month = (TextView) a.findViewById(MONTHS[m - 1]);
				assertEquals(Arrays.asList(4, 5, 6, 9, 10).contains(m), month.getCurrentTextColor() == red);
			}
		} finally {
			// Puts the server's season back and clears the local area, so later tests do not see
			// the edited value.
			area.put("RecommendSeason", season);
			LocalDB.db.delete(DBConst.TABLE_SCENE_AREA, null, null);
		}
	}

	@Test
	public void praiseTogglesItsCountAndIsCollected() {
		MainTabActivity a = start();
		int count = Integer.parseInt(text(a, R.id.main_praise_num));
		// Rows already in the table are skipped, and only the rows added by this test are
		// compared.
		int rows = collected().size();
		a.findViewById(R.id.ll_main_praise).performClick();
		assertEquals(String.valueOf(count + 1), text(a, R.id.main_praise_num));
		assertTrue(KApplication.s_preferences.getSHARED_PRAISE_STATE());
		a.findViewById(R.id.ll_main_praise).performClick();
		assertEquals(String.valueOf(count), text(a, R.id.main_praise_num));
		assertEquals(count, KApplication.s_preferences.getSHARED_PRAISE_NUM());
		List<String> now = collected();
		// Each click adds one row: type 1 with 1 when praising, then type 1 with 0 when
		// cancelling, both for area 1.
		assertEquals(Arrays.asList("1,1,1", "1,0,1"), now.subList(rows, now.size()));
	}

	@Test
	public void collectedDataIsUploadedAndClearedOnCodeOne() throws Exception {
		MainTabActivity a = start();
		a.findViewById(R.id.ll_main_praise).performClick();
		a.findViewById(R.id.ll_main_heart).performClick();
		// A reply with Code 0 leaves the rows in place, so the praise and heart rows are still
		// there.
		a.dataCollect("", new JSONObject("{\"Code\":0}"), null);
		assertEquals(2, collected().size());

		List<?> uploaded = TestSupport.server().store().collected();
		int before = uploaded.size();
		// The version check uploads the stored rows, and once the server answers the local table
		// is emptied.
		a.checkVersion();
		assertTrue(TestSupport.waitFor(() -> collected().isEmpty(), 5000));
		assertEquals(before + 2, uploaded.size());
		assertEquals("1", TestSupport.server().store().collected().get(before).getString("arg1"));
	}

	@Test
	public void newerVersionOffersTheUpdate() {
		// Higher than the app's own version, so the update dialog is offered at start-up.
		TestSupport.server().setAppVersion(2);
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本,建议立即更新使用.", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleFor(100);
		Intent update = null;
		// Goes through every service started so far and keeps the last UpdateService intent.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (UpdateService.class.getName().equals(i.getComponent().getClassName())) {
				update = i;
			}
		}
		assertTrue(update.getStringExtra("url").endsWith("emptycave_2.apk"));
	}

	@Test
	public void sameVersionShowsNoDialog() {
		// Equal to the app's version, so isLatestVersion is set and no dialog appears.
		TestSupport.server().setAppVersion(1);
		MainTabActivity a = start();
		assertTrue(TestSupport.waitFor(() -> a.isLatestVersion, 5000));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void mapPackIsDownloadedAndUnzipped() {
		// The level images are deleted first, so the ones found afterwards must have come from the
		// download and unzip.
		File map = new File(Const.APPPATH + "/Map/emptycave");
		for (int level = 0; level < 3; level++) {
			new File(map, level + ".png").delete();
		}
		start();
		assertTrue(TestSupport.waitFor(() -> KApplication.s_preferences.gethandMapVersion() == 1, 5000));
		for (int level = 0; level < 3; level++) {
			assertTrue(new File(map, level + ".png").isFile());
		}
	}

	@Test
	public void broadcastPointWithBrokenCoordinateReadsAsZero() {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		LocalDB db = LocalDB.create();
		LocalDB.db.delete(DBConst.TABLE_OFFLINE_DATA, null, null);
		assertEquals(DBConst.DEFAULT_TIME,
				db.getMaxTimeSpot(DBConst.TABLE_OFFLINE_DATA, DBConst.COLUMN_DATA_CREATE_TIME));
		List<BroadcastSpot> points = new ArrayList<BroadcastSpot>();
		// The first value cannot be parsed; the second gives longitude, then the literal separator
		// word, then latitude.
		for (String coordinate : new String[] { "broken", "119.5 SEPARATOR 29.25" }) {
			BroadcastSpot p = new BroadcastSpot();
			// Ids "900" and "901" come from the list size, matching the ids read back below.
			p.setId("90" + points.size());
			p.setVoiceId("90" + points.size());
			p.setCoodinate(coordinate);
			points.add(p);
		}
		db.updateVoiceData(new ArrayList<Voice>(), points);
		List<BroadcastSpot> read = db.getBroadcastSpotsByVoiceIds("900,901");
		// A coordinate that cannot be parsed reads back as 0 for both latitude and longitude.
		assertEquals(0f, read.get(0).getLat(), 0);
		assertEquals(0f, read.get(0).getLon(), 0);
		assertEquals(29.25f, read.get(1).getLat(), 0);
		assertEquals(119.5f, read.get(1).getLon(), 0);
	}
}
