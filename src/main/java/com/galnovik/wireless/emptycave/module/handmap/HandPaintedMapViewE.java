/*
 * Custom view that shows one level image of a multi-level PNG map at a time, lets the user drag it
 * and zoom one level per step, and overlays the selected route. Its state is the image origin
 * mDiffX/mDiffY, the current level mZIndex and a temporary mScale; drags change the origin
 * directly, while programmatic moves and zooms animate through move() and swap the level bitmap
 * only when they end. The map is loaded from setMapRate or the first onDraw once the level files
 * exist, and each level is decoded from its file only when it becomes current.
 */
package com.galnovik.wireless.emptycave.module.handmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.galnovik.wireless.emptycave.consts.Const;
import com.galnovik.wireless.emptycave.entity.TouristRouteItem;
import com.galnovik.wireless.emptycave.module.main.HandMapManager;
import com.galnovik.wireless.emptycave.module.route.TouristRouteData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 手绘地图：显示地图包中当前级别的图片（第z级为 z.png，每级宽高减半），可拖动和放大缩小，
 * 并画出 TouristRouteData 中选中的线路。移动中向 setHandle 给的 handler 发 70001，停下后发 70008。
 */
public class HandPaintedMapViewE extends View {
	public static final int MSG_MOVING = 70001;
	public static final int MSG_SETTLED = 70008;
	// 移动动画的帧数和每帧间隔（毫秒）
	private static final int STEPS = 5;
	private static final int STEP_MS = 40;

	private Handler mHandler;
	private Bitmap mBitmap;
	private DisplayMetrics mDM;
	private Paint mRoutePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Runnable of the latest animation; it is kept so that a new move or a touch can cancel it or
	 * finish it.
	 */
	private Runnable mMoving;

	// 当前级别（0为最大的图）和地图包的级别数
	private int mZIndex = 0;
	private int mLevels = 0;
	// 当前级别图片的显示比例，只在放大缩小的动画中不为1
	private double mScale = 1.0;
	// 第0级图片上一个像素对应的米数
	private float mMapRate = 1.0f;
	// 图片左上角在视图中的位置
	private float mDiffX = 0;
	private float mDiffY = 0;
	private float mLastX;
	private float mLastY;
	private boolean mDragged = false;
	// 进行中的移动已走的帧数，STEPS 表示没有进行中的移动
	private int mStep = STEPS;

	public HandPaintedMapViewE(Context context) {
		super(context);
		mDM = getResources().getDisplayMetrics();
	}

	public HandPaintedMapViewE(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDM = getResources().getDisplayMetrics();
	}

	private static String levelPath(int z) {
		return Const.APPPATH + "/" + HandMapManager.MAP_PATH_NAME + z + ".png";
	}

