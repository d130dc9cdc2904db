/*
 * Runs a three-page topic screen inside MainTabActivity, where pages 0, 1 and 2 each show a
 * pull-to-refresh list over a shared static LinkedList in mDataMap. Requests go through
 * mActivity.sendRequest or sendRequestWithDialog with a callback name as a string, and the public
 * methods firstInitHotFocusData, downLatest and upMore parse each reply's "Result" array into
 * Topic objects. Cached JSON from preferences is loaded first through initHotFocusData, so a page
 * shows stored data until the fresh reply replaces it. Selecting a page moves an indicator bar,
 * rebinds the refresh listener and current adapter, and loads pages 0 and 2 on first visit.
 */
package com.galnovik.wireless.emptycave.module.main;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.galnovik.wireless.emptycave.KApplication;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.UrlSource;
import com.galnovik.wireless.emptycave.entity.Topic;
import com.galnovik.wireless.emptycave.module.base.GalnovikPhotoActivity;
import com.galnovik.wireless.emptycave.module.base.MyQuery;
import com.galnovik.wireless.emptycave.module.hotspot.HotSpotDetailActivity;
import com.galnovik.wireless.emptycave.module.hotspot.NewTopicActivity;
import com.galnovik.wireless.emptycave.module.hotspot.NewsDetailActivity;
import com.galnovik.wireless.emptycave.module.login.LoginActivity;
import com.galnovik.wireless.emptycave.util.DateTimeTool;
import com.galnovik.wireless.emptycave.util.ImageLoader;
import com.galnovik.wireless.emptycave.widget.MarqueeTextView;
import com.galnovik.wireless.emptycave.widget.list.PullToRefreshBase;
import com.galnovik.wireless.emptycave.widget.list.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the three tab labels and the publish button, as the pager's
 * page-change listener and as each list's item-click listener.
 */
public class HotFocusManager implements View.OnClickListener, ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener {
	/**
	 * Starting at 1 makes the hot page the first one shown, and initAnimation uses this value to
	 * place the indicator.
	 */
	private int curIndex = 1;// 当前选中的位置
	private MainTabActivity mActivity;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView publish;
	private PullToRefreshListView mPullRefreshListView;// 刷新数据View
	/**
	 * The URL of the last pull-down request; downLatest parses a reply only when its url equals
	 * this string.
	 */
	private String downLatestUrl = "";
	/**
	 * The URL of the last pull-up request; upMore parses a reply only when its url equals this
	 * string.
	 */
	private String upMoreUrl = "";

	/**
	 * These three URLs tell initHotFocusData and firstInitHotFocusData which page a reply belongs
	 * to; the news and activity URLs stay empty until their page is first selected.
	 */
	private String initHotDataUrl = "";
	private String initNewsUrl = "";
	private String initActivityUrl = "";

	/**
	 * Topic type sent to the server, set by initRefreshView from curIndex: page 0 gives 4, page 1
	 * gives 2, page 2 gives 5.
	 */
	private int type = 0;
	// 发出下拉、上拉请求的页面：回复写回这一页，哪怕回复到达前已换了页
	private int pullIndex;
	/**
	 * Captured together with pullIndex so the reply refreshes the adapter and stops the spinner of
	 * the list that was pulled.
	 */
	private ListViewAdapter pullAdapter;
	private PullToRefreshBase<ListView> pullView;
	/**
	 * Follows the shown page, set in initAdapter and onPageSelected; newsAdapter and actAdapter
	 * stay null until their page is first visited.
	 */
	private ListViewAdapter mAdapter;// 刷新数据Adapter
	private ListViewAdapter hotAdapter;
	private ListViewAdapter newsAdapter;
	private ListViewAdapter actAdapter;

	private ImageView imageView;// 动画图片
	/**
	 * One third of the screen width, so the indicator's offset for page n is bmpW * n.
	 */
	private int bmpW;// 动画图片宽度
	private ViewPager viewPager;// 页卡内容
	private List<View> views;// Tab页面列表
	private View view1, view2, view3; // 各个页面
	
