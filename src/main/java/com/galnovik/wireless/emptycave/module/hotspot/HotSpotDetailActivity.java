/*
 * Shows one topic picked from a shared in-memory list, pages in its comments, and lets the user
 * vote support or oppose, add a comment, or delete a topic they own. onCreate reads the topic from
 * a static map chosen by the intent's "fromWhere", "type" and "index", and initView renders it
 * into a list header. Comments arrive 10 per page into mDataList, which the adapter reads
 * directly. Each request names its callback method by string, and the comment callbacks drop any
 * reply whose URL no longer equals commentUrl. Vote state is stored in preferences and copied onto
 * two button sets, the header's and the pinned static_top_layout, which mHandler shows or hides as
 * the header reaches the top.
 */
package com.galnovik.wireless.emptycave.module.hotspot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.galnovik.wireless.emptycave.KApplication;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.UrlSource;
import com.galnovik.wireless.emptycave.entity.Comments;
import com.galnovik.wireless.emptycave.entity.Topic;
import com.galnovik.wireless.emptycave.entity.UserInfo;
import com.galnovik.wireless.emptycave.module.base.BaseActivity;
import com.galnovik.wireless.emptycave.module.base.GalnovikPhotoActivity;
import com.galnovik.wireless.emptycave.module.base.MyQuery;
import com.galnovik.wireless.emptycave.module.login.LoginActivity;
import com.galnovik.wireless.emptycave.module.main.HotFocusManager;
import com.galnovik.wireless.emptycave.module.more.UserHomePageActivity;
import com.galnovik.wireless.emptycave.util.DateTimeTool;
import com.galnovik.wireless.emptycave.util.onPositionTopListener;
import com.galnovik.wireless.emptycave.widget.list.PullToRefreshBase;
import com.galnovik.wireless.emptycave.widget.list.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements onPositionTopListener so CheckTop can report when the header target reaches the top.
 * Implements View.OnClickListener so one onClick handles both button sets and the navigation
 * button.
 */
