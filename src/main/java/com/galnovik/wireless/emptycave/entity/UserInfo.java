package com.galnovik.wireless.emptycave.entity;

/**
 * 当前登录的用户（单例），登录时填写各字段
 */
public class UserInfo {
	private static UserInfo sInstance = null;

	private String mId = "";
	private String mAccountNo = "";
	private String mNickName = "";
	private String mPortraitUrl = "";
	// 0 女，其他为男
	private int mGender;

	private UserInfo() {
	}

	public static synchronized UserInfo getInstance() {
		if (sInstance == null) {
			sInstance = new UserInfo();
		}
		return sInstance;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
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

	public void setAccountNo(String accountNo) {
		mAccountNo = accountNo;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String nickName) {
		mNickName = nickName;
	}

	public String getPortraitUrl() {
		return mPortraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		mPortraitUrl = portraitUrl;
	}

	public int getGender() {
		return mGender;
	}

	public void setGender(int gender) {
		mGender = gender;
	}
}
