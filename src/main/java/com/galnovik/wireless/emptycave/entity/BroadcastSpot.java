/*
 * Plain holder for one voice-broadcast point, filled and read only through setters and getters,
 * with no logic of its own. The position is kept both as one combined coordinate string and as
 * separate float latitude and longitude, and nothing here keeps the two in step.
 */
package com.galnovik.wireless.emptycave.entity;

/**
 * 语音广播点：进入距离（和角度）范围内时播报对应语音
 */
public class BroadcastSpot {
	private String mId;
	/**
	 * Id of the voice this spot plays; it is stored as given and not checked against any voice
	 * here.
	 */
	private String mVoiceId;
	// 触发距离（米）
	private int mDistance;
	// 触发方向，-1 表示任意方向
	private int mAngle;
	// "经度 SEPARATOR 纬度"
	private String mCoodinate;
	private float mLat;
	private float mLon;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getVoiceId() {
		return mVoiceId;
	}

	public void setVoiceId(String voiceId) {
		mVoiceId = voiceId;
	}

	public int getDistance() {
		return mDistance;
	}

	public void setDistance(int distance) {
		mDistance = distance;
	}

	public int getAngle() {
		return mAngle;
	}

	public void setAngle(int angle) {
		mAngle = angle;
	}

	public String getCoodinate() {
		return mCoodinate;
	}

	public void setCoodinate(String coodinate) {
		mCoodinate = coodinate;
	}

	public float getLat() {
		return mLat;
	}

	public void setLat(float lat) {
		mLat = lat;
	}

	public float getLon() {
		return mLon;
	}

	public void setLon(float lon) {
		mLon = lon;
	}
}
