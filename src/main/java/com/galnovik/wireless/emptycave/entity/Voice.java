/*
 * Holds one voice clip record whose file address lives in field 1 of its detail string, read
 * through DetailMessage on each call.
 */
package com.galnovik.wireless.emptycave.entity;

/**
 * 语音。详细信息为 "文件名 SEPARATOR 地址"
 */
public class Voice {
	private static final int URL = 1;

	private String mId;
	private String mUpdateTime;
	private String mDetailMessage;

	public Voice() {
	}

	public Voice(String id, String detailMessage) {
		mId = id;
		mDetailMessage = detailMessage;
	}

	/**
	 * 语音文件的地址：本地文件为 Const.APPPATH + 地址，网络上为服务器地址 + "/" + 地址；缺少时返回 ""
	 */
	public String getVoiceAddress() {
		// Returns the stored path as is, and callers join it with a local base or server host;
		// e.g. "a.mp3 SEPARATOR v/a.mp3" gives "v/a.mp3".
		return DetailMessage.field(mDetailMessage, URL);
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getUpdateTime() {
		return mUpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		mUpdateTime = updateTime;
	}

	public String getDetailMessage() {
		return mDetailMessage;
	}

	public void setDetailMessage(String detailMessage) {
		mDetailMessage = detailMessage;
	}
}
