/*
 * Shows one scenic spot picked by the "index" extra from HandMapManager.spotList: an image pager
 * one third of the screen tall with dot indicators, an intro tab with audio, and a comments tab
 * with paged loading and posting. initView binds the views, and then initData fills the pager and
 * dots. Comment requests name getCommentList, upMoreCommentList and addCommentResult as callbacks,
 * and each one compares the returned url with the one it stored, to skip responses it did not ask
 * for. Sharing goes through OnekeyShare, with this activity as the result listener.
 */
package com.galnovik.wireless.emptycave.module.scene;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.androidquery.callback.AjaxStatus;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.UrlSource;
import com.galnovik.wireless.emptycave.entity.Comments;
import com.galnovik.wireless.emptycave.entity.Image;
import com.galnovik.wireless.emptycave.entity.SceneSpot;
import com.galnovik.wireless.emptycave.entity.UserInfo;
import com.galnovik.wireless.emptycave.module.base.BaseActivity;
import com.galnovik.wireless.emptycave.module.login.LoginActivity;
import com.galnovik.wireless.emptycave.module.main.HandMapManager;
import com.galnovik.wireless.emptycave.util.DateTimeTool;
import com.galnovik.wireless.emptycave.widget.CustomerScrollView;
import com.galnovik.wireless.emptycave.widget.PlayMusicView;
import com.galnovik.wireless.emptycave.widget.list.PullToRefreshBase;
import com.galnovik.wireless.emptycave.widget.list.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 景点详情页
 */
public class SceneSpotDetailActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, PlatformActionListener {

	/**
	 * This is either the spot from the shared list or, when the index is below zero, a blank
	 * SceneSpot, so later getters are called on an object in both cases.
	 */
	private SceneSpot mSceneSpot;

	private ViewPager mViewPager;
	private List<View> mViews;
	private LinearLayout mMainSpotContainer;
	private ImageView[] mDots;
	private PlayMusicView mMusicView;

	// 评论和简介
	private PullToRefreshScrollView mPullRefreshScrollView;
	private LinearLayout mCommentList;
	// 音频文本简介
	private LinearLayout mVoicePlay;
	private LinearLayout mSceneDetail;

	private TextView mSpotIntro;
	private TextView mSpotComment;
	private EditText editTextComment;
	/**
	 * Position of the dot currently shown as focused; it starts at 0 to match initDots, which
	 * focuses the first dot.
	 */
	private int mCurIndex;
	// 上下拉请求url
	private String getCommentUrl = "";
	private String upMoreUrl = "";