	// 从网络返回数据时存储线性表, 0 新闻, 1热点, 2活动
	public static Map<Integer, LinkedList<Topic>> mDataMap = new HashMap<Integer, LinkedList<Topic>>(); 
	/**
	 * Each construction puts fresh empty lists into the static map, replacing any earlier ones.
	 * initViewPager runs last because it builds adapters over those lists and starts loading.
	 */
	public HotFocusManager(MainTabActivity mainTabActivity) {
		mActivity = mainTabActivity;
		mQ = new MyQuery(mActivity);
		mImageLoader = new ImageLoader(mQ);
		mDataMap.put(0, new LinkedList<Topic>());
		mDataMap.put(1, new LinkedList<Topic>());
		mDataMap.put(2, new LinkedList<Topic>());
		initImageView();
		initTextView();
		initViewPager();
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		viewPager = (ViewPager) mActivity.findViewById(R.id.hot_viewpager);
		views = new ArrayList<View>();

		LayoutInflater inflater = mActivity.getLayoutInflater();
		view1 = inflater.inflate(R.layout.news_list, null);
		view2 = inflater.inflate(R.layout.hot_list, null);
		view3 = inflater.inflate(R.layout.news_list, null);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		// The page-change listener is registered only after this call, so no onPageSelected runs
		// for the first page; its refresh view and adapter are set up directly below.
		viewPager.setCurrentItem(1);
		viewPager.setOnPageChangeListener(this);
		initRefreshView();
		initAdapter();
		// Requests the first page of ten topics of type 2, the type initRefreshView chose for page
		// 1.
		initHotDataUrl = UrlSource.getTopicListUrl(type, 10, 1);
		// Shows cached hot topics before the network reply; if the stored text is not valid JSON
		// the constructor throws and the cache step is skipped.
		try {
			initHotFocusData(initHotDataUrl,
					new JSONObject(KApplication.s_preferences.getHotOld()),
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply goes to firstInitHotFocusData, which clears the cached items and stores the
		// new reply as the cache.
		mActivity.sendRequestWithDialog(initHotDataUrl, null,
				"firstInitHotFocusData");
	}

	/**
	 * Binds to the list on the page at curIndex and sets type; called again on each page change so
	 * the new page's list gets a listener.
	 */
	private void initRefreshView() {
		// 根据当前页面确定话题类型
		switch (curIndex) {
		case 0:
			type = 4;
			break;
		case 1:
			type = 2;
			break;
		case 2:
			type = 5;
			break;
		default:
			break;
		}
		// 更新数据下拉刷新
		mPullRefreshListView = (PullToRefreshListView) views.get(curIndex)
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The state is captured at pull time because the reply may arrive after
						// the user has switched pages.
						pullIndex = curIndex;
						pullAdapter = mAdapter;
						pullView = refreshView;
						downLatestUrl = UrlSource.getTopicListUrl(type, 10, 1);
						mActivity.sendRequest(downLatestUrl, null, "downLatest");

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pullIndex = curIndex;
						pullAdapter = mAdapter;
						pullView = refreshView;
						// The next page number comes from the item count: with 23 items, 23 / 10 +
						// 1 = 3, so page 3 is asked for, whose first 3 items are already held and
						// are skipped by upMore.
						upMoreUrl = UrlSource.getTopicListUrl(type, 10,
								mDataMap.get(curIndex).size() / 10 + 1);
						mActivity.sendRequest(upMoreUrl, null, "upMore");

					}
				});
	}

	/**
	 * Needs mPullRefreshListView to have been set by initRefreshView for the same curIndex, since
	 * the adapter is attached to that list.
	 */
	private void initAdapter() {

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		switch (curIndex) {
		case 0:
			newsAdapter = new ListViewAdapter(mActivity, mDataMap.get(curIndex));
			mAdapter = newsAdapter;
			break;
		case 1:
			hotAdapter = new ListViewAdapter(mActivity, mDataMap.get(curIndex));
			mAdapter = hotAdapter;
			break;
		case 2:
			actAdapter = new ListViewAdapter(mActivity, mDataMap.get(curIndex));
			mAdapter = actAdapter;
			break;
		default:
			break;
		}

		actualListView.setAdapter(mAdapter);
		actualListView.setOnItemClickListener(this);
	}

	/**
	 * 将返回的话题列表追加到对应页面的数据中
	 */
	public void initHotFocusData(String url, JSONObject result,
			AjaxStatus status) {
		// A null result changes nothing; the url alone picks the target page, and status is not
		// read.
		if (result != null) {
			JSONArray array = result.optJSONArray("Result");
			if (array != null) {

				int ci = 0;
				if (url.equals(initHotDataUrl)) {
					ci = 1;
					// The reply is written to preferences only while the page's list is still
					// empty.
					if (mDataMap.get(1).size() == 0) {
						KApplication.s_preferences.setHotOld(result.toString());
					}

				} else if (url.equals(initNewsUrl)) {
					ci = 0;
					if (mDataMap.get(0).size() == 0) {
						KApplication.s_preferences
								.setNewsOld(result.toString());
					}

				} else if (url.equals(initActivityUrl)) {
					ci = 2;
					if (mDataMap.get(2).size() == 0) {
						KApplication.s_preferences.setActOld(result.toString());
					}

				} else {
					// A url matching none of the three load URLs returns without touching any list
					// or adapter.
					return;
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					if (obj != null) {
						Topic topic = new Topic(obj);
						mDataMap.get(ci).add(topic);
					}
				}
				// Stores the publish time of the first hot topic in the list.
				if (url.equals(initHotDataUrl) && mDataMap.get(1).size() > 0) {
					KApplication.s_preferences
							.setSHARED_HOT_MAX_TIME(mDataMap.get(1).get(0)
									.getPublishTime());
				}

			}

			// Notifies mAdapter, the adapter of the page currently shown.
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Handles the network reply of a first load; unlike initHotFocusData it always overwrites the
	 * cache and clears the list before appending, and a null result shows a toast.
	 */
	public void firstInitHotFocusData(String url, JSONObject result,
			AjaxStatus status) {
		if (result != null) {
			JSONArray array = result.optJSONArray("Result");
			if (array != null) {

				int ci = 0;
				if (url.equals(initHotDataUrl)) {
					ci = 1;
					KApplication.s_preferences.setHotOld(result.toString());
				} else if (url.equals(initNewsUrl)) {
					ci = 0;
					KApplication.s_preferences.setNewsOld(result.toString());
				} else if (url.equals(initActivityUrl)) {
					ci = 2;
					KApplication.s_preferences.setActOld(result.toString());

				} else {
					return;
				}
				// Clearing here drops the cached items shown earlier, so they are replaced instead
				// of duplicated.
				mDataMap.get(ci).clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					if (obj != null) {
						Topic topic = new Topic(obj);
						mDataMap.get(ci).add(topic);
					}
				}
				if (url.equals(initHotDataUrl) && mDataMap.get(1).size() > 0) {
					KApplication.s_preferences
							.setSHARED_HOT_MAX_TIME(mDataMap.get(1).get(0)
									.getPublishTime());
				}

			}

			mAdapter.notifyDataSetChanged();
		} else {
			mActivity.MakeToast("网络不给力！");
		}
	}

	/**
	 * Replaces the pulled page's list with the newest topics; a reply whose url is not the last
	 * pull-down URL is not parsed.
	 */
	public void downLatest(String url, JSONObject result, AjaxStatus status) {
		if (result != null) {
			if (url.equals(downLatestUrl)) {
				JSONArray array = result.optJSONArray("Result");
				if (array != null) {

					mDataMap.get(pullIndex).clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						if (obj != null) {
							Topic topic = new Topic(obj);
							mDataMap.get(pullIndex).add(topic);
						}
					}
					// Only the hot page updates the stored time, taken from its first topic.
					if (pullIndex == 1 && mDataMap.get(1).size() > 0) {
						KApplication.s_preferences
								.setSHARED_HOT_MAX_TIME(mDataMap.get(1).get(0)
										.getPublishTime());
					}

				}

			}
			pullAdapter.notifyDataSetChanged();
		} else {
			mActivity.MakeToast("网络不给力！");
		}
		// Runs on every path, including null or stale replies, so the pull spinner always stops.
		pullView.onRefreshComplete();
	}

	/**
	 * Appends the next page of topics to the pulled page's list, skipping items already held from
	 * a partly loaded page.
	 */
	public void upMore(String url, JSONObject result, AjaxStatus status) {
		if (result != null) {
			if (url.equals(upMoreUrl)) {
				JSONArray array = result.optJSONArray("Result");
				// 跳过本页中已加载过的条目
				int ignoreIndex = (mDataMap.get(pullIndex).size()) % 10;
				if (array != null) {
					// A reply no longer than the already held part holds nothing new, as with 23
					// items held and a 3-item reply, so an end-of-list toast is shown.
					if (ignoreIndex == array.length()) {
						mActivity.MakeToast(mActivity
								.getString(R.string.up_to_end));
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						if (obj != null && i >= ignoreIndex) {
							Topic topic = new Topic(obj);
							mDataMap.get(pullIndex).add(topic);
						}
					}
				}
			}
			pullAdapter.notifyDataSetChanged();
		} else {
			mActivity.MakeToast("网络不给力！");
		}
		pullView.onRefreshComplete();
	}

	/**
	 * 初始化头标
	 */
	private void initTextView() {
		// The publish button is shown here for the starting hot page; onPageSelected hides it on
		// pages 0 and 2.
		textView1 = (TextView) mActivity.findViewById(R.id.hot_strategy);
		textView2 = (TextView) mActivity.findViewById(R.id.hot_new_thing);
		textView3 = (TextView) mActivity.findViewById(R.id.hot_question);
		publish = (TextView) mActivity.findViewById(R.id.Navigateright);
		publish.setVisibility(View.VISIBLE);
		publish.setOnClickListener(this);
		MarqueeTextView title = (MarqueeTextView) mActivity
				.findViewById(R.id.NavigateTitle);
		title.setText(R.string.hot_title);
		textView1.setOnClickListener(this);
		textView2.setOnClickListener(this);
		textView3.setOnClickListener(this);
	}

	/**
	 * 初始化动画
	 */
	private void initImageView() {
		imageView = (ImageView) mActivity.findViewById(R.id.cur_select_line);
		Display currDisplay = mActivity.getWindowManager().getDefaultDisplay();// 获取分辨率宽度
		bmpW = currDisplay.getWidth() / 3;

		// The indicator is one third of the screen wide and 4 pixels tall.
		imageView.setLayoutParams(new LinearLayout.LayoutParams(bmpW, 4)); // 根据分辨率设置ImageView宽高
		initAnimation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hot_strategy:
			viewPager.setCurrentItem(0);
			break;
		case R.id.hot_new_thing:
			viewPager.setCurrentItem(1);
			break;
		case R.id.hot_question:
			viewPager.setCurrentItem(2);
			break;
		case R.id.Navigateright:
			if (mActivity.getUserLoginState()) {
				mActivity.startActivityForResult(new Intent(mActivity,
						NewTopicActivity.class), 896);
			} else {
				mActivity.startActivity(new Intent(mActivity,
						LoginActivity.class));
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Holds the three page views built in initViewPager; instantiateItem returns the view itself
	 * as the page key, which is why isViewFromObject compares by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是页卡列表
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView(mListViews.get(position));// 删除页卡
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡

			container.addView(mListViews.get(position), 0);// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Built before curIndex is updated, so it runs from the old offset to the new one: going
		// from page 1 to 0 moves from bmpW to 0.
		Animation animation = new TranslateAnimation(bmpW * curIndex, bmpW
				* arg0, 0, 0);// 相对自身0坐标移动至自身的bmpW*id处
		curIndex = arg0;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		imageView.startAnimation(animation);

		// Runs after curIndex changes, so it binds the new page's list and sets the type used by
		// the load URLs below.
		initRefreshView();

		switch (arg0) {
		case 0:
			textView1.setTextColor(mActivity.getResources().getColor(
					R.color.user_tab_selected));
			textView2.setTextColor(mActivity.getResources().getColor(
					R.color.hot_tab_text_n));
			textView3.setTextColor(mActivity.getResources().getColor(
					R.color.hot_tab_text_n));
			publish.setVisibility(View.GONE);
			mAdapter = newsAdapter;

			// Loads on the first visit, and again on any visit while the list is still empty;
			// initAdapter creates newsAdapter and makes it mAdapter.
			if (mDataMap.get(0).size() == 0) {
				initAdapter();
				// Uses type 4, set by initRefreshView for page 0.
				initNewsUrl = UrlSource.getTopicListUrl(type, 10, 1);
				try {
					initHotFocusData(initNewsUrl, new JSONObject(
							KApplication.s_preferences.getNewsOld()), null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mActivity.sendRequestWithDialog(initNewsUrl, null,
						"firstInitHotFocusData");
			}

			break;
		case 1:
			textView1.setTextColor(mActivity.getResources().getColor(
					R.color.hot_tab_text_n));
			textView2.setTextColor(mActivity.getResources().getColor(
					R.color.user_tab_selected));
			textView3.setTextColor(mActivity.getResources().getColor(
					R.color.hot_tab_text_n));
			publish.setVisibility(View.VISIBLE);
			// The hot adapter was built in the constructor, so no load is needed here.
			mAdapter = hotAdapter;
			break;
		case 2:
			textView1.setTextColor(mActivity.getResources().getColor(
					R.color.hot_tab_text_n));
			textView2.setTextColor(mActivity.getResources().getColor(
					R.color.hot_tab_text_n));
			textView3.setTextColor(mActivity.getResources().getColor(
					R.color.user_tab_selected));
			publish.setVisibility(View.GONE);
			mAdapter = actAdapter;
			// Same first-visit load as page 0, with type 5 and the activity cache.
			if (mDataMap.get(2).size() == 0) {
				initAdapter();
				initActivityUrl = UrlSource.getTopicListUrl(type, 10, 1);
				try {
					initHotFocusData(initActivityUrl, new JSONObject(
							KApplication.s_preferences.getActOld()), null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mActivity.sendRequestWithDialog(initActivityUrl, null,
						"firstInitHotFocusData");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置动画effect
	 */
	public void initAnimation() {
		// 根据选择的位置设置动画内容
		Animation animation = new TranslateAnimation(0, bmpW * curIndex, 0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		// A zero duration with fill-after moves the indicator straight to bmpW * curIndex, which
		// is bmpW for the starting page 1.
		animation.setDuration(0);
		imageView.startAnimation(animation);
	}

	/**
	 * Holds the list from mDataMap itself, so appends and clears made by the callbacks appear
	 * after notifyDataSetChanged.
	 */
	class ListViewAdapter extends BaseAdapter {
		private Context mContext;
		private LinkedList<Topic> mDataList;

		public ListViewAdapter(Context context, LinkedList<Topic> datalist) {
			mContext = context;
			mDataList = datalist;
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Topic data = mDataList.get(position);
			// 行的样式按本适配器服务的页面（热聊为 mDataMap 的 1）而定，与当前显示的页面无关
			boolean hot = mDataList == mDataMap.get(1);
			if (convertView == null) {
				if (hot) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.hot_list_item, null);
				} else {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.news_list_item, null);
				}
			}
			mQ.recycle(convertView);
			if (hot) {
				// Gender 0 uses the woman placeholder for the avatar, any other value the man
				// placeholder.
				if (data.getUserGender() == 0) {
					mImageLoader.setImageView(mQ.id(R.id.user_pic),
							data.getUserPicUrl(), R.drawable.woman);
				} else {
					mImageLoader.setImageView(mQ.id(R.id.user_pic),
							data.getUserPicUrl(), R.drawable.man);
				}

				// Falls back to the user's hidden account when the nickname is empty.
				if (TextUtils.isEmpty(data.getNickName())) {
					mQ.id(R.id.user_name).text(data.getUserHideAccount());
				} else {
					mQ.id(R.id.user_name).text(data.getNickName());
				}
				mQ.id(R.id.publish_time).text(
						DateTimeTool.formatDate(data.getPublishTime()));
				mQ.id(R.id.content_text).text(data.getContent());
				// An empty thumbnail hides the image; otherwise the thumbnail is shown and a tap
				// opens the full picture URL as a one-item list.
				if (TextUtils.isEmpty(data.getContentPicUrlThumbnail())) {
					mQ.id(R.id.content_image).visibility(View.GONE);
				} else {
					mQ.id(R.id.content_image).visibility(View.VISIBLE);
					final String urlString = data.getContentPicUrl();
					mImageLoader.setImageView(mQ.id(R.id.content_image),
							data.getContentPicUrlThumbnail());
					mQ.id(R.id.content_image).clicked(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							ArrayList<String> list = new ArrayList<String>();
							list.add(urlString);
							mActivity.startActivity(new Intent(mActivity,
									GalnovikPhotoActivity.class).putExtra("list",
									list).putExtra("single", true));
						}
					});

				}

				mQ.id(R.id.comment_num).text(
						String.valueOf(data.getCommentCount()));
				// No participants hides the whole section; more than 5 also shows the "more"
				// marker.
				int count = data.getCommentPopulation();
				if (count == 0) {
					mQ.id(R.id.item_comment_pic).visibility(View.GONE);
					mQ.id(R.id.item_pic_more).visibility(View.GONE);
					mQ.id(R.id.item_comment_num).visibility(View.GONE);
				} else {
					mQ.id(R.id.item_comment_num).visibility(View.VISIBLE);
					mQ.id(R.id.item_comment_pic).visibility(View.VISIBLE);
					if (count <= 5) {
						mQ.id(R.id.item_pic_more).visibility(View.GONE);
					} else {
						mQ.id(R.id.item_pic_more).visibility(View.VISIBLE);
					}
					mQ.id(R.id.item_comment_num).text(
							new StringBuilder(String.valueOf(count)).append(
									"人参与").toString());

					LinearLayout imgContainer = (LinearLayout) mQ.id(
							R.id.item_comment_pic).getView();
					// Cleared because a reused row may still hold avatars from another topic.
					imgContainer.removeAllViews();
					for (int i = 0; i < data.getCommentPicUrls().length(); i++) {
						ImageView image = new ImageView(mContext);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								mActivity
										.getResources()
										.getDimensionPixelSize(
												R.dimen.hot_user_pic_width),
								mActivity
										.getResources()
										.getDimensionPixelSize(
												R.dimen.hot_user_pic_width));
						params.rightMargin = mActivity
								.getResources()
								.getDimensionPixelSize(
										R.dimen.hot_user_pic_margin);
						image.setLayoutParams(params);
						// A comment entry that cannot be read is still added as an ImageView, with
						// no picture set.
						try {
							if (data.getCommentPicUrls().getJSONObject(i)
									.getInt("Gender") == 0) {
								mImageLoader.setImageView(mQ.id(image), data
										.getCommentPicUrls().getJSONObject(i)
										.getString("PortraitUrl"),
										R.drawable.woman);
							} else {
								mImageLoader.setImageView(mQ.id(image), data
										.getCommentPicUrls().getJSONObject(i)
										.getString("PortraitUrl"),
										R.drawable.man);
							}
						} catch (Exception e) {

						}

						imgContainer.addView(image);
					}
				}

			} else {
				// Rows outside the hot page show only the title.
				mQ.id(R.id.news_title).text(data.getTitle());
			}
			return convertView;
		}
	}

	/**
	 * Shared by the constructor's image loader and every adapter's row binding.
	 */
	private MyQuery mQ;
	private ImageLoader mImageLoader;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is reduced by one to get the data index. The hot page opens
		// HotSpotDetailActivity with that index and request code 235; other pages pass title and
		// content directly.
		if (curIndex == 1) {
			Intent intent = new Intent(mActivity, HotSpotDetailActivity.class);
			intent.putExtra("type", curIndex);
			intent.putExtra("fromWhere", "hotmain");
			intent.putExtra("index", position - 1);
			mActivity.startActivityForResult(intent, 235);
		} else {
			Intent i = new Intent(mActivity, NewsDetailActivity.class);
			i.putExtra("title",
					mDataMap.get(curIndex).get(position - 1).getTitle());
			i.putExtra("content", mDataMap.get(curIndex).get(position - 1)
					.getContent());
			mActivity.startActivity(i);
		}
	}

	/**
	 * Refreshes only the adapter of the page currently shown.
	 */
	public void notifyFresh() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Only acts on the hot page; it reads the first hot topic, so that list must hold at least one
	 * item, then scrolls to the top and stores that topic's time.
	 */
	public void refreshAgain() {
		if (curIndex == 1) {
			mAdapter.notifyDataSetChanged();
			mPullRefreshListView.getRefreshableView().setSelection(0);
			KApplication.s_preferences.setSHARED_HOT_MAX_TIME(mDataMap.get(1).get(0).getPublishTime());
		}
	}

}
