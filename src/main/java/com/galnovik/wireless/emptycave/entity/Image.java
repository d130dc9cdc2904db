/*
 * Plain mutable holder for one picture record: id, name, url and an integer rank, with no logic
 * and no defaults beyond null and 0.
 */
package com.galnovik.wireless.emptycave.entity;

/**
 * 景区、景点图片
 */
public class Image {
	private String mId;
	private String mName;
	private String mUrl;
	private int mRank;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public int getRank() {
		return mRank;
	}

	public void setRank(int rank) {
		mRank = rank;
	}
}
