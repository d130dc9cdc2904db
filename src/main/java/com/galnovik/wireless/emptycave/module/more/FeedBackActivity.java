/*
 * Collects feedback text and a contact entry from two edit fields and posts them, with the current
 * user's id and a fixed AppInfoId, through the base activity's dialog request. The right
 * navigation button validates the fields and submits, and the left one closes the screen. The
 * reply is routed to responseFeekBack by the method name passed as a string in requestFeedBack, so
 * that string and the method name must stay equal. FeekBackUrl links the two sides by holding the
 * URL that was sent.
 */
package com.galnovik.wireless.emptycave.module.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.UrlSource;
import com.galnovik.wireless.emptycave.entity.UserInfo;
import com.galnovik.wireless.emptycave.module.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈模块
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	/** 反馈具体内容 **/
	private EditText feedbackDetails;
	/** 反馈联系方式 **/
	private EditText feedbackphone;

	/**
	 * Empty until the first submit; requestFeedBack sets it before sending so the callback's URL
	 * comparison can match.
	 */
	private String FeekBackUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		initView();
	}

	/**
	 * 对页面进行初始化
	 */
	private void initView() {
		// 设置页面标题
		mQ.id(R.id.NavigateTitle).text(R.string.back_title);
		// 添加左边的返回按钮点击事件
		mQ.id(R.id.Navigateleft).visibility(View.VISIBLE).clicked(this);
		// 添加右边的提交按钮
		mQ.id(R.id.Navigateright).background(R.drawable.post_save).visibility(View.VISIBLE).clicked(this);
		feedbackDetails = mQ.id(R.id.feedbackcontent).getEditText();
		feedbackphone = mQ.id(R.id.feedbackphone).getEditText();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 退出操作
		case R.id.Navigateleft:
			finish();
			break;
		// 用户点击提交按钮，提交反馈
		case R.id.Navigateright:
			// 获取反馈具体内容
			String backDetails = feedbackDetails.getText().toString();
			// Content is checked before the contact entry, so with both empty only the content
			// toast appears and nothing is sent.
			if (TextUtils.isEmpty(backDetails)) {
				MakeToast("请您填写反馈内容");
				return;
			}
			// 获取联系方式
			String backphone = feedbackphone.getText().toString();
			if (TextUtils.isEmpty(backphone)) {
				MakeToast("请您填写联系方式");
				return;
			}

			// 创建人
			UserInfo info = UserInfo.getInstance();
			String CreateUserId = info.getCreateUserId();
			requestFeedBack(backDetails, backphone, CreateUserId);

			break;

		}

	}

	/**
	 * 请求网络
	 * 
	 * @param backDetails
	 * @param backphone
	 * @param CreateUserId
	 */
	private void requestFeedBack(String backDetails, String backphone, String CreateUserId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Details", backDetails);
		params.put("ContactInfo", backphone);
		params.put("CreateUserId", CreateUserId);
		params.put("AppInfoId", 14);
		// The callback compares its url against this field with equals, so the URL actually sent
		// must produce an equal string.
		FeekBackUrl = UrlSource.getFeedBack();
		sendRequestWithDialog(UrlSource.getFeedBack(), params, "responseFeekBack");

	}

	/**
	 * 反馈返回方法响应
	 * 
	 * @param url
	 * @param result
	 * @param stat
	 */
	public void responseFeekBack(String url, JSONObject result, AjaxStatus stat) {

		if (url.equals(FeekBackUrl) && result != null) {
			try {
				// Code 0 shows the failure toast and 1 the success toast; any other code shows
				// nothing, and a missing or non-integer Code throws and is only printed.
				int resultCode = result.getInt("Code");
				switch (resultCode) {
				case 0:
					MakeToast(getString(R.string.back_fail));

					break;
				case 1:
					MakeToast(getString(R.string.back_success));
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			MakeToast("网络不给力！");
		}

	}

}
