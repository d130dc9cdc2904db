/*
 * Describes one scenic area, with most displayable fields stored in a single delimited detail
 * string and read out on demand. Each getter passes a fixed position to DetailMessage, so every
 * read splits the string again and never fails: missing text fields give "" and missing or
 * non-numeric coordinates give 0.0.
 */
package com.galnovik.wireless.emptycave.entity;

/**
 * 景区。详细信息以 " SEPARATOR " 连接，顺序为：名称、简介、经度、纬度、推荐季节、地址、开放时间、电话
 */
public class SceneArea {
	/**
	 * Positions must match the order in which the detail string was written; shifting one misreads
	 * every later field.
	 */
	private static final int NAME = 0;
	private static final int INTRODUCE = 1;
	private static final int LONGITUDE = 2;
	private static final int LATITUDE = 3;
	private static final int RECOMMEND_SEASON = 4;
	private static final int ADDRESS = 5;
	private static final int OPEN_TIME = 6;
	private static final int TEL = 7;

	private String mId;
	private String mImageIds;
	private int mIsEnable;
	private String mUpdateTime;
	private String mDetailMessage;

	public SceneArea() {
	}

	/**
	 * The other fields stay null or 0 until their setters are called.
	 */
	public SceneArea(String detailMessage) {
		mDetailMessage = detailMessage;
	}

	public String getName() {
		return DetailMessage.field(mDetailMessage, NAME);
	}

	public String getIntroduce() {
		return DetailMessage.field(mDetailMessage, INTRODUCE);
	}

	/**
	 * E.g. detail "A SEPARATOR B SEPARATOR 116.4 SEPARATOR 39.9" gives longitude 116.4 and
	 * latitude 39.9; with only two fields both are 0.0.
	 */
	public double getLongitude() {
		return DetailMessage.number(mDetailMessage, LONGITUDE);
	}

	public double getLatitude() {
		return DetailMessage.number(mDetailMessage, LATITUDE);
	}

	/**
	 * 推荐月份，以逗号分隔，如 "4,5,10"
	 */
	public String getRecommendSeason() {
		return DetailMessage.field(mDetailMessage, RECOMMEND_SEASON);
	}

	public String getAddress() {
		return DetailMessage.field(mDetailMessage, ADDRESS);
	}

	public String getOpenTime() {
		return DetailMessage.field(mDetailMessage, OPEN_TIME);
	}

	public String getTel() {
		return DetailMessage.field(mDetailMessage, TEL);
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getImageIds() {
		return mImageIds;
	}

	public void setImageIds(String imageIds) {
		mImageIds = imageIds;
	}

	public int getIsEnable() {
		return mIsEnable;
	}

	public void setIsEnable(int isEnable) {
		mIsEnable = isEnable;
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
