/*
 * Shows one of four topic lists chosen by tab. All four are kept in the static mDataMap, where the
 * detail screen reads and removes entries by type and index. Choosing a tab recolors the tabs and
 * requests page 1 only if that list is empty, and pulling at the end requests the next page based
 * on the list length. topicsResult accepts only the reply to the latest URL, skips entries already
 * held from a partly loaded page and appends the rest. A detail returning 456 only refreshes the
 * adapter.
 */
package com.galnovik.wireless.emptycave.module.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.UrlSource;
import com.galnovik.wireless.emptycave.entity.Topic;
import com.galnovik.wireless.emptycave.entity.UserInfo;
import com.galnovik.wireless.emptycave.module.base.BaseActivity;
import com.galnovik.wireless.emptycave.module.base.MyQuery;
import com.galnovik.wireless.emptycave.module.hotspot.HotSpotDetailActivity;
import com.galnovik.wireless.emptycave.util.DateTimeTool;
import com.galnovik.wireless.emptycave.widget.list.PullToRefreshBase;
import com.galnovik.wireless.emptycave.widget.list.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的主页：我的发布、我的评论、我支持的、我反对的话题，上拉加载下一页
 */
public class UserHomePageActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** 我的话题列表（按类型：0 我的发布，1 我的评论，2 我支持的，3 我反对的），话题详情页从这里读取和删除 */
	public static Map<Integer, LinkedList<Topic>> mDataMap = new HashMap<Integer, LinkedList<Topic>>();

	/**
	 * The array order defines the type index 0 to 3, which is also the key into mDataMap.
	 */
	private static final int[] TAB_IDS = { R.id.publish_text, R.id.comment_text,
			R.id.surport_text, R.id.oppose_text };

	private int mType = 0;
	/**
	 * Last requested URL; a reply to an older request, such as one made before a tab switch, is
	 * ignored.
	 */
	private String mUrl = "";
	private PullToRefreshListView mPullRefreshListView;
	private ListViewAdapter mAdapter = new ListViewAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_home_page);
		for (int i = 0; i < TAB_IDS.length; i++) {
			// Every list is replaced on creation, so topics loaded by an earlier instance are
			// dropped.
			mDataMap.put(i, new LinkedList<Topic>());
			mQ.id(TAB_IDS[i]).clicked(this);
		}
		mQ.id(R.id.NavigateTitle).text(R.string.my_title);
		mQ.id(R.id.Navigateleft).visibility(View.VISIBLE).clicked(this);
		UserInfo info = UserInfo.getInstance();
		mQ.id(R.id.user_name).text(TextUtils.isEmpty(info.getNickName()) ? "我" : info.getNickName());
		mImageLoader.setImageView(R.id.home_user_pic, info.getPortraitUrl(),
				info.getGender() == 0 ? R.drawable.woman : R.drawable.man);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number comes from the list size. 25 topics give 25/10+1 = 3, so the
				// partly filled page 3 is fetched again; 20 topics also give 3, the next full
				// page.
				requestTopics(mDataMap.get(mType).size() / 10 + 1);
			}
		});
		ListView listView = mPullRefreshListView.getRefreshableView();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		selectType(0);
	}

	private void selectType(int type) {
		mType = type;
		for (int i = 0; i < TAB_IDS.length; i++) {
			mQ.id(TAB_IDS[i]).textColorId(i == type ? R.color.user_tab_selected : R.color.hot_tab_text_n);
		}
		// The adapter reads whichever list mType points to, so it must be notified after the
		// switch.
		mAdapter.notifyDataSetChanged();
		if (mDataMap.get(type).isEmpty()) {
			requestTopics(1);
		}
	}

	/** 每页10条 */
	private void requestTopics(int page) {
		String id = UserInfo.getInstance().getId();
		switch (mType) {
		case 0:
			mUrl = UrlSource.getMyTopicByPage(id, 10, page);
			break;
		case 1:
			mUrl = UrlSource.getMyCommentTopic(id, 10, page);
			break;
		default:
			// Type 1 支持过的，0 反对过的
			mUrl = UrlSource.getUserTopicByPage(id, mType == 2 ? 1 : 0, 10, page);
			break;
		}
		sendRequest(mUrl, null, "topicsResult");
	}

	public void topicsResult(String url, JSONObject result, AjaxStatus status) {
		if (result == null) {
			MakeToast("网络不给力！");
		} else if (url.equals(mUrl)) {
			LinkedList<Topic> list = mDataMap.get(mType);
			JSONArray array = result.optJSONArray("Result");
			// 跳过本页中已加载过的条目
			int ignoreIndex = list.size() % 10;
			if (array != null) {
				// The empty-list check keeps an empty first page from showing the end-of-list
				// toast.
				if (!list.isEmpty() && ignoreIndex == array.length()) {
					MakeToast(getString(R.string.up_to_end));
				}
				for (int i = ignoreIndex; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					if (obj != null) {
						list.add(new Topic(obj));
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}
		// This runs for failed and stale replies too, so the pull indicator always stops.
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Navigateleft) {
			finish();
			return;
		}
		for (int i = 0; i < TAB_IDS.length; i++) {
			// Tapping the tab that is already selected does nothing.
			if (v.getId() == TAB_IDS[i] && i != mType) {
				selectType(i);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions include header views, so they are shifted to get an index into the data
		// list.
		int index = position - ((ListView) parent).getHeaderViewsCount();
		if (index < 0 || index >= mDataMap.get(mType).size()) {
			return;
		}
		Intent intent = new Intent(this, HotSpotDetailActivity.class);
		// The detail screen finds the topic by type and index in mDataMap, together with fromWhere
		// "my".
		intent.putExtra("type", mType);
		intent.putExtra("index", index);
		intent.putExtra("fromWhere", "my");
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 456：话题已删除
		if (resultCode == 456) {
			mAdapter.notifyDataSetChanged();
		}
	}

	class ListViewAdapter extends BaseAdapter {
		/**
		 * Created on first use and re-pointed at each row view with recycle.
		 */
		private MyQuery mItemQ;

		@Override
		public int getCount() {
			return mDataMap.get(mType).size();
		}

		@Override
		public Object getItem(int position) {
			return mDataMap.get(mType).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Topic data = mDataMap.get(mType).get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(UserHomePageActivity.this).inflate(
						R.layout.user_message_list_item, null);
			}
			if (mItemQ == null) {
				mItemQ = new MyQuery(UserHomePageActivity.this);
			}
			mItemQ.recycle(convertView);
			// An empty nickname falls back to the hidden account name.
			mItemQ.id(R.id.user_name).text(TextUtils.isEmpty(data.getNickName())
					? data.getUserHideAccount() : data.getNickName());
			mItemQ.id(R.id.publish_time).text(DateTimeTool.formatDate(data.getPublishTime()));
			mItemQ.id(R.id.content_text).text(data.getContent());
			return convertView;
		}
	}
}
