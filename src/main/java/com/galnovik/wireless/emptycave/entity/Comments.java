/*
 * Read-only view of one comment, whose values are copied out of a server JSON object once, at
 * construction.
 */
package com.galnovik.wireless.emptycave.entity;

import org.json.JSONObject;

/**
 * 评论（话题评论、景点评论），由服务器返回的 JSON 对象构造
 */
public class Comments {
	// 每个 getXxx() 读取 JSON 键 "Xxx"（去掉 get 后的名称），缺少时为 "" 或 0
	private String mDetails;
	private String mCreateTime;
	private String mNickName;
	private String mUserHideAccount;
	private String mPortraitUrl;
	private int mGender;

	/**
	 * optString and optInt never throw: a missing key gives "" and a missing or non-numeric Gender
	 * gives 0, so any non-null object builds a comment. A null obj throws NullPointerException on
	 * the first read.
	 */
	public Comments(JSONObject obj) {
		mDetails = obj.optString("Details");
		mCreateTime = obj.optString("CreateTime");
		mNickName = obj.optString("NickName");
		mUserHideAccount = obj.optString("UserHideAccount");
		mPortraitUrl = obj.optString("PortraitUrl");
		mGender = obj.optInt("Gender");
	}

	public String getDetails() {
		return mDetails;
	}

	public String getCreateTime() {
		return mCreateTime;
	}

	public String getNickName() {
		return mNickName;
	}

	public String getUserHideAccount() {
		return mUserHideAccount;
	}

	public String getPortraitUrl() {
		return mPortraitUrl;
	}

	public int getGender() {
		return mGender;
	}
}
