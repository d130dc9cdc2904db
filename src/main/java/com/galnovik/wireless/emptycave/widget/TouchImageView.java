/*
 * Passes every touch to a pinch detector first, and to a gesture detector only when no pinch is in
 * progress. Its own Matrix and running scale mScale, kept between 1 and 4, track the zoom. A pinch
 * switches the view from fit-center to matrix mode. Scrolls pan only while zoomed, and horizontal
 * flings page through the hosting GalnovikPhotoActivity only when not zoomed.
 */
package com.galnovik.wireless.emptycave.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.galnovik.wireless.emptycave.module.base.GalnovikPhotoActivity;

/**
 * 看大图用的图片：两指缩放、放大后拖动；未放大时左右滑动翻页（activity 的 nextPage/prePage），
 * 单击调 activity 的 toggleElement。
 */
public class TouchImageView extends ImageView {
	private final Matrix mMatrix = new Matrix();
	private float mScale = 1f;
	private GestureDetector mGesture;
	private ScaleGestureDetector mScaleGesture;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.FIT_CENTER);
		mScaleGesture = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScaleBegin(ScaleGestureDetector detector) {
						if (getScaleType() != ScaleType.MATRIX) {
							// Copying the current image matrix first keeps the picture where
							// fit-center placed it, so it does not jump when the scale type
							// changes.
							mMatrix.set(getImageMatrix());
							setScaleType(ScaleType.MATRIX);
						}
						return true;
					}

					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// The clamp keeps mScale within 1 to 4. For example, at mScale 3 a factor
						// of 1.5 is cut to 4/3, giving exactly 4.
						float factor = Math.max(1f / mScale,
								Math.min(detector.getScaleFactor(), 4f / mScale));
						mScale *= factor;
						mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						setImageMatrix(mMatrix);
						return true;
					}
				});
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown is needed for the detector to report the scrolls,
				// flings and taps that follow.
				return true;
			}

			// The view's context must be a GalnovikPhotoActivity, or this cast throws.
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				((GalnovikPhotoActivity) getContext()).toggleElement();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// The 1.01 threshold absorbs float rounding after scaling back toward 1.
				if (mScale > 1.01f) {
					mMatrix.postTranslate(-dx, -dy);
					setImageMatrix(mMatrix);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (mScale <= 1.01f && Math.abs(vx) > Math.abs(vy)) {
					if (vx < 0) {
						((GalnovikPhotoActivity) getContext()).nextPage();
					} else {
						((GalnovikPhotoActivity) getContext()).prePage();
					}
				}
				return true;
			}
		});
	}

	/** 换图时回到不缩放的整图 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mScale = 1f;
		// Returning to fit-center makes the next pinch copy a fresh image matrix into mMatrix.
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleGesture.onTouchEvent(event);
		if (!mScaleGesture.isInProgress()) {
			mGesture.onTouchEvent(event);
		}
		return true;
	}
}
