/*
 * Keeps the signed-in user's profile as a lazily created singleton backed by shared preferences.
 * The first getInstance call restores the fields from saved JSON, and fill both updates the fields
 * and saves the raw JSON, so the next launch sees the same values. KApplication.sharedPreferences
 * must be ready before the first getInstance call.
 */
package com.galnovik.wireless.emptycave.entity;

import com.galnovik.wireless.emptycave.KApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前登录的用户（单例），登录时填写各字段，并存入 KApplication.sharedPreferences，下次启动时读回
 */
public class UserInfo {
	private static final String KEY_USER = "userinfo";
	private static UserInfo sInstance = null;

	private String mId = "";
	private String mAccountNo = "";
	private String mNickName = "";
	private String mPortraitUrl = "";
	// 0 女，其他为男
	private int mGender;
	private String mEmail = "";
	private String mPhone = "";

	private UserInfo() {
	}

	public static synchronized UserInfo getInstance() {
		if (sInstance == null) {
			sInstance = new UserInfo();
			String saved = KApplication.sharedPreferences.getString(KEY_USER, null);
			if (saved != null) {
				// With no saved JSON, or unparseable JSON (which is only logged), the fields keep
				// "" and mGender keeps 0; a saved object without Gender instead yields 1 through
				// read().
				try {
					sInstance.read(new JSONObject(saved));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return sInstance;
	}

	/**
	 * 用服务器返回的用户（登录、修改资料的 Result）填写各字段
	 */
	public void fill(JSONObject user) {
		read(user);
		// commit() writes synchronously, so the calling thread waits for the disk write; the whole
		// object is stored, including keys this class never reads.
		KApplication.sharedPreferences.edit().putString(KEY_USER, user.toString()).commit();
	}

	private void read(JSONObject user) {
		mId = user.optString("Id");
		mAccountNo = user.optString("AccountNo");
		mNickName = user.optString("NickName");
		mPortraitUrl = user.optString("PortraitUrl");
		mGender = user.optInt("Gender", 1);
		mEmail = user.optString("Email");
		mPhone = user.optString("Phone");
	}

	public String getId() {
		return mId;
	}

	/**
	 * 提交内容时的创建人id，即当前用户的id
	 */
	public String getCreateUserId() {
		return mId;
	}

	public String getAccountNo() {
		return mAccountNo;
	}

	public String getNickName() {
		return mNickName;
	}

	public String getPortraitUrl() {
		return mPortraitUrl;
	}

	public int getGender() {
		return mGender;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getPhone() {
		return mPhone;
	}
}
