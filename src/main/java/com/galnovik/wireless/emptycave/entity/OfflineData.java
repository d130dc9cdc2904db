/*
 * Plain mutable holder for one downloadable offline package; every field starts as null or 0 until
 * set, and nothing here validates or interprets the values.
 */
package com.galnovik.wireless.emptycave.entity;

/**
 * 离线数据包
 */
public class OfflineData {
	private String mId;
	private String mName;
	// 下载地址
	private String mAddres;
	/**
	 * The unit of the size is set by whoever fills it; this class only stores the number.
	 */
	private double mSize;
	private int mIsEnable;
	// 下载状态
	private int mState;
	/**
	 * Creation time is kept as the string it was given and is never parsed.
	 */
	private String mCreateTime;

	public String getmId() {
		return mId;
	}

	public void setmId(String id) {
		mId = id;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String name) {
		mName = name;
	}

	public String getmAddres() {
		return mAddres;
	}

	public void setmAddres(String addres) {
		mAddres = addres;
	}

	public double getmSize() {
		return mSize;
	}

	public void setmSize(double size) {
		mSize = size;
	}

	public int getIsEnable() {
		return mIsEnable;
	}

	public void setIsEnable(int isEnable) {
		mIsEnable = isEnable;
	}

	public int getmState() {
		return mState;
	}

	public void setmState(int state) {
		mState = state;
	}

	public String getmCreateTime() {
		return mCreateTime;
	}

	public void setmCreateTime(String createTime) {
		mCreateTime = createTime;
	}
}