	private static Bitmap decode(int z, BitmapFactory.Options options) {
		try (InputStream in = new FileInputStream(levelPath(z))) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			// A missing or unreadable file yields null, which onDraw treats as nothing to draw.
			return null;
		}
	}

	/**
	 * 地图包解压后才有图片：第一次找到时取宽度仍不小于屏幕的最小一级，居中显示，并通知 70008
	 */
	private void loadMap() {
		// Counts consecutive level files from 0; a gap stops the count, so any files after it are
		// ignored.
		while (new File(levelPath(mLevels)).exists()) {
			mLevels++;
		}
		// No files yet: mLevels stays 0, so the next setMapRate or onDraw tries again.
		if (mLevels == 0) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode reads level 0's size without allocating its pixels.
		options.inJustDecodeBounds = true;
		decode(0, options);
		// Picks the deepest level whose width is still at least the screen's: e.g. a 4000 px level
		// 0 with 4 levels on a 1080 px screen steps to level 1 (2000 ≥ 1080) and stops there,
		// because 1000 < 1080.
		while (mZIndex + 1 < mLevels
				&& (options.outWidth >> (mZIndex + 1)) >= mDM.widthPixels) {
			mZIndex++;
		}
		mBitmap = decode(mZIndex, null);
		// Centres the chosen level on the whole display, using the display metrics rather than the
		// view's own size.
		mDiffX = (mDM.widthPixels - getPicX()) / 2f;
		mDiffY = (mDM.heightPixels - getPicY()) / 2f;
		send(MSG_SETTLED);
	}

	private void send(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

	public void setHandle(Handler handler) {
		mHandler = handler;
	}

	/**
	 * 第0级图片每像素的米数；地图在此时加载
	 */
	public void setMapRate(float mapRate) {
		mMapRate = mapRate;
		if (mLevels == 0) {
			loadMap();
		}
	}

	/**
	 * 当前显示的每像素米数
	 */
	public float getMapRate() {
		// E.g. 0.5 m/px at level 2 and scale 1 gives 0.5 × 4 = 2; at the end of a zoom-in from
		// level 2 the scale is 2, giving 1, the same as level 1 at scale 1, so the value stays
		// continuous across the swap.
		return (float) (mMapRate * (1 << mZIndex) / mScale);
	}

	public double getMapScale() {
		return mScale;
	}

	public int getMapZIndex() {
		return mZIndex;
	}

	/**
	 * 把地图移到偏移 (diffX, diffY)
	 */
	public void setDiffY(float diffX, float diffY) {
		// Animates to the target instead of jumping, keeping the current scale and level; any move
		// already running is replaced.
		move(diffX, diffY, mScale, mZIndex);
	}

	public float getDiffX() {
		return mDiffX;
	}

	public float getDiffY() {
		return mDiffY;
	}

	public int getPicX() {
		return mBitmap == null ? 0 : (int) (mBitmap.getWidth() * mScale);
	}

	public int getPicY() {
		return mBitmap == null ? 0 : (int) (mBitmap.getHeight() * mScale);
	}

	public void ZoomInScale() {
		if (mZIndex > 0) {
			zoom(2, mZIndex - 1);
		}
	}

	public void ZoomOutScale() {
		if (mZIndex + 1 < mLevels) {
			zoom(0.5, mZIndex + 1);
		}
	}

	/**
	 * 以屏幕中心为不动点缩放到 scale 倍，结束时换成第 z 级的图片
	 */
	private void zoom(double scale, int z) {
		float cx = mDM.widthPixels / 2f;
		float cy = mDM.heightPixels / 2f;
		// Keeps the map point under the screen centre fixed: its distance from the centre, cx −
		// mDiffX, grows by scale/mScale; e.g. with cx 540 and mDiffX 40, a ×2 zoom-in gives 540 −
		// 500 × 2 = −460.
		move((float) (cx - (cx - mDiffX) * scale / mScale),
				(float) (cy - (cy - mDiffY) * scale / mScale), scale, z);
	}

	/**
	 * 分几帧移动和缩放到目标，期间发 70001，结束发 70008；新的移动接替未完成的移动
	 */
	private void move(final float toX, final float toY, final double toScale,
			final int toZ) {
		// Cancels the pending frame of any earlier move; the new move starts from wherever that
		// one had reached.
		removeCallbacks(mMoving);
		send(MSG_MOVING);
		final float fromX = mDiffX;
		final float fromY = mDiffY;
		final double fromScale = mScale;
		// An mStep below STEPS marks an animation in progress, which onTouchEvent checks.
		mStep = 0;
		mMoving = new Runnable() {
			@Override
			public void run() {
				mStep++;
				// t runs 0.2, 0.4 … 1.0, so the last frame lands exactly on the target values.
				float t = (float) mStep / STEPS;
				mDiffX = fromX + (toX - fromX) * t;
				mDiffY = fromY + (toY - fromY) * t;
				mScale = fromScale + (toScale - fromScale) * t;
				if (mStep < STEPS) {
					postDelayed(this, STEP_MS);
				} else {
					// The level changes only at the end: the old bitmap is recycled, the new level
					// is decoded, and the scale is reset to 1 so the new level is drawn at its own
					// size.
					if (toZ != mZIndex) {
						releaseBitmap();
						mZIndex = toZ;
						mScale = 1.0;
						mBitmap = decode(mZIndex, null);
					}
					send(MSG_SETTLED);
				}
				invalidate();
			}
		};
		postDelayed(mMoving, STEP_MS);
	}

	/**
	 * A recycled bitmap cannot be drawn, so the field is cleared too; onDraw then skips drawing
	 * and does not reload the image itself.
	 */
	public void releaseBitmap() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(mMoving);
			if (mStep < STEPS) {
				// 移动中按下：先把这次移动做到目标（并发 70008），再处理触摸
				mStep = STEPS - 1;
				mMoving.run();
			}
			mDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Offsets by the finger's movement since the previous event; mLastX/mLastY are updated
			// after every action below.
			mDiffX += event.getX() - mLastX;
			mDiffY += event.getY() - mLastY;
			mDragged = true;
			send(MSG_MOVING);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A plain tap moves nothing, so it sends no 70008.
			if (mDragged) {
				send(MSG_SETTLED);
			}
			break;
		default:
			break;
		}
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mLevels == 0) {
			loadMap();
		}
		if (mBitmap == null) {
			return;
		}
		canvas.save();
		// Translating first and then scaling scales the image about its own top-left corner, which
		// sits at (mDiffX, mDiffY).
		canvas.translate(mDiffX, mDiffY);
		canvas.scale((float) mScale, (float) mScale);
		canvas.drawBitmap(mBitmap, 0, 0, null);
		canvas.restore();
		// The route is drawn after restore, in unscaled view coordinates, so the line width and
		// dot size stay fixed while zooming.
		drawRoute(canvas);
	}

	/**
	 * 线路点是第0级图片上的像素位置，按当前级别和显示比例换算
	 */
	private void drawRoute(Canvas canvas) {
		int index = TouristRouteData.selectedIndex;
		if (index < 0 || index >= TouristRouteData.cacheTouristRoutes.size()) {
			return;
		}
		ArrayList<TouristRouteItem> items = TouristRouteData.cacheTouristRoutes
				.get(index).getTouristRouteItems();
		// Converts level-0 pixels to the screen: at level 1 and scale 1, k is 0.5, so point (800,
		// 600) with offsets 10 and 20 lands at (410, 320).
		double k = mScale / (1 << mZIndex);
		// The colour comes from ColorItem at the route's own index, so that array must have an
		// entry for every route.
		mRoutePaint.setColor(Color.parseColor(TouristRouteData.ColorItem[index]));
		mRoutePaint.setStrokeWidth(4 * mDM.density);
		float lastX = 0;
		float lastY = 0;
		for (int i = 0; i < items.size(); i++) {
			float x = (float) (items.get(i).getPixelCoordinateX() * k + mDiffX);
			float y = (float) (items.get(i).getPixelCoordinateY() * k + mDiffY);
			// Each point after the first is joined to the previous one, and every point gets a
			// dot.
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, mRoutePaint);
			}
			canvas.drawCircle(x, y, 6 * mDM.density, mRoutePaint);
			lastX = x;
			lastY = y;
		}
	}
}
