/*
 * Loads network images into views through AQuery bitmap callbacks, showing a placeholder until the
 * image arrives and the same resource if it fails. Each placeholder is decoded once per resource
 * id and kept in a map for reuse until recyleTempBitmap recycles them all.
 */
package com.galnovik.wireless.emptycave.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.SparseArray;

import com.androidquery.callback.BitmapAjaxCallback;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.module.base.MyQuery;

/**
 * 网络图片加载：图片到达前显示默认图片，失败时也显示默认图片
 */
public class ImageLoader {

	private MyQuery mQ;
	// 自己解码的默认图片，recyleTempBitmap 时回收
	private SparseArray<Bitmap> mTempBitmaps = new SparseArray<Bitmap>();

	public ImageLoader(MyQuery query) {
		mQ = query;
	}

	public void setImageView(MyQuery query, String url) {
		setImageView(query, url, R.drawable.default_pic);
	}

	public void setImageView(int viewId, String url, int defaultImageId) {
		setImageView(mQ.id(viewId), url, defaultImageId);
	}

	public void setImageView(MyQuery query, String url, int defaultImageId) {
		// An empty or null url skips the network and shows the placeholder resource directly.
		if (TextUtils.isEmpty(url)) {
			query.image(defaultImageId);
			return;
		}
		BitmapAjaxCallback cb = new BitmapAjaxCallback();
		// memCache and fileCache keep the downloaded image for later calls with the same url.
		cb.url(url).memCache(true).fileCache(true).fallback(defaultImageId)
				.preset(getDefaultBitmap(query, defaultImageId));
		query.image(cb);
	}

	private Bitmap getDefaultBitmap(MyQuery query, int resId) {
		Bitmap bm = mTempBitmaps.get(resId);
		// An entry that has already been recycled is decoded again rather than handed to a view.
		if (bm == null || bm.isRecycled()) {
			bm = BitmapFactory.decodeResource(query.getContext().getResources(), resId);
			mTempBitmaps.put(resId, bm);
		}
		return bm;
	}

	/**
	 * 回收自己解码的默认图片（网络图片由 AQuery 的缓存管理）
	 */
	public void recyleTempBitmap() {
		for (int i = 0; i < mTempBitmaps.size(); i++) {
			Bitmap bm = mTempBitmaps.valueAt(i);
			if (bm != null) {
				bm.recycle();
			}
		}
		mTempBitmaps.clear();
	}
}
