/*
 * Drives the hand-drawn map tab end to end against the StubServer. The tests cover marker
 * placement, zoom levels, the tourist-route bar and route page, parsing of route JSON, and voice
 * announcements triggered by simulated GPS fixes. Every test starts the app and opens the map tab
 * in openMapTab, after waiting for the map image and the local spot and broadcast data. Several
 * tests change LocalDB rows and restart the app with TestSupport.startApp so the map reloads them.
 * checkMarkers holds the marker-position formula that the zoom and spot tests rely on.
 */
package com.galnovik.wireless.emptycave.module.handmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovik.wireless.emptycave.KApplication;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.TestSupport;
import com.galnovik.wireless.emptycave.UrlSource;
import com.galnovik.wireless.emptycave.consts.Const;
import com.galnovik.wireless.emptycave.consts.PlayStatus;
import com.galnovik.wireless.emptycave.db.LocalDB;
import com.galnovik.wireless.emptycave.entity.Coordinate;
import com.galnovik.wireless.emptycave.entity.GPSPoint;
import com.galnovik.wireless.emptycave.entity.SceneSpot;
import com.galnovik.wireless.emptycave.module.main.MainTabActivity;
import com.galnovik.wireless.emptycave.module.route.TourRodeActivity;
import com.galnovik.wireless.emptycave.module.route.TouristRouteData;
import com.galnovik.wireless.emptycave.module.scene.SceneSpotDetailActivity;

import java.io.File;
import java.time.Duration;
import java.util.function.IntSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** 手绘地图页签：地图与景点、缩放、线路、自动播报 */
@RunWith(RobolectricTestRunner.class)
public class HandMapTest {
	private MainTabActivity mTab;
	private HandPaintedMapViewE mMap;
	private RelativeLayout mPOI;

