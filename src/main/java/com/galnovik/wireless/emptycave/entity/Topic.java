/*
 * Captures one discussion topic from a server JSON object at construction; it offers no setters.
 * Scalar fields fall back quietly to empty or zero, and the commenter list is always non-null, so
 * callers can loop over it without a check. Strings and ints are taken out in the constructor,
 * while the commenter array is kept by reference, so later changes to it through the source object
 * stay visible here.
 */
package com.galnovik.wireless.emptycave.entity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题，由服务器返回的 JSON 对象构造
 */
public class Topic {
	// 每个 getXxx() 读取 JSON 键 "Xxx"（去掉 get 后的名称），缺少时为 ""、0 或空数组
	private String mId;
	private String mTitle;
	private String mContent;
	private String mPublishTime;
	private String mUserAccount;
	private String mUserHideAccount;
	private String mNickName;
	private int mUserGender;
	private String mUserPicUrl;
	private String mContentPicUrl;
	private String mContentPicUrlThumbnail;
	/**
	 * CommentCount and CommentPopulation are read separately and never checked against each other
	 * or against the array's length.
	 */
	private int mCommentCount;
	private int mCommentPopulation;
	// 参与评论的用户，每项含 Gender 和 PortraitUrl
	private JSONArray mCommentPicUrls;

	public Topic(JSONObject obj) {
		mId = obj.optString("Id");
		mTitle = obj.optString("Title");
		mContent = obj.optString("Content");
		mPublishTime = obj.optString("PublishTime");
		mUserAccount = obj.optString("UserAccount");
		mUserHideAccount = obj.optString("UserHideAccount");
		mNickName = obj.optString("NickName");
		mUserGender = obj.optInt("UserGender");
		mUserPicUrl = obj.optString("UserPicUrl");
		mContentPicUrl = obj.optString("ContentPicUrl");
		mContentPicUrlThumbnail = obj.optString("ContentPicUrlThumbnail");
		mCommentCount = obj.optInt("CommentCount");
		mCommentPopulation = obj.optInt("CommentPopulation");
		// optJSONArray returns null when the key is missing or holds a non-array value such as a
		// string or JSON null; the next step turns that into an empty array.
		mCommentPicUrls = obj.optJSONArray("CommentPicUrls");
		if (mCommentPicUrls == null) {
			mCommentPicUrls = new JSONArray();
		}
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getContent() {
		return mContent;
	}

	public String getPublishTime() {
		return mPublishTime;
	}

	public String getUserAccount() {
		return mUserAccount;
	}

	public String getUserHideAccount() {
		return mUserHideAccount;
	}

	public String getNickName() {
		return mNickName;
	}

	public int getUserGender() {
		return mUserGender;
	}

	public String getUserPicUrl() {
		return mUserPicUrl;
	}

	public String getContentPicUrl() {
		return mContentPicUrl;
	}

	public String getContentPicUrlThumbnail() {
		return mContentPicUrlThumbnail;
	}

	public int getCommentCount() {
		return mCommentCount;
	}

	public int getCommentPopulation() {
		return mCommentPopulation;
	}

	/**
	 * Returns the stored array itself; appending to it alters this topic.
	 */
	public JSONArray getCommentPicUrls() {
		return mCommentPicUrls;
	}
}
