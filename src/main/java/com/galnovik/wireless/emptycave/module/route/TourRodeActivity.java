/*
 * Lists the tourist routes for an area and lets the user pick one to hand back to the caller.
 * onCreate builds the request URL from the "areaId" extra. It then either draws rows straight from
 * the static TouristRouteData cache, or fetches the routes, in which case initTouristRouteData has
 * parseTouristRouteData fill that cache before initView draws one expandable row per cached route.
 * Tapping a row expands it and records its position in selectedIndex, and the "出发" button returns
 * that position as the result and finishes.
 */
package com.galnovik.wireless.emptycave.module.route;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.UrlSource;
import com.galnovik.wireless.emptycave.entity.TouristRoute;
import com.galnovik.wireless.emptycave.entity.TouristRouteItem;
import com.galnovik.wireless.emptycave.module.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TourRodeActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout wayDetail;
	private String requestUrl;
	LinearLayout layout;

	/**
	 * -1 means no route is chosen. The row click handler sets it to the route's position and
	 * resets it to -1 when the open row is collapsed, and onClick will not finish while it is -1.
	 */
	private int selectedIndex = -1;
    private LinearLayout ItemView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_way);
		mQ.id(R.id.NavigateTitle).text("线路");
		mQ.id(R.id.Navigatelefttext).visibility(View.VISIBLE)
				.clicked(this);
		mQ.id(R.id.Navigaterighttext).visibility(View.VISIBLE)
				.text("出发").clicked(this);

		requestUrl = UrlSource.getTouristRouteUrl(getIntent()
				.getStringExtra("areaId"));

		// A non-empty cache skips the network, so routes fetched once are reused by later visits
		// without reloading.
		if (TouristRouteData.cacheTouristRoutes.size() > 0) {
			initView();
		} else {
			// 后台获取数据展示
			sendRequestWithDialog(requestUrl, null, "initTouristRouteData");
		}
	}

	/**
	 * Callback for the route request. The url check drops responses for any other address, a null
	 * result counts as a network failure, and a parse failure shows an error instead of drawing
	 * rows.
	 */
	public void initTouristRouteData(String url, JSONObject result,
			AjaxStatus status) {
		if (result != null) {
			if (url.equals(requestUrl)) {
				if (parseTouristRouteData(result)) {
					initView();
				} else {
					MakeToast("数据获取错误");
				}
			}
		} else {
			MakeToast("网络不给力！");
		}
	}

	/**
	 * Appends each parsed route to the static cache and returns true only if the whole array
	 * parsed. On an exception the cache is emptied, so a later visit asks the server again.
	 */
	private boolean parseTouristRouteData(JSONObject result) {
		boolean flag = false;

		try {
			JSONArray resultArray = result.getJSONArray("Result");
			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject tourJsonObject = (JSONObject) resultArray.get(i);
				// 解析旅游线路分类
				TouristRoute tr = new TouristRoute();
				tr.setId(tourJsonObject.optString("Id"));
				tr.setName(tourJsonObject.optString("Name"));
				tr.setPrice(tourJsonObject.optString("Price"));
				tr.setRemark(tourJsonObject.optString("Remark"));
				ArrayList<TouristRouteItem> triArrayList = new ArrayList<TouristRouteItem>();
				for (int j = 0; j < tourJsonObject.getJSONArray("LineItemList")
						.length(); j++) {
					// 解析线路中的景点列表

					TouristRouteItem tri = new TouristRouteItem();
					tri.setId(((JSONObject) tourJsonObject.getJSONArray(
							"LineItemList").get(j)).optString("Id"));
					tri.setName(((JSONObject) tourJsonObject.getJSONArray(
							"LineItemList").get(j)).optString("Name"));
					// Coordinates are read with optInt, so a missing "Longitude" or "Latitude"
					// field becomes 0.
					tri.setPixelCoordinateX(((JSONObject) tourJsonObject
							.getJSONArray("LineItemList").get(j)).optInt("Longitude"));
					tri.setPixelCoordinateY(((JSONObject) tourJsonObject
							.getJSONArray("LineItemList").get(j)).optInt("Latitude"));
					triArrayList.add(tri);

				}
				tr.setTouristRouteItems(triArrayList);
				// 更新缓存
				TouristRouteData.cacheTouristRoutes.add(tr);
			}

			// Reached only when every route parsed; an exception from getJSONArray or a cast
			// leaves flag false.
			flag = true;
		} catch (Exception e) {
			TouristRouteData.cacheTouristRoutes.clear();
		}
		return flag;
	}

	private void initView() {
		wayDetail = (LinearLayout) findViewById(R.id.wayDetail);
		// Row i takes its label from NumberItem[i] and its colour from ColorItem[i]; both arrays
		// hold twelve entries indexed by route position.
		for (int i = 0; i < TouristRouteData.cacheTouristRoutes.size(); i++) {
			View view=LayoutInflater.from(TourRodeActivity.this).inflate(R.layout.layout_route_item, null);
			TextView wayname = (TextView)view.findViewById(R.id.routenumber);
			wayname.setText(TouristRouteData.NumberItem[i]);
			wayname.setTextColor(Color.parseColor(TouristRouteData.ColorItem[i]));
			TextView routename=(TextView)view.findViewById(R.id.routename);
			TextView routedetail=(TextView)view.findViewById(R.id.routeDetail);
			routename.setText(TouristRouteData.cacheTouristRoutes.get(i).getName());
			routedetail.setText(TouristRouteData.cacheTouristRoutes.get(i).getItemString());
			
			wayDetail.addView(view);
			// The tag holds the route's position in the cache, which is the value returned, while
			// the click handler compares rows by their child index in wayDetail.
			view.setTag(i);
			RelativeLayout itemone=(RelativeLayout)view.findViewById(R.id.itemone);
			itemone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Accordion behaviour: each row from child index 1 on is scanned, every row
					// other than the tapped one is collapsed and set to white, and the tapped row
					// toggles, e.g. tapping an already open row collapses it and clears the
					// selection.
					int childPosition=wayDetail.indexOfChild(view);
					for(int j=1;j<wayDetail.getChildCount();j++)
					{
						LinearLayout routeDetailLR=(LinearLayout)wayDetail.getChildAt(j).findViewById(R.id.routeDetailLR);
						RelativeLayout vLayout=(RelativeLayout)wayDetail.getChildAt(j).findViewById(R.id.itemone);
						if(j!=childPosition)
						{
							routeDetailLR.setVisibility(view.GONE);
							vLayout.setBackgroundResource(R.color.white);
						}
						else
						{
							if(routeDetailLR.getVisibility()==view.GONE)
							{
								selectedIndex=(Integer)view.getTag();
								routeDetailLR.setVisibility(view.VISIBLE);
								vLayout.setBackgroundResource(R.drawable.route_selected_bak);
							}
							else
							{
								selectedIndex=-1;
								routeDetailLR.setVisibility(view.GONE);
								vLayout.setBackgroundResource(R.color.white);
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Navigatelefttext:
			finish();
			break;
		case R.id.Navigaterighttext:
			// Result code 101 carries the chosen route position in the "selectedIndex" extra; with
			// nothing chosen the activity stays open and asks for a pick.
			if (selectedIndex == -1)
				MakeToast("请选择线路");
			else {
				Intent aintent = new Intent();
				aintent.putExtra("selectedIndex", selectedIndex);
				setResult(101, aintent);
				finish();
			}
			break;
		}
	}
}
