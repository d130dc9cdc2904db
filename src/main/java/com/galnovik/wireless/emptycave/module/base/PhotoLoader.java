package com.galnovik.wireless.emptycave.module.base;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** Interim shell until issue 7 (Topics tab: lists, topic detail, comments, votes, new topic, pictures) writes this class. */
public class PhotoLoader {

	/** 当前显示的图片地址 */
	public static String currentPholintongl = "";
	/** 正在下载的图片地址 */
	public static List<String> inThreadUrl = new ArrayList<String>();

	public interface ImageCallback {
		void refresh(Bitmap bitmap);

		void refresh(String orgUrlString, int per);
	}

	public PhotoLoader(MyQuery query) {
		throw new UnsupportedOperationException("Topics tab: lists, topic detail, comments, votes, new topic, pictures");
	}

	public void loadImg(String url, ImageCallback callback) {
		throw new UnsupportedOperationException("Topics tab: lists, topic detail, comments, votes, new topic, pictures");
	}
}
