/*
 * Runs a four-tab screen whose content area holds one inflated page at a time, and hands each
 * tab's work to a manager object. onCreate reads the stored scene area and its newest update time
 * from the database, then sends four requests. The results come back by callback method name to
 * the public methods here, which compare the URL with the one last sent and pass matches to the
 * main page manager. The map, hot and more managers are created the first time their tab is
 * selected. tabIndex is the shared state that setTabView, onResume and onPause use to decide which
 * manager to pause, restart or refresh.
 */
package com.galnovik.wireless.emptycave.module.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;

import com.androidquery.callback.AjaxStatus;
import com.galnovik.wireless.emptycave.KApplication;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.UrlSource;
import com.galnovik.wireless.emptycave.db.DBConst;
import com.galnovik.wireless.emptycave.entity.SceneArea;
import com.galnovik.wireless.emptycave.module.base.BaseActivity;
import com.galnovik.wireless.emptycave.module.base.MyQuery;
import com.galnovik.wireless.emptycave.module.route.TouristRouteData;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainTabActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the four inflated pages in tab order, so the position in this list matches tabIndex: 0
	 * is the main page and 3 the more page.
	 */
	private ArrayList<View> tabViews = new ArrayList<View>();
	private LinearLayout pagerView;
	private MainPageManager mMainPageManager;
	private HotFocusManager mHotFocusManager;
	private HandMapManager handMapManager;
	private MoreManager moreManager;

	public SceneArea mArea;

	protected SharedPreferences mSharedPreferences;

	/**
	 * Selected tab, from 0 to 3. The screen starts on the first page, and onClick is the only
	 * place that changes this value, always just before it calls setTabView.
	 */
	private int tabIndex = 0;

	/**
	 * Each URL is saved when its request is sent, so the matching callback can drop any result
	 * whose URL differs from the latest request.
	 */
	private String topicNumUrl = "";
	private String requestUrl = "";
	private String voiceUrl = "";
	private String dataCountUrl = "";

	private String maxTime = "";// 场景中最新更新时间

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_layout);
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Must run before getSceneData and getVoiceData, because both build their URLs from this
		// value.
		maxTime = mDB.getMaxTimeSpot(DBConst.TABLE_SCENE_AREA,
				DBConst.COLUMN_AREA_UPDATE_TIME);

		mSharedPreferences = getPreferences(MODE_PRIVATE);
		mArea = mDB.getSceneArea();

		// initView creates the main page manager that the result callbacks pass their data to, so
		// it runs before any request is sent.
		checkVersion();
		initView();
		getSceneData();
		getHotNum();
		getVoiceData();
		getDataCount();
		ShareSDK.initSDK(this); // shareSDK初始化
	}

	private void initView() {
		mQ.id(R.id.main_tab1).clicked(this);
		mQ.id(R.id.main_tab2).clicked(this);
		mQ.id(R.id.main_tab3).clicked(this);
		mQ.id(R.id.main_tab4).clicked(this);

		pagerView = (LinearLayout) mQ.id(R.id.main_tabpager).getView();
		LayoutInflater mLi = LayoutInflater.from(this);
		tabViews.add(mLi.inflate(R.layout.layout_main_page, null));
		tabViews.add(mLi.inflate(R.layout.layout_mainmap_tabmap, null));
		tabViews.add(mLi.inflate(R.layout.layout_hot_page, null));
		tabViews.add(mLi.inflate(R.layout.layout_more, null));
		// Only the page at tabIndex is attached. The other pages stay inflated but detached until
		// their tab is chosen.
		pagerView.addView(tabViews.get(tabIndex));
		mQ.id(R.id.main_tab3_num).clickable(false);
		if (mMainPageManager == null) {
			mMainPageManager = new MainPageManager(this);
		}
	}

	private void getSceneData() {
		requestUrl = UrlSource.getSceneUrl(maxTime);
		sendRequest(requestUrl, null, "getSceneResult");
	}

	private void getHotNum() {
		// The hot count request uses the hot max time kept in app preferences, not maxTime from
		// the database.
		topicNumUrl = UrlSource
				.getTopicNumUrl(KApplication.s_preferences.getSHARED_HOT_MAX_TIME());
		sendRequest(topicNumUrl, null, "getHotNumResult");
	}

	private void getVoiceData() {
		voiceUrl = UrlSource.getVoiceListUrl(maxTime);
		sendRequest(voiceUrl, null, "getVoiceResult");
	}

	private void getDataCount() {
		// No request is sent while no scene area is stored.
		if (mArea != null) {
			dataCountUrl = UrlSource.getDataCountUrl(mArea.getId());
			sendRequest(dataCountUrl, null, "getDataCountResult");
		}
	}

	/**
	 * Resets all four tabs to the unselected look and pauses the map if it exists. It then
	 * highlights the tab at tabIndex and creates or wakes that tab's manager. Tab 0 only changes
	 * its look, because its manager is made in initView.
	 */
	public void setTabView() {
		mQ.id(R.id.main_tab1).background(R.color.Transparent);
		mQ.id(R.id.main_tab2).background(R.color.Transparent);
		mQ.id(R.id.main_tab3).background(R.color.Transparent);
		mQ.id(R.id.main_tab4).background(R.color.Transparent);

		mQ.id(R.id.main_tab1_image).image(R.drawable.m1_n);
		mQ.id(R.id.main_tab2_image).image(R.drawable.m2_n);
		mQ.id(R.id.main_tab3_image).image(R.drawable.m3_n);
		mQ.id(R.id.main_tab4_image).image(R.drawable.m4_n);

		mQ.id(R.id.main_tab1_text).textColorId(R.color.main_tab_text_n);
		mQ.id(R.id.main_tab2_text).textColorId(R.color.main_tab_text_n);
		mQ.id(R.id.main_tab3_text).textColorId(R.color.main_tab_text_n);
		mQ.id(R.id.main_tab4_text).textColorId(R.color.main_tab_text_n);

		// 切换页签前先暂停地图，回到地图页时再重新开始
		if (handMapManager != null) {
			handMapManager.pauseMap();
		}
		switch (tabIndex) {
		case 0:
			mQ.id(R.id.main_tab1).background(R.color.main_tab_selected);

			mQ.id(R.id.main_tab1_image).image(R.drawable.m1_y);

			mQ.id(R.id.main_tab1_text).textColorId(R.color.main_tab_text_y);
			break;
		case 1:
			mQ.id(R.id.main_tab2).background(R.color.main_tab_selected);
			mQ.id(R.id.main_tab2_image).image(R.drawable.m2_y);
			mQ.id(R.id.main_tab2_text).textColorId(R.color.main_tab_text_y);
			// On the first visit to the map tab this builds the map manager and requests the
			// tourist route for the current area; the reply goes to initTouristRouteData. Later
			// visits restart the map that was paused above.
			if (handMapManager == null) {
				handMapManager = new HandMapManager(this);
				sendRequest(UrlSource.getTouristRouteUrl(mArea.getId()), null,
						"initTouristRouteData");
			} else {
				handMapManager.restartMap();
			}
			break;
		case 2:
			mQ.id(R.id.main_tab3).background(R.color.main_tab_selected);
			mQ.id(R.id.main_tab3_image).image(R.drawable.m3_y);
			mQ.id(R.id.main_tab3_text).textColorId(R.color.main_tab_text_y);
			// Selecting the hot tab hides its number view.
			mQ.id(R.id.main_tab3_num).visibility(View.GONE);
			if (mHotFocusManager == null) {
				mHotFocusManager = new HotFocusManager(this);
			} else {
				mHotFocusManager.initAnimation();
			}
			break;
		case 3:
			mQ.id(R.id.main_tab4).background(R.color.main_tab_selected);
			mQ.id(R.id.main_tab4_image).image(R.drawable.m4_y);
			mQ.id(R.id.main_tab4_text).textColorId(R.color.main_tab_text_y);
			if (moreManager == null) {
				moreManager = new MoreManager(this);
			}
			// Runs on every visit, including the first, so the header always shows the current
			// login state.
			moreManager.refreshMorePage();
			break;

		default:
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode. Code 101 carries a chosen route index in its
		// extras, which is stored in TouristRouteData before the map redraws the route. Codes 456
		// and 457 refresh the hot list in two different ways.
		switch (resultCode) {
		case 101:
			// 重新选中路线后的刷新
			Bundle bundle = data.getExtras();
			TouristRouteData.selectedIndex = bundle.getInt("selectedIndex");
			handMapManager.refreshRoute();
			break;
		case 456:
			mHotFocusManager.notifyFresh();
			break;
		case 457:
			// 重新刷新热聊列表
			mHotFocusManager.refreshAgain();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		// When the screen returns, this refreshes or restarts only the manager of the tab that is
		// showing: the more page redraws its login state, and the map restarts.
		if (tabIndex == 3) {
			moreManager.refreshMorePage();
		} else if (tabIndex == 1) {
			handMapManager.restartMap();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 与 onResume 配对：离开时暂停地图页签的播报和定位
		if (tabIndex == 1) {
			handMapManager.pauseMap();
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.main_tab1:
			// Clicking the tab already shown does nothing. Otherwise the new page is attached
			// before setTabView runs, because a manager built there finds its views through the
			// activity and needs the page to be in the window.
			if (tabIndex != 0) {
				tabIndex = 0;
				pagerView.removeAllViews();
				pagerView.addView(tabViews.get(tabIndex));
				setTabView();
			}
			break;

		case R.id.main_tab2:
			if (tabIndex != 1) {
				tabIndex = 1;
				pagerView.removeAllViews();
				pagerView.addView(tabViews.get(tabIndex));
				setTabView();
			}
			break;

		case R.id.main_tab3:
			if (tabIndex != 2) {
				tabIndex = 2;
				pagerView.removeAllViews();
				pagerView.addView(tabViews.get(tabIndex));
				setTabView();
			}
			break;

		case R.id.main_tab4:
			if (tabIndex != 3) {
				tabIndex = 3;
				pagerView.removeAllViews();
				pagerView.addView(tabViews.get(tabIndex));
				setTabView();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	// 地图路线图加载数据
	public void initTouristRouteData(String url, JSONObject result,
			AjaxStatus status) {
		handMapManager.initTouristRouteData(url, result, status);
	}

	/**
	 * Pass results to the hot page manager, which must already exist when these callbacks arrive.
	 */
	public void initHotFocusData(String url, JSONObject result,
			AjaxStatus status) {
		mHotFocusManager.initHotFocusData(url, result, status);
	}

	public void firstInitHotFocusData(String url, JSONObject result,
			AjaxStatus status) {
		mHotFocusManager.firstInitHotFocusData(url, result, status);
	}

	public void downLatest(String url, JSONObject result, AjaxStatus status) {
		mHotFocusManager.downLatest(url, result, status);
	}

	public void upMore(String url, final JSONObject result, AjaxStatus status) {
		mHotFocusManager.upMore(url, result, status);
	}

	// 热聊页面新消息数量
	public void getHotNumResult(String url, final JSONObject result,
			AjaxStatus status) {
		// Drops any result whose URL is not the last hot count URL that was sent.
		if (url.equals(topicNumUrl)) {
			mMainPageManager.getHotNumResult(url, result, status);
		}
	}

	public void getSceneResult(String url, final JSONObject result,
			AjaxStatus status) {
		if (url.equals(requestUrl)) {
			mMainPageManager.getSceneResult(url, result, status);
			// 第一次启动时本地还没有景区：存入后重建首页
			if (mArea.getId() == null && tabIndex == 0) {
				// Reads the area from the database again, so the new main page manager and the
				// data count request use the id that was just stored.
				mArea = mDB.getSceneArea();
				mMainPageManager = new MainPageManager(this);
				getDataCount();
			}
		}
	}

	// 获取语音列表信息
	public void getVoiceResult(String url, final JSONObject result,
			AjaxStatus status) {
		if (url.equals(voiceUrl)) {
			mMainPageManager.getVoiceResult(url, result, status);
		}
	}

	// 获取首页上方状态
	public void getDataCountResult(String url, final JSONObject result,
			AjaxStatus status) {
		if (url.equals(dataCountUrl)) {
			mMainPageManager.getDataCountResult(url, result, status);
		}
	}

	// 获取 更多页 推荐app
	public void suggestedListApp(String url, final JSONObject result,
			AjaxStatus status) {
		// moreManager is already set here, because the MoreManager constructor is what sends the
		// request that calls this method.
		moreManager.suggestedListApp(url, result, status);
	}

	// 数据上报成功后清除本地采集数据
	public void dataCollect(String url, JSONObject result, AjaxStatus status) {
		try {
			if (result != null) {
				// A Code of 1 means the report succeeded. Any other code, a null result or a parse
				// error leaves the collected rows in place.
				if (result.getInt("Code") == 1) {
					mDB.clearDataCollect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map manager exists only if the map tab was opened, so its receiver is released only
		// in that case.
		if (handMapManager != null) {
			handMapManager.unregisterReceiver();
		}
		// 分享SDK资源释放
		ShareSDK.stopSDK(this);
	}
}