public class HotSpotDetailActivity extends BaseActivity implements
		onPositionTopListener, View.OnClickListener {
	/**
	 * Holds the URL of the last comment request; initTopicComment and downMore ignore any reply
	 * for a different URL.
	 */
	private String commentUrl;
	private String postAgreeUrl;
	/**
	 * Shared by reference with ListViewAdapter, so changing it and calling notifyDataSetChanged is
	 * enough to refresh the rows.
	 */
	private LinkedList<Comments> mDataList = new LinkedList<Comments>();
	private ListView discussList;
	private int type;
	private int index;
	private Topic topic;
	private String fromWhere;
	private PullToRefreshListView mPullRefreshListView;
	private ListViewAdapter mAdapter;
	// “支持|反对”：当前状态（赞同1，反对0）
	private int IsAgree;

	/**
	 * Binds each comment to a reused row view, without a view holder. The row query is re-pointed
	 * at each row before fields are set.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private LinkedList<Comments> mDataList = null;
		private MyQuery mQuery;
		private Context mContext;

		public ListViewAdapter(Context context, LinkedList<Comments> datalist) {
			mContext = context;
			mDataList = datalist;
			this.mQuery = new MyQuery((Activity) context);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Comments data = mDataList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_hot_item, null);
			}
			// Rebinds the shared query to this row so the id lookups below find views inside the
			// reused convertView.
			mQuery.recycle(convertView);
			// Gender 0 gets the woman placeholder and every other value the man placeholder while
			// the portrait loads.
			if (data.getGender() == 0) {
				mImageLoader.setImageView(mQuery.id(R.id.hotlistUserImg),
						data.getPortraitUrl(), R.drawable.woman);// 显示网络图片
			} else {
				mImageLoader.setImageView(mQuery.id(R.id.hotlistUserImg),
						data.getPortraitUrl(), R.drawable.man);// 显示网络图片
			}
			// Shows the hidden account when the commenter has no nickname.
			if (TextUtils.isEmpty(data.getNickName())) {
				mQuery.id(R.id.hotlistUser)
						.text(data.getUserHideAccount());
			} else {
				mQuery.id(R.id.hotlistUser)
						.text(data.getNickName());
			}
			// Empty time and details are set to "" so a recycled row never keeps the previous
			// comment's text.
			if (TextUtils.isEmpty(data.getCreateTime())) {
				mQuery.id(R.id.hotlisttime).text("");
			} else
				mQuery.id(R.id.hotlisttime).text(
						DateTimeTool.formatDate(data.getCreateTime()));
			if (TextUtils.isEmpty(data.getDetails())) {
				mQuery.id(R.id.hotmood).text("");
			} else
				mQuery.id(R.id.hotmood).text(data.getDetails());

			return convertView;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_hot_details);
		// Missing extras default to type 0 and index 0.
		type = getIntent().getIntExtra("type", 0);
		index = getIntent().getIntExtra("index", 0);
		fromWhere = getIntent().getStringExtra("fromWhere");
		// topic is only set for "hotmain" or "my", and initView and the URL below dereference it,
		// so callers must pass one of these two values.
		if ("hotmain".equals(fromWhere)) {
			topic = HotFocusManager.mDataMap.get(type).get(index);
		} else if ("my".equals(fromWhere)) {
			topic = UserHomePageActivity.mDataMap.get(type).get(index);
		}
		initView();
		// Loads page 1 with 10 comments per page; the reply replaces the list in initTopicComment.
		commentUrl = UrlSource.getTopicCommentsUrl(topic.getId(), 10, 1);
		postAgreeUrl = UrlSource.postAgreeDisagreeTopicUrl();
		sendRequest(commentUrl, null, "initTopicComment");
	}

	private void initView() {
		mQ.id(R.id.NavigateTitle).text(R.string.more_D);
		mQ.id(R.id.Navigateleft).visibility(View.VISIBLE);
		mQ.id(R.id.Navigateleft).clicked(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.hotList);
		// Only pulling from the list end is enabled, and it loads the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page number comes from how many comments are held. With 23 held, 23
						// / 10 + 1 = 3, so page 3 is requested and downMore skips its first 23 %
						// 10 = 3 items, which are already shown.
						commentUrl = UrlSource.getTopicCommentsUrl(
								topic.getId(), 10, mDataList.size() / 10 + 1);
						sendRequest(commentUrl, null, "downMore");
					}

				});
		discussList = mPullRefreshListView.getRefreshableView();
		View v = LayoutInflater.from(this).inflate(R.layout.detail_header, null);
		// The header is added before setAdapter below, which some older ListView versions require.
		discussList.addHeaderView(v);
		//点击评论，跳转到评论页
		mQ.id(R.id.hot_comment).clicked(this);
		// The delete button stays hidden unless the topic's account equals the logged-in account.
		if (topic.getUserAccount().equals(
				UserInfo.getInstance().getAccountNo())){
			mQ.id(R.id.delete_post).visibility(View.VISIBLE);
			mQ.id(R.id.delete_post).clicked(this);
		}
		if (TextUtils.isEmpty(topic.getNickName())) {
			mQ.id(R.id.hotUser).text(topic.getUserHideAccount());
		} else {
			mQ.id(R.id.hotUser).text(topic.getNickName());
		}
		mQ.id(R.id.hotday).text(DateTimeTool.formatDate(topic.getPublishTime()));
		mQ.id(R.id.hotmood).text(topic.getContent());

		// “支持”
		mQ.id(R.id.hot_support).clicked(this);
		// “反对”
		mQ.id(R.id.hot_oppose).clicked(this);

		// The pinned bar holds a second copy of the comment, support and oppose buttons, wired to
		// the same onClick.
		mQ.find(R.id.static_top_layout).find(R.id.hot_comment).clicked(this);
		mQ.find(R.id.static_top_layout).find(R.id.hot_support).clicked(this);
		mQ.find(R.id.static_top_layout).find(R.id.hot_oppose).clicked(this);
		
		// The stored vote ids are matched whole in their ","-ended list. A topic already voted on
		// shows the active icon, and that button is disabled so the same vote can't be sent twice.
		if (("," + KApplication.s_preferences.getSupportTopicIds()).
				indexOf("," + topic.getId() + ",") != -1) {
			mQ.id(R.id.support_up).getImageView()
					.setImageResource(R.drawable.main_praise_y);
			mQ.id(R.id.hot_support).clickable(false);
			
			mQ.find(R.id.static_top_layout).find(R.id.support_up).getImageView()
			.setImageResource(R.drawable.main_praise_y);
			mQ.find(R.id.static_top_layout).find(R.id.hot_support).clickable(false);
		} else {
			mQ.id(R.id.support_up).getImageView()
					.setImageResource(R.drawable.main_praise_n);
			mQ.id(R.id.hot_support).clickable(true);
			
			mQ.find(R.id.static_top_layout).find(R.id.support_up).getImageView()
			.setImageResource(R.drawable.main_praise_n);
			mQ.find(R.id.static_top_layout).find(R.id.hot_support).clickable(true);
		}
		if (("," + KApplication.s_preferences.getOpposeTopicIds())
			.indexOf("," + topic.getId() + ",") != -1) {
			mQ.id(R.id.oppose_down).getImageView()
					.setImageResource(R.drawable.oppose_yellow);
			mQ.id(R.id.hot_oppose).clickable(false);

			mQ.find(R.id.static_top_layout).find(R.id.oppose_down).getImageView()
			.setImageResource(R.drawable.oppose_yellow);
			mQ.find(R.id.static_top_layout).find(R.id.hot_oppose).clickable(false);
		} else {
			mQ.id(R.id.oppose_down).getImageView()
					.setImageResource(R.drawable.hot_oppose);
			mQ.id(R.id.hot_oppose).clickable(true);
			
			mQ.find(R.id.static_top_layout).find(R.id.oppose_down).getImageView()
			.setImageResource(R.drawable.hot_oppose);
			mQ.find(R.id.static_top_layout).find(R.id.hot_oppose).clickable(true);
		}
		// Gender 0 gets the woman placeholder and any other value the man placeholder.
		if (topic.getUserGender() == 0) {
			mImageLoader.setImageView(mQ.id(R.id.hotUserImg),
					topic.getUserPicUrl(), R.drawable.woman);// 显示网络图片
		} else {
			mImageLoader.setImageView(mQ.id(R.id.hotUserImg),
					topic.getUserPicUrl(), R.drawable.man);// 显示网络图片
		}

		// The thumbnail is shown when present, and tapping it opens the full-size picture URL as a
		// single-item photo list.
		if (TextUtils.isEmpty(topic.getContentPicUrlThumbnail())) {
			mQ.id(R.id.hotContentImg).visibility(View.GONE);
		} else {
			mImageLoader.setImageView(mQ.id(R.id.hotContentImg),
					topic.getContentPicUrlThumbnail());// 显示网络图片
			mQ.id(R.id.hotContentImg).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ArrayList<String> list = new ArrayList<String>();
					list.add(topic.getContentPicUrl());
					startActivity(new Intent(HotSpotDetailActivity.this,
							GalnovikPhotoActivity.class).putExtra("list", list)
							.putExtra("single", true));

				}
			});
		}
		// Watches target_layout in the header against public_header_bottom and reports to this
		// activity. It is stopped in onDestroy.
		mCheckTop = new CheckTop(v.findViewById(R.id.target_layout),
				findViewById(R.id.public_header_bottom), this);
		mAdapter = new ListViewAdapter(this, mDataList);
		discussList.setAdapter(mAdapter);
	}

	private CheckTop mCheckTop;
	/**
	 * Message 2 shows the pinned bar and message 3 hides it, so onSelfIsTop and onSelfNotTop
	 * change visibility on the thread that built this Handler, the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				mQ.id(R.id.static_top_layout).visibility(View.VISIBLE);
				break;
			case 3:
				mQ.id(R.id.static_top_layout).visibility(View.GONE);
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		// Step 1 scales the icon from 0 to 2 times its size around its centre over 400 ms. Step 2,
		// started when step 1 ends, settles it from 2 back to 1 over 200 ms.
		ScaleAnimation animationStep1 = new ScaleAnimation(0,2.0f,0,2.0f,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
		ScaleAnimation animationStep2 = new ScaleAnimation(2.0f,1.0f,2.0f,1.0f,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);

		animationStep1.setDuration(400);
		animationStep2.setDuration(200);
		switch (v.getId()) {
		// Asks for confirmation first, and only Yes sends the disable request with the topic id.
		case R.id.delete_post:
			// 删除话题确认
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.topic_disable_confirm);
			builder.setPositiveButton(R.string.dialog_confirm_yes,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Map<String,Object> param = new HashMap<String, Object>();
							param.put("Id", topic.getId());
							sendRequestWithDialog(UrlSource.DisableTopicUrl(), param, "getDisableResult");
						}
					});
			builder.setNegativeButton(R.string.dialog_confirm_no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			Dialog dialog = builder.create();
			dialog.show();
			break;
		case R.id.hot_comment:
			// Logged-in users get the comment screen for a result, and onActivityResult may then
			// reload. Everyone else is sent to login.
			if (getUserLoginState()) {
				Intent intent = new Intent(HotSpotDetailActivity.this,
						CommentActivity.class);
				intent.putExtra("topicId", topic.getId());
				startActivityForResult(intent, 0);
			} else {
				startActivity(new Intent(HotSpotDetailActivity.this,
						LoginActivity.class));
			}
			
			break;

		case R.id.hot_support:
			if (getUserLoginState()) {
				// One listener starts step 2 on both the header and pinned support icons when step
				// 1 ends.
				animationStep1.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						mQ.id(R.id.support_up).getImageView().startAnimation(animationStep2);
						mQ.find(R.id.static_top_layout).find(R.id.support_up).getImageView().startAnimation(animationStep2);
					}
				});
				mQ.id(R.id.support_up).getImageView().startAnimation(animationStep1);
				mQ.id(R.id.support_up).getImageView()
				.setImageResource(R.drawable.main_praise_y);
				
				mQ.find(R.id.static_top_layout).find(R.id.support_up).getImageView().startAnimation(animationStep1);
				mQ.find(R.id.static_top_layout).find(R.id.support_up).getImageView()
						.setImageResource(R.drawable.main_praise_y);
				// Set before requestIsAgree, which branches on it to pick the vote value and
				// callback.
				IsAgree = 1;
				requestIsAgree();

				// Supporting clears the oppose icon on both button sets.
				mQ.id(R.id.oppose_down).getImageView()
						.setImageResource(R.drawable.hot_oppose);
				mQ.find(R.id.static_top_layout).find(R.id.oppose_down).getImageView()
				.setImageResource(R.drawable.hot_oppose);
			} else {
				startActivity(new Intent(HotSpotDetailActivity.this,
						LoginActivity.class));
			}
			break;

		case R.id.hot_oppose:
			if (getUserLoginState()) {
				animationStep1.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						mQ.id(R.id.oppose_down).getImageView().startAnimation(animationStep2);
						mQ.find(R.id.static_top_layout).find(R.id.oppose_down).getImageView().startAnimation(animationStep2);
					}
				});
				mQ.id(R.id.oppose_down).getImageView().startAnimation(animationStep1);
				mQ.id(R.id.oppose_down).getImageView()
					.setImageResource(R.drawable.oppose_yellow);
				
				mQ.find(R.id.static_top_layout).find(R.id.oppose_down).getImageView().startAnimation(animationStep1);
				mQ.find(R.id.static_top_layout).find(R.id.oppose_down).getImageView()
				.setImageResource(R.drawable.oppose_yellow);
				// 0 selects the oppose branch in requestIsAgree.
				IsAgree = 0;
				requestIsAgree();
				// Opposing clears the support icon on both button sets.
				mQ.id(R.id.support_up).getImageView()
						.setImageResource(R.drawable.main_praise_n);
				mQ.find(R.id.static_top_layout).find(R.id.support_up).getImageView()
				.setImageResource(R.drawable.main_praise_n);
			} else {
				startActivity(new Intent(HotSpotDetailActivity.this,
						LoginActivity.class));
			}
			break;
		case R.id.Navigateleft:
			finish();
			break;
		}
	}

	/**
	 * Checks the URL so only a disable reply is acted on. A null result means the request failed
	 * and a network toast is shown.
	 */
	public void getDisableResult(String url, JSONObject result, AjaxStatus status) {
		if(result != null){
			if(url.equals(UrlSource.DisableTopicUrl())){
				// Code 1 means success. The topic is removed from the list it came from by type
				// and index, and result code 456 is returned before closing.
				if (result.optInt("Code") == 1) {
					MakeToast(getString(R.string.topic_disable_success));
					if("hotmain".equals(fromWhere)){
						HotFocusManager.mDataMap.get(type).remove(index);
					} else if ("my".equals(fromWhere)) {
						// For topics opened from "my", removal is done only when type is 0.
						if(type == 0){
							UserHomePageActivity.mDataMap.get(type).remove(index);
						}
					}
					setResult(456);
					finish();
				} else {
					MakeToast(getString(R.string.topic_disable_fail));
				}
			}
		}else
			MakeToast("网络不给力！");
	}

	/**
	 * Sends the vote and records the topic id in preferences right away, without waiting for the
	 * reply. The id is then found in initView's check on the next visit. The chosen button is
	 * disabled and the other enabled on both sets, so switching votes is still possible.
	 */
	private void requestIsAgree() {
		if (IsAgree == 1) {

			Map<String, Object> params = new HashMap<String, Object>();
			// Sent as given in every vote request.
			params.put("AppInfoId", 14);
			params.put("UserId", UserInfo.getInstance().getId());
			params.put("ReferenceId", topic.getId());
			params.put("IsAgree", 1);
			sendRequest(postAgreeUrl, params, "responseAgreeY");
			KApplication.s_preferences.addSupportTopicId(topic.getId());
			mQ.id(R.id.hot_oppose).clickable(true);
			mQ.id(R.id.hot_support).clickable(false);
			mQ.find(R.id.static_top_layout).find(R.id.hot_oppose).clickable(true);
			mQ.find(R.id.static_top_layout).find(R.id.hot_support).clickable(false);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AppInfoId", 14);
			params.put("UserId", UserInfo.getInstance().getId());
			params.put("ReferenceId", topic.getId());
			params.put("IsAgree", 0);
			sendRequest(postAgreeUrl, params, "responseAgreeN");
			KApplication.s_preferences.addOpposeTopicId(topic.getId());
			mQ.id(R.id.hot_oppose).clickable(false);
			mQ.id(R.id.hot_support).clickable(true);
			mQ.find(R.id.static_top_layout).find(R.id.hot_oppose).clickable(false);
			mQ.find(R.id.static_top_layout).find(R.id.hot_support).clickable(true);
		}
		
	}

	public void initTopicComment(String url, JSONObject result, AjaxStatus stat) {
		// A reply for an old commentUrl is skipped, for example a first-page load that returns
		// after a pull has changed the URL. Clearing first makes this a full replacement.
		if (result != null && url.equals(commentUrl)) {
			mDataList.clear();
			JSONArray array = result.optJSONArray("Result");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					// Entries that are not JSON objects are skipped.
					if (obj != null) {
						Comments comment = new Comments(obj);
						mDataList.add(comment);
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}

	}
	public void downMore(String url, JSONObject result, AjaxStatus status) {
		if (result != null) {
			if (url.equals(commentUrl)) {
				JSONArray array = result.optJSONArray("Result");
				// Counts the items already held from the partly loaded last page. If the reply
				// holds exactly that many, nothing new arrived, and the end-of-list toast is
				// shown.
				int ignoreIndex = mDataList.size() % 10;
				if (array != null) {
					if ((array != null) && (ignoreIndex == array.length())) {
						MakeToast(getString(R.string.up_to_end));
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						// Entries before ignoreIndex are already in the list, so only later ones
						// are added.
						if (obj != null && i >= ignoreIndex) {
							Comments comment = new Comments(obj);
							mDataList.add(comment);
						}
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		} else
			MakeToast("网络不给力！");
		// Called on success and failure alike, so the pull indicator always stops.
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onSelfIsTop() {
		mHandler.sendEmptyMessage(2);
	}

	@Override
	public void onSelfNotTop() {
		mHandler.sendEmptyMessage(3);
	}

	@Override
	protected void onDestroy() {
		// Stops the position watcher before teardown so it does not call back into a destroyed
		// activity.
		mCheckTop.stop();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Result 458 comes back from the comment screen. With fewer than 10 comments held, the
		// whole first page is fetched again and replaces the list. With 10 or more, nothing is
		// reloaded here.
		case 458:
			if(mDataList.size()<10){
				commentUrl = UrlSource.getTopicCommentsUrl(
						topic.getId(), 10, 1);
				sendRequest(commentUrl, null, "initTopicComment");
			}
			break;
		default:
			break;
		}
	}
}
