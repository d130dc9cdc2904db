/*
 * Drives the more page. It binds click handlers to rows found through the host activity's views,
 * opens other screens and shows the login state. The constructor looks up the views and also sends
 * the suggested-app request, whose reply the activity routes back to suggestedListApp by name, so
 * it must be built only while the more page is attached. refreshMorePage switches the header
 * between a login prompt and the user's name and portrait. The activity calls it on each visit and
 * on resume, and it also runs here after logout.
 */
package com.galnovik.wireless.emptycave.module.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.androidquery.callback.AjaxStatus;
import com.galnovik.wireless.emptycave.KApplication;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.UrlSource;
import com.galnovik.wireless.emptycave.entity.UserInfo;
import com.galnovik.wireless.emptycave.module.base.MyQuery;
import com.galnovik.wireless.emptycave.module.login.LoginActivity;
import com.galnovik.wireless.emptycave.module.more.AboutActivity;
import com.galnovik.wireless.emptycave.module.more.BoutiqueRecommendActivity;
import com.galnovik.wireless.emptycave.module.more.FeedBackActivity;
import com.galnovik.wireless.emptycave.module.more.OfflineDownloadActivity;
import com.galnovik.wireless.emptycave.module.more.PersonalActivity;
import com.galnovik.wireless.emptycave.module.more.UserHomePageActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreManager implements View.OnClickListener{
	
	
	private TextView userName,NavigateTitle;
	private ImageView userNameImg;
	private RelativeLayout nameRL,feedbackRLayout,aboutRLayout,personal,BoutiqueLayout,removeAccountLayout;
	private LinearLayout exitButtonLayout,suggestAppLayout;
	private Button exitButton;
	/**
	 * Built once with fixed arguments and kept so suggestedListApp can tell that a reply belongs
	 * to this request.
	 */
	private String SuggestedListAppUrl = UrlSource
			.getSuggestedListAppUrl(4, 1);
	
	private MainTabActivity activity;
	public MoreManager(MainTabActivity mainTabActivity) {
		activity = mainTabActivity;
		initView();
		activity.sendRequest(SuggestedListAppUrl, null, "suggestedListApp");
		
	}
	
	/**
	 * Every lookup goes through activity.findViewById, so it finds the more page's views only
	 * while that page is attached to the window.
	 */
	private void initView() {
		personal = (RelativeLayout)activity.
				findViewById(R.id.personal_data_Rlayout);
		personal.setOnClickListener(this);
		NavigateTitle = (TextView)activity.
				findViewById(R.id.NavigateTitle);
		NavigateTitle.setText(R.string.more);
		exitButtonLayout = (LinearLayout)activity
				.findViewById(R.id.login_out_layout);
		exitButton = (Button)activity.findViewById(R.id.login_out);
		exitButton.setOnClickListener(this);
		userName = (TextView)activity
				.findViewById(R.id.userName);
		userNameImg = (ImageView)activity
				.findViewById(R.id.userImg);
		nameRL = (RelativeLayout)activity.
				findViewById(R.id.nameRLayout);
		nameRL.setOnClickListener(this);
		feedbackRLayout = (RelativeLayout)activity.
				findViewById(R.id.feedbackRLayout);
		feedbackRLayout.setOnClickListener(this);
		aboutRLayout = (RelativeLayout)activity.
				findViewById(R.id.aboutRLayout);
		aboutRLayout.setOnClickListener(this);
		BoutiqueLayout = (RelativeLayout)activity.
				findViewById(R.id.Boutique_layout);
		BoutiqueLayout.setOnClickListener(this);
		suggestAppLayout = (LinearLayout)activity.
				findViewById(R.id.suggest_app_layout);
		// These two rows get listeners but no field, because only their clicks are handled.
		activity.findViewById(R.id.check_updatelayout).setOnClickListener(this);
		activity.findViewById(R.id.offline_download).setOnClickListener(this);
		removeAccountLayout = (RelativeLayout)activity.
				findViewById(R.id.removeAccountLayout);
		removeAccountLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nameRLayout:
			// Rows tied to the account send a logged-out user to the login screen instead of their
			// own screen.
			if (activity.getUserLoginState()) {
				activity.startActivity(new Intent(activity,
						UserHomePageActivity.class));
			} else {
				activity.startActivity(new Intent(activity,
						LoginActivity.class));
			}
			break;
		case R.id.personal_data_Rlayout:
			if (activity.getUserLoginState()) {
				activity.startActivity(new Intent(activity,
						PersonalActivity.class));
			} else {
				activity.startActivity(new Intent(activity,
						LoginActivity.class));
			}
			break;
		case R.id.offline_download:
			Intent intent = new Intent(
					activity,
					OfflineDownloadActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.check_updatelayout:
			// If the activity already reports the latest version, this only shows a toast;
			// otherwise it asks the activity to run the version check with a dialog.
			if (activity.isLatestVersion) {
				activity.MakeToast("已是最新版本");
			} else {
				activity.checkVersionWithDialog();
			}
			break;
		case R.id.feedbackRLayout:
			if (activity.getUserLoginState()) {
				activity.startActivity(new Intent(activity,
						FeedBackActivity.class));
			} else {
				activity.startActivity(new Intent(activity,
						LoginActivity.class));
			}
			break;
		case R.id.removeAccountLayout:
			// Removes the stored account from every ShareSDK platform that reports a valid login.
			// The success toast shows even if no platform was bound.
			Platform[] platforms = ShareSDK.getPlatformList(activity);
			for (Platform tempPlatform : platforms) {
				if (tempPlatform.isValid()) {
					tempPlatform.removeAccount();
				}
			}
			activity.MakeToast("解除绑定成功");
			break;
		case R.id.aboutRLayout:
			activity.startActivity(new Intent(activity,
					AboutActivity.class));
			break;
		case R.id.login_out:
			// Logout happens only after confirmation. Confirming clears the login flag in app
			// preferences and redraws the header at once; cancelling does nothing.
			new AlertDialog.Builder(activity).setTitle("注销")
					.setMessage("退出当前账号？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									/**
									 * 登录信息重置
									 */
									KApplication.s_preferences
											.setUserloginState(false);
									refreshMorePage();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;
		case R.id.Boutique_layout:
			activity.startActivity(
					new Intent(activity,
							BoutiqueRecommendActivity.class));
			break;

		default:
			break;
		}
		
	}
	
	public void refreshMorePage() {
		// When logged out, the header shows a prompt, loads the default portrait with an empty URL
		// and hides the logout button.
		if (!activity.getUserLoginState()) {
			userName.setText("请登录");
			activity.mImageLoader.setImageView(R.id.userImg, "", R.drawable.man);
			exitButtonLayout.setVisibility(View.GONE);
		} else {
			// An empty or null nickname falls back to a fixed label.
			if (TextUtils.isEmpty(UserInfo.getInstance()
					.getNickName())) {
				userName.setText("我");
			} else {
				userName.setText(UserInfo.getInstance()
						.getNickName());
			}
			// Gender 0 picks the female placeholder and any other value the male one; the
			// placeholder is passed together with the portrait URL.
			if (UserInfo.getInstance().getGender() == 0)/* 女 */{
				activity.mImageLoader.setImageView(R.id.userImg, UserInfo.getInstance().getPortraitUrl(), R.drawable.woman);
			} else/* 男 */{
				activity.mImageLoader.setImageView(R.id.userImg, UserInfo.getInstance().getPortraitUrl(), R.drawable.man);
			}
			exitButtonLayout.setVisibility(View.VISIBLE);
		}
	}
	
	// 获取 更多页 推荐app
	public void suggestedListApp(String url, final JSONObject result,
			AjaxStatus status) {
		// A null result is treated as a network failure and shows a toast. A reply for a different
		// URL is ignored.
		if (result != null) {
			if (url.equals(SuggestedListAppUrl)) {
				// 推荐APP
				try {
					// One MyQuery is reused for all icons: recycle points it at each new icon
					// view, so the id lookups below search only that view.
					MyQuery mQuery = new MyQuery(activity);
					JSONArray jsonArray = result.getJSONArray("Result");

					for (int i = 0; i < jsonArray.length(); i++) {
						// Entries that are not objects are skipped. optString returns an empty
						// string for a missing field, so an icon can still be added without a name
						// or URL.
						JSONObject obj = jsonArray.optJSONObject(i);
						if (obj != null) {
							final String name = obj.optString("Name");
							String iconUrl = obj
									.optString("IconImageUrl");
							final String downUrl = obj
									.optString("AndroidUrl");

							View view = View.inflate(activity,
									R.layout.icon_layout, null);
							mQuery.recycle(view);
							activity.mImageLoader.setImageView(
									mQuery.id(R.id.app_icon_image), iconUrl);
							mQuery.id(R.id.app_icon_name).text(name);

							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// The link is the server address, a double slash and the
									// AndroidUrl field joined together, opened with a VIEW intent.
									Intent intent = new Intent(
											"android.intent.action.VIEW",
											Uri.parse(UrlSource.getServer() + "//"
													+ downUrl));
									activity.startActivity(intent);

								}
							});
							// Each icon gets weight 1, so the icons split the container's space
							// equally.
							view.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT, 1));
							// Icons are appended to whatever the container already holds; nothing
							// here clears it first.
							suggestAppLayout.addView(view);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			activity.MakeToast("网络不给力！");
		}
	}
	 
	 
}