	private List<Comments> mDataList = new ArrayList<Comments>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_detail);
		// A missing extra gives -1, which falls back to an empty spot rather than indexing the
		// list.
		int index = getIntent().getIntExtra("index", -1);
		if (index >= 0)
			mSceneSpot = HandMapManager.spotList.get(index);
		else
			mSceneSpot = new SceneSpot();
		// initView must run first, because initData hands its pages to mViewPager and its dots to
		// mMainSpotContainer.
		initView();
		initData();
	}

	private void initView() {
		mViewPager = (ViewPager) mQ.id(R.id.main_viewpager).getView();
		mViewPager.setOnPageChangeListener(this);
		mMainSpotContainer = (LinearLayout) mQ.id(R.id.spot_container)
				.getView();
		mQ.id(R.id.scene_spot_comment).clicked(this);
		mQ.id(R.id.scene_spot_intro).clicked(this);

		mQ.id(R.id.Navigateleft).visibility(View.VISIBLE);
		mQ.id(R.id.Navigateleft).clicked(this);
		mQ.id(R.id.Navigateright).visibility(View.VISIBLE);
		mQ.id(R.id.Navigateright)
				.background(R.drawable.icon_share).text("");
		mQ.id(R.id.Navigateright).clicked(this);
		mQ.id(R.id.NavigateTitle).text(mSceneSpot.getName());

		mQ.id(R.id.spot_detail_message).text(mSceneSpot
				.getIntroduce());
		mQ.id(R.id.publish_comment_btn).clicked(this);
		mMusicView = (PlayMusicView) mQ.id(R.id.music_view).getView();
		// 设置viewpager高度
		RelativeLayout imageContainer = (RelativeLayout) mQ.id(
				R.id.spot_image_container).getView();
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// The pager area is the full display width and a third of its height, e.g. a 1080×1920
		// display gives 1080×640.
		imageContainer.setLayoutParams(new LinearLayout.LayoutParams(width,
				(int) (height * 1.0f / 3.0f)));
		mPullRefreshScrollView = (PullToRefreshScrollView) mQ.id(
				R.id.scene_refresh_scroll).getView();
		// Pulling stays off until the comments tab is opened, since the intro tab has nothing to
		// page.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		mCommentList = (LinearLayout) mQ.id(R.id.ll_scene_comment).getView();
		mVoicePlay = (LinearLayout) mQ.id(R.id.ll_voice_play).getView();
		mSceneDetail = (LinearLayout) mQ.id(R.id.ll_scene_spot).getView();

		mSpotIntro = mQ.id(R.id.scene_spot_intro).getTextView();
		mSpotComment = mQ.id(R.id.scene_spot_comment)
				.getTextView();
		editTextComment = (EditText) findViewById(R.id.publish_comment_edit_text);
	}

	private void initData() {
		mViews = new ArrayList<View>();
		List<Image> imageList = mSceneSpot.getImages();
		// With no images the method returns before setting an adapter, so no page is ever selected
		// and mDots stays null.
		if (imageList != null && imageList.size() > 0)
			for (int i = 0; i < imageList.size(); i++) {
				View view = getLayoutInflater().inflate(R.layout.demo_page_item,
						null);
				// recycle makes the next id lookup resolve inside the new page, so each image
				// loads into its own page's picture view.
				mQ.recycle(view);
				mImageLoader.setImageView(mQ.id(R.id.pictorial_item),
						imageList.get(i).getUrl());
				mViews.add(view);
			}
		else
			return;
		mViewPager.setAdapter(new ImagePagerAdapter(mViews));
		initDots();
	}

	private void initDots() {
		mDots = new ImageView[mViews.size()];
		for (int i = 0; i < mViews.size(); i++) {
			ImageView imageView = new ImageView(this);
			// Each dot is 12×12 pixels, with 5 pixels of margin on either side.
			ViewGroup.MarginLayoutParams magin = new ViewGroup.MarginLayoutParams(12, 12);
			magin.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(magin));

			mDots[i] = imageView;

			if (i == 0) {
				mDots[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				mDots[i].setBackgroundResource(R.drawable.page_indicator);
			}

			mMainSpotContainer.addView(mDots[i]);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Navigateleft:
			finish();
			break;
		case R.id.Navigateright:
			showShare(false, null);
			break;
		case R.id.publish_comment_btn:
			// Posting needs a logged-in user; otherwise the login screen opens and the typed text
			// stays in the box.
			if (getUserLoginState()) {
				String text = editTextComment.getText().toString();
				if (TextUtils.isEmpty(text)) {
					MakeToast(getString(R.string.comment_error));
					return;
				}
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("ReferenceId", mSceneSpot.getId());
				param.put("Details", text);
				param.put("CreateUserId", UserInfo.getInstance().getId());
				// The reply goes to addCommentResult, which only reports success or failure and
				// clears the box; the comment list is not reloaded.
				sendRequest(UrlSource.getCommentSceneUrl(), param,
						"addCommentResult");
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTextComment.getWindowToken(), 0); // 强制隐藏键盘
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.scene_spot_intro:
			mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
			mVoicePlay.setVisibility(View.VISIBLE);
			mSceneDetail.setVisibility(View.VISIBLE);
			mCommentList.setVisibility(View.GONE);
			mSpotIntro.setTextColor(getResources().getColor(
					R.color.user_tab_selected));
			mSpotComment.setTextColor(getResources().getColor(
					R.color.scene_tab_text_n));
			break;
		case R.id.scene_spot_comment:
			mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			mVoicePlay.setVisibility(View.GONE);
			mSceneDetail.setVisibility(View.GONE);
			mCommentList.setVisibility(View.VISIBLE);
			mSpotIntro.setTextColor(getResources().getColor(
					R.color.scene_tab_text_n));
			mSpotComment.setTextColor(getResources().getColor(
					R.color.user_tab_selected));
			// The first page (10 comments, page 1) is requested only while the list is empty, so
			// switching back to this tab keeps what was already loaded.
			if (mDataList.size() == 0) {
				// 默认加载第一页评论列表
				getCommentUrl = UrlSource.getSceneCommentList(
						mSceneSpot.getId(), 10, 1);
				sendRequest(getCommentUrl, null, "getCommentList");
			}

			// Each visit to this tab installs a fresh listener, replacing the previous one.
			mPullRefreshScrollView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<CustomerScrollView>() {

						@Override
						public void onRefresh(
								PullToRefreshBase<CustomerScrollView> refreshView) {
							// The next page is size / 10 + 1 with 10 per page, e.g. 15 loaded
							// comments ask for page 2 and 20 ask for page 3.
							upMoreUrl = UrlSource.getSceneCommentList(
									mSceneSpot.getId(), 10,
									mDataList.size() / 10 + 1);
							sendRequest(upMoreUrl, null, "upMoreCommentList");
						}

					});
			break;
		}
	}

	/**
	 * 初始化分享
	 * 
	 * @param silent
	 *            直接分享到平台不显示列表
	 * @param platformToShare
	 *            分享指定类型对象
	 */
	private void showShare(boolean silent, String platformToShare) {
		// The spot's name, introduction and coordinates fill the share content, and the outcome
		// comes back through onComplete, onCancel or onError on this activity.
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher,
				getString(R.string.app_name));
		oks.setTitle(mSceneSpot.getName());
		String text = String.format(getString(R.string.share_text),
				mSceneSpot.getName());
		oks.setText(text);
		oks.setVenueName(mSceneSpot.getName());
		oks.setVenueDescription(mSceneSpot.getIntroduce());
		oks.setLatitude(mSceneSpot.getLatitude());
		oks.setLongitude(mSceneSpot.getLongitude());
		oks.setSilent(silent);
		if (platformToShare != null) {
			oks.setPlatform(platformToShare);
		}
		oks.setCallback(this);
		oks.show(this);
	}

	public void getCommentList(String url, JSONObject result, AjaxStatus status) {
		if (url.equals(getCommentUrl)) {
			if (result != null) {
				JSONArray commentArray = result.optJSONArray("Result");
				// The shown list is cleared and rebuilt only when the first page has comments; an
				// empty page leaves whatever was already there.
				if (commentArray != null && commentArray.length() > 0) {
					// 先清除列表
					mDataList.clear();
					mCommentList.removeAllViews();
					// 添加评论数据
					for (int i = 0; i < commentArray.length(); i++) {
						JSONObject commentObj = commentArray.optJSONObject(i);
						if (commentObj != null) {
							Comments comment = new Comments(commentObj);
							mDataList.add(comment);
							// 添加评论
							fillCommentList(comment);
						}
					}

				}
			} else {
				MakeToast("网络不给力！");
			}
		}
	}

	public void upMoreCommentList(String url, JSONObject result,
			AjaxStatus status) {
		if (url.equals(upMoreUrl)) {
			if (result != null) {
				// 标记无有效数据序号
				int ignoreIndex = mDataList.size() % 10;
				JSONArray commentArray = result.optJSONArray("Result");
				// A page holding exactly as many entries as those already shown has nothing new,
				// e.g. 5 returned with ignoreIndex 5, or 0 returned after exactly 20 were loaded.
				if (commentArray != null && ignoreIndex == commentArray.length()) {
					// 提示已经到底
					MakeToast(getString(R.string.up_to_end));
				}
				if (commentArray != null && commentArray.length() > 0) {
					// 添加评论数据
					for (int i = 0; i < commentArray.length(); i++) {
						JSONObject commentObj = commentArray.optJSONObject(i);
						if (commentObj != null) {
							if (i >= ignoreIndex) {
								Comments comment = new Comments(commentObj);
								mDataList.add(comment);
								// 添加评论
								fillCommentList(comment);
							}
						}
					}
				}
			} else {
				MakeToast("网络不给力！");
			}
			// Ends the pull animation after both success and network failure, but only for the
			// matching url.
			mPullRefreshScrollView.onRefreshComplete();
		}
	}

	public void addCommentResult(String url, JSONObject result,
			AjaxStatus status) {
		if (result != null) {
			if (url.equals(UrlSource.getCommentSceneUrl())) {
				int code = result.optInt("Code");
				// A Code of 1 counts as success and empties the input box; any other value,
				// including a missing Code that optInt reads as 0, is reported as failure.
				if (code == 1) {
					MakeToast(getString(R.string.comment_success));
					editTextComment.setText("");
				} else {
					MakeToast(getString(R.string.comment_fail));
				}
			}
		} else {
			MakeToast("网络不给力！");
		}
	}

	private void fillCommentList(Comments comment) {
		View child = getLayoutInflater()
				.inflate(R.layout.scene_comment_item, null);
		// 以新建的评论项为查询根视图
		mQ.recycle(child);
		mQ.id(R.id.comment_text).text(comment.getDetails());
		// Gender 0 uses the woman placeholder; every other value uses the man placeholder.
		if (comment.getGender() == 0) {
			// 女像图
			mImageLoader.setImageView(mQ.id(R.id.user_pic),
					comment.getPortraitUrl(), R.drawable.woman);
		} else {
			mImageLoader.setImageView(mQ.id(R.id.user_pic),
					comment.getPortraitUrl(), R.drawable.man);
		}
		if (TextUtils.isEmpty(comment.getNickName())) {
			// Without a nickname, the row shows the account string the comment provides through
			// getUserHideAccount.
			mQ.id(R.id.user_name).text(comment.getUserHideAccount());
		} else {
			mQ.id(R.id.user_name).text(comment.getNickName());
		}
		mQ.id(R.id.publish_time).text(DateTimeTool
				.formatDate(comment.getCreateTime()));
		mCommentList.addView(child);
	}

	@Override
	public void AfterMusicOn() {
		// With at least one voice, the player is shown and given only the first one; otherwise the
		// bottom divider is reset to one pixel tall with no bottom margin.
		if (mSceneSpot.getVoices().size() > 0) {
			mMusicView.setVisibility(View.VISIBLE);
			mMusicView.setMusic(this, mSceneSpot.getVoices().get(0)
					.getVoiceAddress());
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 1);
			params.bottomMargin = 0;
			findViewById(R.id.spot_bottom_line).setLayoutParams(params);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// The range check guards the mDots lookups; the newly selected dot is focused before the
		// old one at mCurIndex is cleared.
		if (position >= 0 && position < mDots.length) {
			if (mCurIndex != position) {// 如果更换了视图，则切换圆点
				mDots[position]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				mDots[mCurIndex]
						.setBackgroundResource(R.drawable.page_indicator);

				mCurIndex = position;
			}
		}
	}

	/**
	 * Pages are pre-inflated views kept in a list, and each page's key object is the view itself,
	 * which is why isViewFromObject compares by identity and destroyItem removes the stored view.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		private List<View> mViews;

		public ImagePagerAdapter(List<View> v) {
			mViews = v;
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViews.get(position));
			return mViews.get(position);
		}

	}

	@Override
	protected void onDestroy() {
		// Releases the first voice, the only one AfterMusicOn hands to the player.
		if (mSceneSpot.getVoices().size() > 0) {
			mMusicView.release(mSceneSpot.getVoices().get(0).getVoiceAddress());
		}
		super.onDestroy();
	}

	/** 取消分享 */
	public void onCancel(Platform platform, int action) {
		MakeToast(getString(R.string.share_canceled));
	}

	/** 分享成功 */
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		MakeToast(getString(R.string.share_completed));
	}

	/** 异常信息 */
	public void onError(Platform platform, int action, Throwable t) {
		MakeToast(getString(R.string.share_failed));
	}
}
