/*
 * Centers a map on coordinates passed as degree extras and pins that point. For type 1, it also
 * draws a straight line from the stored current position. If no position is known yet, a one-shot
 * receiver waits for the locator refresh broadcast, unregisters itself and then draws the line.
 * onDestroy removes the GPS listener and any receiver that is still waiting.
 */
package com.galnovik.wireless.emptycave.module.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.galnovik.wireless.emptycave.KApplication;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.entity.Coordinate;
import com.galnovik.wireless.emptycave.module.base.BaseActivity;
import com.galnovik.wireless.emptycave.util.GPSListener;

/**
 * 景区地图：type 0 以景区为中心标出景区；type 1 另画出从当前位置到景区的线路，
 * 自己定位，还没有位置时等第一次定位（GPSListener 的刷新定位广播）再画
 */
public class PublicMapActivity extends BaseActivity implements View.OnClickListener {

	private MapView mMapView;
	private GPSListener mGPSListener;
	private BroadcastReceiver mFirstFix;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 地图引擎须在地图视图之前创建，且只创建一次
		if (KApplication.mBMapMan == null) {
			KApplication.mBMapMan = new BMapManager(getApplicationContext());
		}
		setContentView(R.layout.public_map_view);
		int type = getIntent().getIntExtra("type", 0);
		// Degrees are scaled to integer microdegrees, so 30.123456 becomes 30123456. Missing
		// extras default to 0, which puts the point at (0,0).
		GeoPoint area = new GeoPoint((int) (getIntent().getDoubleExtra("Latitude", 0) * 1E6),
				(int) (getIntent().getDoubleExtra("Longitude", 0) * 1E6));

		mQ.id(R.id.NavigateTitle).text(type == 1 ? "线路" : "景区地图");
		mQ.id(R.id.Navigateleft).visibility(View.VISIBLE).clicked(this);
		mMapView = (MapView) findViewById(R.id.baidu_map_view);
		mMapView.getController().setCenter(area);
		mMapView.getController().setZoom(16);
		// 景区标注
		ItemizedOverlay<OverlayItem> marker = new ItemizedOverlay<OverlayItem>(
				getResources().getDrawable(R.drawable.pin), mMapView);
		marker.addItem(new OverlayItem(area, "景区", ""));
		mMapView.getOverlays().add(marker);

		if (type == 1) {
			// The listener is created only for type 1, and onDestroy removes it through
			// removeListener.
			mGPSListener = new GPSListener(this);
			if (!showRoute(area)) {
				mFirstFix = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// The receiver unregisters itself on the first broadcast, so later fixes
						// do not add more route overlays. Clearing mFirstFix stops onDestroy from
						// unregistering it a second time, which would throw
						// IllegalArgumentException.
						unregisterReceiver(this);
						mFirstFix = null;
						showRoute(area);
						// The overlay is added after onCreate has finished, so the map needs its
						// own refresh here.
						mMapView.refresh();
					}
				};
				registerReceiver(mFirstFix, new IntentFilter("galnovik.action.navicn.broadcast.refreshlocator"));
			}
		}
		// One refresh draws the pin, plus the route when a position was already known.
		mMapView.refresh();
	}

	@Override
	protected void onDestroy() {
		if (mGPSListener != null) {
			mGPSListener.removeListener();
		}
		if (mFirstFix != null) {
			unregisterReceiver(mFirstFix);
		}
		super.onDestroy();
	}

	/**
	 * 从当前位置到景区画一条直线，地图移到两点中间并缩放到都能看见；还没有位置时返回 false
	 */
	private boolean showRoute(GeoPoint area) {
		Coordinate current = KApplication.currentCoordinate;
		// (0,0) 表示还没有定位
		if (current.getdLatitude() == 0 && current.getdLongitude() == 0) {
			MakeToast("暂未获取到当前位置");
			return false;
		}
		GeoPoint start = new GeoPoint((int) (current.getdLatitude() * 1E6),
				(int) (current.getdLongitude() * 1E6));
		MKRoute route = new MKRoute();
		// The route is a single segment that joins the two points.
		route.customizeRoute(start, area, new GeoPoint[][] { { start, area } });
		RouteOverlay routeOverlay = new RouteOverlay(this, mMapView);
		routeOverlay.setData(route);
		mMapView.getOverlays().add(routeOverlay);

		// Example: start latitude 30000000 and target 30010000 give a span of 10000 and a center
		// of 30005000, and the map zooms to 12000. Adding two microdegree values stays within int
		// range, at most 360000000.
		int latSpan = Math.abs(area.getLatitudeE6() - start.getLatitudeE6());
		int lonSpan = Math.abs(area.getLongitudeE6() - start.getLongitudeE6());
		mMapView.getController().setCenter(new GeoPoint((area.getLatitudeE6() + start.getLatitudeE6()) / 2,
				(area.getLongitudeE6() + start.getLongitudeE6()) / 2));
		// 四周各留一成空白
		mMapView.getController().zoomToSpan(latSpan + latSpan / 5, lonSpan + lonSpan / 5);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Navigateleft:
			finish();
			break;
		}
	}
}