	@Before
	public void openMapTab() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Location permission is granted and the GPS provider enabled so the app's location
		// updates can receive simulateLocation fixes.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Every media file reports a 2000 ms duration, so voices played in these tests end shortly
		// after they start.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// The route cache and selection are static, so they are reset before each start and do not
		// carry over from an earlier test.
		TouristRouteData.cacheTouristRoutes.clear();
		TouristRouteData.selectedIndex = -1;
		mTab = TestSupport.startApp();
		// The map tab is opened only after the level-2 map image exists, the 4 spots of area 1 are
		// stored and voices 1 to 4 have 5 broadcast spots.
		assertTrue(TestSupport.waitFor(() -> new File(Const.APPPATH + "/Map/emptycave/2.png").exists()
				&& LocalDB.create().getSceneSpotByAreaId("1").size() == 4
				&& LocalDB.create().getBroadcastSpotsByVoiceIds("1,2,3,4").size() == 5, 10000));
		mTab.findViewById(R.id.main_tab2).performClick();
		mMap = (HandPaintedMapViewE) mTab.findViewById(R.id.hpmv_main);
		mPOI = (RelativeLayout) mTab.findViewById(R.id.rl_mainmap);
		assertTrue(TestSupport.waitFor(() -> mTab.findViewById(R.id.map_top_route).isShown(), 5000));
	}

	/** 离开地图页签时停止播报线程 */
	@After
	public void leaveMapTab() {
		mTab.findViewById(R.id.main_tab1).performClick();
		// currentCoordinate is static; it is reset so a position set by one test does not leak
		// into the next.
		KApplication.currentCoordinate = new Coordinate();
	}

	/** 景点按钮底边中点在其像素位置（第0级）除以 2^级别、乘显示比例、加偏移处 */
	@SuppressWarnings("unchecked")
	private int checkMarkers() {
		// Only children tagged with a Pair are spot markers; the return value counts them.
		int n = 0;
		for (int i = 0; i < mPOI.getChildCount(); i++) {
			View v = mPOI.getChildAt(i);
			if (v.getTag() instanceof Pair) {
				SceneSpot spot = ((Pair<GPSPoint, SceneSpot>) v.getTag()).second;
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
				// k is the scale for the current level: at level 1 with scale 1.0, k = 0.5, so a
				// spot at pixel X 220 gets leftMargin (int)(110 + diffX - 30).
				double k = mMap.getMapScale() / Math.pow(2, mMap.getMapZIndex());
				assertEquals((int) (spot.getPixelX() * k + mMap.getDiffX() - 30), lp.leftMargin);
				assertEquals((int) (spot.getPixelY() * k + mMap.getDiffY() - 90), lp.topMargin);
				assertEquals(View.VISIBLE, v.getVisibility());
				n++;
			}
		}
		return n;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void tabShowsMapAndMarkers() {
		// The map opens at level 1, where the test expects the picture to be 600 px wide.
		assertEquals(1, mMap.getMapZIndex());
		assertEquals(600, mMap.getPicX());
		assertEquals(4, checkMarkers());
		// 点景点：移到屏幕中心并弹出名称，点名称打开景点详情
		View marker = marker();
		marker.performClick();
		assertTrue(TestSupport.waitFor(() -> mPOI.isShown(), 3000));
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) marker.getLayoutParams();
		DisplayMetrics dm = mTab.getResources().getDisplayMetrics();
		// A tolerance of 1 px covers rounding when the map is moved so the marker sits at the
		// screen centre.
		assertEquals(dm.widthPixels / 2 - 30, lp.leftMargin, 1);
		assertEquals(dm.heightPixels / 2 - 90, lp.topMargin, 1);
		String name = ((Pair<GPSPoint, SceneSpot>) marker.getTag()).second.getName();
		assertEquals(name, ((TextView) mTab.findViewById(R.id.poi_name_text)).getText().toString());
		mTab.findViewById(R.id.ll_poiname_info).performClick();
		assertEquals(SceneSpotDetailActivity.class.getName(),
				shadowOf(mTab).getNextStartedActivity().getComponent().getClassName());
	}

	private View marker() {
		// No upper bound: it relies on setup having already waited for the four spots to be
		// stored.
		for (int i = 0;; i++) {
			if (mPOI.getChildAt(i).getTag() instanceof Pair) {
				return mPOI.getChildAt(i);
			}
		}
	}

	@Test
	public void zoomChangesLevelAndMovesMarkers() {
		View first = marker();
		int left = ((RelativeLayout.LayoutParams) first.getLayoutParams()).leftMargin;
		mTab.findViewById(R.id.map_zoomin).performClick();
		// While a zoom is animating the marker layer is INVISIBLE; markers come back once the new
		// level is drawn.
		assertTrue(TestSupport.waitFor(() -> mPOI.getVisibility() == View.INVISIBLE, 1000));
		assertTrue(TestSupport.waitFor(() -> mMap.getMapZIndex() == 0 && mPOI.isShown(), 3000));
		// One level lower doubles the picture width: 600 at level 1, 1200 at level 0.
		assertEquals(1200, mMap.getPicX());
		assertEquals(4, checkMarkers());
		assertNotEquals(left, ((RelativeLayout.LayoutParams) first.getLayoutParams()).leftMargin);
		// Three zoom-outs from level 0 are expected to end at level 2, so the level is not
		// expected to go beyond 2.
		for (int i = 0; i < 3; i++) {
			mTab.findViewById(R.id.map_zoomout).performClick();
			TestSupport.idleFor(400);
		}
		assertEquals(2, mMap.getMapZIndex());
		assertEquals(4, checkMarkers());
		// 缩放中点一下地图：这次缩放做完，景点重新显示
		mTab.findViewById(R.id.map_zoomin).performClick();
		// 60 ms into the zoom-in animation, a tap on the map must finish this zoom and not leave
		// it half done.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		long t = SystemClock.uptimeMillis();
		mMap.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		mMap.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		TestSupport.idleFor(300);
		// The interrupted zoom from level 2 lands on level 1 with the scale back at 1.0.
		assertEquals(1, mMap.getMapZIndex());
		assertEquals(1.0, mMap.getMapScale(), 0);
		assertTrue(mPOI.isShown());
		assertEquals(4, checkMarkers());
	}

	@Test
	public void chosenRouteShowsInRouteBar() {
		assertEquals("经典游览线", ((TextView) mTab.findViewById(R.id.route_name_txt)).getText().toString());
		mTab.findViewById(R.id.map_route).performClick();
		Intent intent = shadowOf(mTab).getNextStartedActivity();
		// The route page is built from the intent the map tab sent, as if the system had started
		// it.
		TourRodeActivity way = Robolectric.buildActivity(TourRodeActivity.class, intent).setup().get();
		LinearLayout list = (LinearLayout) way.findViewById(R.id.wayDetail);
		assertEquals(3, list.getChildCount());
		// The route rows are offset by one: child 2 is route B here and child 7 is route G below,
		// so child 0 is not a route.
		list.getChildAt(2).findViewById(R.id.itemone).performClick();
		way.findViewById(R.id.Navigaterighttext).performClick();
		assertEquals(101, shadowOf(way).getResultCode());
		// Result code 101 is handed back to the map tab through onActivityResult, which rewrites
		// the route bar.
		shadowOf(mTab).receiveResult(intent, 101, shadowOf(way).getResultIntent());
		assertEquals("亲子休闲线", ((TextView) mTab.findViewById(R.id.route_name_txt)).getText().toString());
		assertEquals("• B线", ((TextView) mTab.findViewById(R.id.route_line_index)).getText().toString());
		assertEquals("洞口广场 → 钟乳石大厅 → 观景台",
				((TextView) mTab.findViewById(R.id.route_info_txt)).getText().toString());
		mTab.findViewById(R.id.map_top_route_name).performClick();
		assertTrue(mTab.findViewById(R.id.map_top_route_detail).isShown());
		// 七条线路时第七条是 G 线
		while (TouristRouteData.cacheTouristRoutes.size() < 7) {
			TouristRouteData.cacheTouristRoutes.add(TouristRouteData.cacheTouristRoutes.get(0));
		}
		mTab.findViewById(R.id.map_route).performClick();
		way = Robolectric.buildActivity(TourRodeActivity.class, shadowOf(mTab).getNextStartedActivity()).setup().get();
		list = (LinearLayout) way.findViewById(R.id.wayDetail);
		assertEquals("• G线", ((TextView) list.getChildAt(7).findViewById(R.id.routenumber)).getText().toString());
	}

	/**
	 * Time of the last simulated fix; it starts at 0, so the first fix reports 10 s.
	 */
	private long mFixTime;

	/** 一次定位（与上次隔10秒）：经纬度和方向（0 为站住） */
	private void locate(double lon, double lat, float bearing) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// Each fix is stamped 10 s after the previous one on the elapsed-realtime clock.
		l.setElapsedRealtimeNanos(mFixTime += 10_000_000_000L);
		l.setLongitude(lon);
		l.setLatitude(lat);
		l.setBearing(bearing);
		shadowOf((LocationManager) mTab.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** 开始播放后弹出该景点的名称；只有它的按钮在放喇叭动画，其余景点显示景点图标 */
	private void assertAnnounced(String spot) {
		assertTrue(TestSupport.waitFor(() -> spot.equals(
				((TextView) mTab.findViewById(R.id.poi_name_text)).getText().toString()), 3000));
		for (int i = 0; i < mPOI.getChildCount(); i++) {
			View marker = mPOI.getChildAt(i);
			if (marker.getTag() instanceof Pair) {
				String name = ((Pair<?, SceneSpot>) marker.getTag()).second.getName();
				if (spot.equals(name)) {
					assertTrue(((AnimationDrawable) marker.getBackground()).isRunning());
				} else {
					// Every marker except the announced one must have been drawn from the plain
					// spot icon resource.
					assertEquals(name, R.drawable.handmap_icon_scene, shadowOf(marker.getBackground()).getCreatedFromResId());
				}
			}
		}
	}

	@Test
	public void locationInBroadcastRangeStartsVoice() {
		// 语音长：走进下一个播报点时第一段还在播
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		locate(119.6512, 29.0829, 0);
		assertTrue(TestSupport.waitFor(() -> mTab.mMusicService.getCurrentMusicUrl().endsWith("voice_1.wav"), 8000));
		assertAnnounced("洞口广场");
		locate(119.6518, 29.0836, 0);
		assertTrue(TestSupport.waitFor(() -> mTab.mMusicService.getCurrentMusicUrl().endsWith("voice_2.wav"), 8000));
		assertAnnounced("钟乳石大厅");
	}

	/** 播报点的方向跨过正北也对得上；还在范围内时站住（方向0），不会再播一遍 */
	@Test
	public void headingIsComparedAroundTheCircleAndVoicePlaysOncePerStay() {
		// 播报点4（语音3，80米内）改为朝10度，再像程序那样打开地图页签
		mTab.findViewById(R.id.main_tab1).performClick();
		ContentValues angle = new ContentValues();
		angle.put("angle", 10);
		LocalDB.db.update("broadcast_spot", angle, "id = ?", new String[] { "4" });
		mTab = TestSupport.startApp();
		mTab.findViewById(R.id.main_tab2).performClick();
		Application app = RuntimeEnvironment.getApplication();
		// Counts every ACTION_AUTOVOICE_START broadcast sent so far; comparing with before shows
		// how many starts this test caused.
		IntSupplier starts = () -> (int) shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> PlayStatus.ACTION_AUTOVOICE_START.equals(i.getAction())).count();
		int before = starts.getAsInt();
		// 只在播报点4的范围内，朝350度走
		locate(119.6533, 29.0841, 350);
		assertTrue(TestSupport.waitFor(() -> starts.getAsInt() == before + 1, 8000));
		assertTrue(mTab.mMusicService.getCurrentMusicUrl().endsWith("voice_3.wav"));
		// With the 2000 ms duration from setup, the voice stops before the next fixes arrive.
		assertTrue(TestSupport.waitFor(() -> mTab.mMusicService.getPlayStatu() == PlayStatus.Stop, 5000));
		// Standing still and then walking again at 350 degrees, both still inside the range, must
		// not start the same voice a second time.
		locate(119.6533, 29.08412, 0);
		TestSupport.idleFor(3500);
		locate(119.6533, 29.08414, 350);
		TestSupport.idleFor(3500);
		assertEquals(before + 1, starts.getAsInt());
	}

	/** 没有像素坐标（-1）的景点在第1级也按经纬度画：经纬度就是标准点时，画在标准点处 */
	@Test
	public void spotWithoutPixelsIsPlacedByItsCoordinates() {
		mTab.findViewById(R.id.main_tab1).performClick();
		String[] id = { "104" };
		Cursor c = LocalDB.db.rawQuery("select detail_message from scene_spot where id = ?", id);
		c.moveToFirst();
		String original = c.getString(0);
		c.close();
		// The limit -1 keeps the empty string after the trailing separator, so String.join
		// rebuilds the same layout with the same trailing separator.
		String[] fields = original.split(" SEPARATOR ", -1);
		// Fields 3 to 6 are longitude, latitude and pixel X and Y, in the order DetailMessageTest
		// reads them; -1 marks a spot without pixel coordinates.
		fields[3] = "114.39827728271484";
		fields[4] = "30.478036880493164";
		fields[5] = "-1";
		fields[6] = "-1";
		ContentValues detail = new ContentValues();
		detail.put("detail_message", String.join(" SEPARATOR ", fields));
		LocalDB.db.update("scene_spot", detail, "id = ?", id);
		try {
			assertPlacedAtStandardPoint();
		} finally {
			// Restored in finally so later tests, which share LocalDB.db, see the original row
			// even when the assertion fails.
			detail.put("detail_message", original);
			LocalDB.db.update("scene_spot", detail, "id = ?", id);
		}
	}

	private void assertPlacedAtStandardPoint() {
		// A fresh start with the map tab opened again rebuilds the markers from the changed row.
		mTab = TestSupport.startApp();
		mTab.findViewById(R.id.main_tab2).performClick();
		mMap = (HandPaintedMapViewE) mTab.findViewById(R.id.hpmv_main);
		mPOI = (RelativeLayout) mTab.findViewById(R.id.rl_mainmap);
		assertEquals(1, mMap.getMapZIndex());
		for (int i = 0; i < mPOI.getChildCount(); i++) {
			View v = mPOI.getChildAt(i);
			if (v.getTag() instanceof Pair && "104".equals(((Pair<?, SceneSpot>) v.getTag()).second.getId())) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
				// Same formula as checkMarkers at level 1 (2^1 = 2), with the level-0 pixel
				// expected to be 2626, 2215.
				double k = mMap.getMapScale() / 2;
				assertEquals((int) (mMap.getDiffX() + 2626 * k - 30), lp.leftMargin);
				assertEquals((int) (mMap.getDiffY() + 2215 * k - 90), lp.topMargin);
				return;
			}
		}
		throw new AssertionError("地图上没有景点 104");
	}

	/** 线路项的像素X取自 Longitude；缺少 LineItemList 的线路使整个解析失败，缓存清空，线路页会再向服务器要 */
	@Test
	public void routeWithoutItemListFailsParse() throws Exception {
		String good = "{\"Id\":\"9\",\"Name\":\"甲线\",\"LineItemList\":"
				+ "[{\"Id\":\"1\",\"Name\":\"洞口广场\",\"Longitude\":220,\"Latitude\":700}]}";
		TouristRouteData.cacheTouristRoutes.clear();
		// In a good route, Longitude becomes an item's pixel X, so 220 comes back from
		// getPixelCoordinateX.
		mTab.initTouristRouteData(UrlSource.getTouristRouteUrl("1"), new JSONObject("{\"Result\":[" + good + "]}"), null);
		assertEquals(220, TouristRouteData.cacheTouristRoutes.get(0).getTouristRouteItems().get(0).getPixelCoordinateX());
		TouristRouteData.cacheTouristRoutes.clear();
		mTab.initTouristRouteData(UrlSource.getTouristRouteUrl("1"),
				new JSONObject("{\"Result\":[" + good + ",{\"Id\":\"8\",\"Name\":\"乙线\"}]}"), null);
		assertEquals("数据获取错误", ShadowToast.getTextOfLatestToast());
		assertTrue(TouristRouteData.cacheTouristRoutes.isEmpty());
	}

	/** 单独的手绘地图页：放大换到下一级，语音开关改写存储的设置 */
	@Test
	public void standaloneMapZoomsAndSwitchesVoice() {
		MainHandMapActivity a = Robolectric.buildActivity(MainHandMapActivity.class).setup().get();
		HandPaintedMapViewE map = (HandPaintedMapViewE) a.findViewById(R.id.hpmv_main);
		// picX becomes positive only after the map picture has loaded, so zooming is tried only
		// then.
		assertTrue(TestSupport.waitFor(() -> map.getPicX() > 0, 3000));
		int level = map.getMapZIndex();
		a.findViewById(R.id.map_zoomin).performClick();
		assertTrue(TestSupport.waitFor(() -> map.getMapZIndex() == level - 1, 3000));
		// Read with default true, the same default the map uses, so the toggle must store the
		// opposite of the current value.
		boolean voice = KApplication.sharedPreferences.getBoolean("autovoice", true);
		a.findViewById(R.id.map_voice).performClick();
		assertEquals(!voice, KApplication.sharedPreferences.getBoolean("autovoice", true));
		// 收到定位广播后显示当前位置
		KApplication.currentCoordinate = new Coordinate(119.6512, 29.0829);
		// This broadcast makes the map read KApplication.currentCoordinate and show the locator.
		a.sendBroadcast(new Intent("galnovik.action.navicn.broadcast.refreshlocator"));
		TestSupport.idleFor(100);
		RelativeLayout poi = (RelativeLayout) a.findViewById(R.id.rl_mainmap);
		int shown = 0;
		for (int i = 0; i < poi.getChildCount(); i++) {
			View v = poi.getChildAt(i);
			// Only a visible view drawn from icon_map_center counts; exactly one such locator
			// marker is expected.
			if (v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.icon_map_center && v.getVisibility() == View.VISIBLE) {
				shown++;
			}
		}
		assertEquals(1, shown);
		a.finish();
	}
}
