/*
 * Robolectric tests that the home-screen address, address icon and route buttons open
 * PublicMapActivity with a MapView centred on the area. Besides centring, the activity draws an
 * area marker and, once a current location exists, a route from it to the area. start() waits
 * until the main activity holds mArea and shows the area name. open() checks that the started
 * intent targets PublicMapActivity and builds it, and click() returns its map view. assertPoint
 * converts the map's integer microdegrees back to degrees and compares them within 1e-5.
 */
package com.galnovik.wireless.emptycave.module.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.galnovik.wireless.emptycave.KApplication;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.TestSupport;
import com.galnovik.wireless.emptycave.entity.Coordinate;
import com.galnovik.wireless.emptycave.module.main.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublicMapTest {

	/** 服务器替身上景区的经纬度 */
	private static final double LON = 119.6520, LAT = 29.0840;

	/** 启动程序，等首页显示出景区 */
	private static MainTabActivity start() {
		MainTabActivity a = TestSupport.startApp();
		assertTrue(TestSupport.waitFor(() -> a.mArea != null
				&& "清溪洞风景区".equals(((TextView) a.findViewById(R.id.project_name)).getText().toString()), 10000));
		return a;
	}

	/** 点首页上的按钮，打开它启动的地图 */
	private static ActivityController<PublicMapActivity> open(MainTabActivity a, int id) {
		a.findViewById(id).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(PublicMapActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PublicMapActivity.class, intent).setup();
	}

	private static MapView click(MainTabActivity a, int id) {
		return (MapView) open(a, id).get().findViewById(R.id.baidu_map_view);
	}

	private static void assertPoint(double lat, double lon, GeoPoint p) {
		// getLatitudeE6 is degrees times one million, so 29.0840 arrives as 29084000.
		assertEquals(lat, p.getLatitudeE6() / 1e6, 1e-5);
		assertEquals(lon, p.getLongitudeE6() / 1e6, 1e-5);
	}

	@Test
	public void addressOpensMapCentredOnAreaWithMarker() {
		MainTabActivity a = start();
		MapView map = click(a, R.id.scene_address);
		assertPoint(LAT, LON, map.getMapCenter());
		assertEquals(1, map.getOverlays().size());
		ItemizedOverlay<?> marker = (ItemizedOverlay<?>) map.getOverlays().get(0);
		assertEquals(1, marker.size());
		assertPoint(LAT, LON, marker.getItem(0).getPoint());

		// 图标打开同一张地图，地图引擎只创建一次
		BMapManager manager = KApplication.mBMapMan;
		// KApplication holds the single map manager; assertSame after a second map opens shows it
		// was not replaced.
		assertNotNull(manager);
		assertPoint(LAT, LON, click(a, R.id.scene_address_icon).getMapCenter());
		assertSame(manager, KApplication.mBMapMan);
	}

	@Test
	public void lineShowsWayFromCurrentLocationToArea() {
		Application app = RuntimeEnvironment.getApplication();
		// The permission and GPS provider are set up before start, so the map can ask for location
		// updates.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainTabActivity a = start();
		// 还没有定位：只标出景区，等自己的第一次定位
		KApplication.currentCoordinate = new Coordinate(0, 0);
		ActivityController<PublicMapActivity> first = open(a, R.id.scene_line_btn);
		MapView map = (MapView) first.get().findViewById(R.id.baidu_map_view);
		assertEquals(1, map.getOverlays().size());
		assertPoint(LAT, LON, map.getMapCenter());
		assertEquals("暂未获取到当前位置", ShadowToast.getTextOfLatestToast());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(119.6400);
		fix.setLatitude(29.0700);
		// The fix goes to the registered GPS listeners, and the map then adds the route as a
		// second overlay.
		shadowOf(lm).simulateLocation(fix);
		assertTrue(TestSupport.waitFor(() -> map.getOverlays().size() == 2, 3000));
		RouteOverlay route = (RouteOverlay) map.getOverlays().get(1);
		assertPoint(29.0700, 119.6400, route.getItem(0).getPoint());
		assertPoint(LAT, LON, route.getItem(1).getPoint());
		// The centre is the midpoint: (29.0700 + 29.0840) / 2 = 29.0770 and (119.6400 + 119.6520)
		// / 2 = 119.6460.
		assertPoint((29.0700 + LAT) / 2, (119.6400 + LON) / 2, map.getMapCenter());
		// 关闭时不再定位
		first.pause().stop().destroy();
		// After the map activity is destroyed, no GPS location request is left.
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

		// 已有位置时一打开就画出线路
		assertEquals(2, click(a, R.id.scene_line_btn).getOverlays().size());
	}
}
