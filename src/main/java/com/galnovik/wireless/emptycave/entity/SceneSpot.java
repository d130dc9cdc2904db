/*
 * Describes one scenic spot: identity and counters in plain fields, displayable data in one
 * delimited detail string read by position through DetailMessage, plus lists of images and voices.
 * The lists start empty and non-null, and the getters hand back the live lists, so callers that
 * add to them change this spot. Pixel positions are read from the detail string on every call and
 * cut to int.
 */
package com.galnovik.wireless.emptycave.entity;

import java.util.ArrayList;

/**
 * 景点。详细信息以 " SEPARATOR " 连接，顺序为：所属景区名称、名称、简介、经度、纬度、像素X、像素Y
 */
public class SceneSpot {
	/**
	 * Index 0 holds the owning area's name and has no getter here, so the positions start at 1.
	 */
	private static final int NAME = 1;
	private static final int INTRODUCE = 2;
	private static final int LONGITUDE = 3;
	private static final int LATITUDE = 4;
	private static final int PIXEL_X = 5;
	private static final int PIXEL_Y = 6;

	private String mId;
	/**
	 * The area id is stored as given and is never compared with the area name inside the detail
	 * string.
	 */
	private String mSecneAreaId;
	private String mImageIds;
	private String mVoiceIds;
	private int mIsEnable;
	private String mUpdateTime;
	private String mDetailMessage;
	private int mCollectionTypeId;
	private int mCollectionCount;
	private int mRank;
	/**
	 * Starts non-null so getImages() works without a prior setImages; setImages can still replace
	 * it with any list, null included.
	 */
	private ArrayList<Image> mImages = new ArrayList<Image>();
	private ArrayList<Voice> mVoices = new ArrayList<Voice>();

	public SceneSpot() {
	}

	public SceneSpot(String detailMessage) {
		mDetailMessage = detailMessage;
	}

	public String getName() {
		return DetailMessage.field(mDetailMessage, NAME);
	}

	public String getIntroduce() {
		return DetailMessage.field(mDetailMessage, INTRODUCE);
	}

	public double getLongitude() {
		return DetailMessage.number(mDetailMessage, LONGITUDE);
	}

	public double getLatitude() {
		return DetailMessage.number(mDetailMessage, LATITUDE);
	}

	/**
	 * 在原始尺寸手绘图上的像素位置
	 */
	public int getPixelX() {
		// The cast truncates toward zero: "120.9" gives 120, "-3.7" gives -3, and a missing field
		// gives 0.
		return (int) DetailMessage.number(mDetailMessage, PIXEL_X);
	}

	public int getPixelY() {
		return (int) DetailMessage.number(mDetailMessage, PIXEL_Y);
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getSecneAreaId() {
		return mSecneAreaId;
	}

	public void setSecneAreaId(String secneAreaId) {
		mSecneAreaId = secneAreaId;
	}

	public String getImageIds() {
		return mImageIds;
	}

	public void setImageIds(String imageIds) {
		mImageIds = imageIds;
	}

	/**
	 * 语音id，以逗号分隔
	 */
	public String getVoiceIds() {
		return mVoiceIds;
	}

	public void setVoiceIds(String voiceIds) {
		mVoiceIds = voiceIds;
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

	public int getCollectionTypeId() {
		return mCollectionTypeId;
	}

	public void setCollectionTypeId(int collectionTypeId) {
		mCollectionTypeId = collectionTypeId;
	}

	public int getCollectionCount() {
		return mCollectionCount;
	}

	public void setCollectionCount(int collectionCount) {
		mCollectionCount = collectionCount;
	}

	public int getRank() {
		return mRank;
	}

	public void setRank(int rank) {
		mRank = rank;
	}

	public ArrayList<Image> getImages() {
		return mImages;
	}

	public void setImages(ArrayList<Image> images) {
		mImages = images;
	}

	public ArrayList<Voice> getVoices() {
		return mVoices;
	}

	public void setVoices(ArrayList<Voice> voices) {
		mVoices = voices;
	}
}
