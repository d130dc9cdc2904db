package com.galnovik.wireless.emptycave.entity;

/**
 * 景区。详细信息以 " SEPARATOR " 连接，顺序为：名称、简介、经度、纬度、推荐季节、地址、开放时间、电话
 */
public class SceneArea {
	private static final String SEPARATOR = " SEPARATOR ";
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

	public SceneArea(String detailMessage) {
		mDetailMessage = detailMessage;
	}

	/**
	 * 取详细信息中的第 index 项；空项保留位置（split 的 limit 为 -1），缺少时返回 ""
	 */
	private String getField(int index) {
		if (mDetailMessage == null) {
			return "";
		}
		String[] fields = mDetailMessage.split(SEPARATOR, -1);
		return index < fields.length ? fields[index] : "";
	}

	/**
	 * 空或不是数字时为 0
	 */
	private double getNumber(int index) {
		try {
			return Double.parseDouble(getField(index).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getName() {
		return getField(NAME);
	}

	public String getIntroduce() {
		return getField(INTRODUCE);
	}

	public double getLongitude() {
		return getNumber(LONGITUDE);
	}

	public double getLatitude() {
		return getNumber(LATITUDE);
	}

	/**
	 * 推荐月份，以逗号分隔，如 "4,5,10"
	 */
	public String getRecommendSeason() {
		return getField(RECOMMEND_SEASON);
	}

	public String getAddress() {
		return getField(ADDRESS);
	}

	public String getOpenTime() {
		return getField(OPEN_TIME);
	}

	public String getTel() {
		return getField(TEL);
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
