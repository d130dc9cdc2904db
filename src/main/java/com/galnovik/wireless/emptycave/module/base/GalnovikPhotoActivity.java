/*
 * Full-screen viewer that pages through the image URLs passed in the "list" extra. onCreate adds
 * one TouchImageView per URL to the ViewFlipper, each showing a placeholder, and keeps a parallel
 * mBitmap list whose slot stays null until that image loads; only the first image is requested at
 * start. nextPage and prePage move index with wrap-around, set PhotoLoader.currentPhotoUrl, and
 * call notifyShow to display or load the current image; recycleBitmap then frees every other
 * loaded bitmap. Download progress is stored per URL in mPerMap and shown only for the current
 * URL. The "single" extra hides the menu, disables paging and makes a tap close the screen.
 */
package com.galnovik.wireless.emptycave.module.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.util.Lg;
import com.galnovik.wireless.emptycave.widget.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class GalnovikPhotoActivity extends BaseActivity implements View.OnClickListener {
	protected Button m2CodeBtn;
	public ViewFlipper mView;
	public ArrayList<Bitmap> mBitmap;
	public Handler mHandler;
	public Bitmap defaultImage;
	/**
	 * Position of the shown image in mList and among the flipper's children; nextPage and prePage
	 * keep it in step with the flipper.
	 */
	public Integer index = 0;
	private RelativeLayout functionMenu;
	private Button mTitleBackBtn;
	private TextView mTitle;
	/**
	 * Latest progress text per URL: a percentage, or the loading text after a failed load.
	 */
	public HashMap<String, String> mPerMap = new HashMap<String, String>();
	private LinearLayout mPD;
	private TextView mCurrentIndex;
	public TextView mPerText;
	private PhotoLoader mPhotoLoader;

	private boolean singleModel = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.galnovik_photo);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		initView();
		mPhotoLoader = new PhotoLoader(mQ);
		// 自己解码一份默认图：onDestroy 回收它，不影响资源缓存里共用的那份
		defaultImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.black_image);
		mPD = (LinearLayout) findViewById(R.id.text_info_layout);
		mPerText = (TextView) mPD.findViewById(R.id.per);
		Intent intent = getIntent();

		Bundle bundle = intent.getExtras();
		mList = bundle.getStringArrayList("list");
		singleModel = bundle.getBoolean("single", false);
		if(singleModel){
			functionMenu.setVisibility(View.GONE);
		}
		
		mBitmap = new ArrayList<Bitmap>();
		// Child j of the flipper and mBitmap slot j both belong to mList entry j; every slot
		// starts with the placeholder and a null bitmap.
		for (int j = 0; j < mList.size(); j++) {

			TouchImageView viewArea = new TouchImageView(this);
			viewArea.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT,
					Gravity.CENTER));
			viewArea.setImageBitmap(defaultImage);
			mView.addView(viewArea);
			mBitmap.add(j, null);
			if (j == 0) {
				final String tempUrl;
				final int k = j;
				mPD.setVisibility(View.VISIBLE);
				mPerText.setText("加载中……");
				// Example: index 0 with five URLs shows 1/5.
				mCurrentIndex.setText(index + 1 + "/" + mList.size());
				PhotoLoader.currentPhotoUrl = mList.get(index);
				tempUrl = mList.get(j);
				mPhotoLoader.loadImg(mList.get(j),
						new PhotoLoader.ImageCallback() {

							@Override
							public void refresh(Bitmap bitmap) {
								mView.setInAnimation(new Animation() {
								});
								mView.setOutAnimation(new Animation() {
								});
								if (bitmap != null) {
									mBitmap.set(k, bitmap);
								} else {
									mPerMap.put(tempUrl, "加载中……");
								}
							
								notifyShow(k);
							}

							@Override
							public void refresh(String orgUrlString, int per) {
								mPerMap.put(orgUrlString, per + "%");
								// Progress is written to the screen only while the panel is
								// visible and this URL is still the current photo; other URLs
								// update only mPerMap.
								if (mPD.isShown()
										&& PhotoLoader.currentPhotoUrl
												.equals(orgUrlString)) {
									mPerText.setText(per + "%");
								}
							}
						});
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Recycles every loaded bitmap and the placeholder before the base class tears down.
		for (final Bitmap bm : mBitmap) {
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
		defaultImage.recycle();
		System.gc();
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back simply closes the viewer, bypassing the base class's exit prompt.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void notifyShow(int position) {
		
		// Ignores results for a position that is no longer current. A loaded slot is drawn into
		// the flipper's current child; an empty one starts a load, and a failure there shows the
		// failed text without trying again.
		if (index.intValue() == position) {
			if (mBitmap.get(index) != null) {
				mPD.setVisibility(View.GONE);
				((TouchImageView) mView.getCurrentView()).setImageBitmap(mBitmap
						.get(index));
			} else {
				mPerText.setText("加载中……");
				mPD.setVisibility(View.VISIBLE);
				final int k = position;
				final String tempUrl =mList.get(position);
				mPhotoLoader.loadImg(mList.get(position),
						new PhotoLoader.ImageCallback() {

							@Override
							public void refresh(Bitmap bitmap) {
								mView.setInAnimation(new Animation() {
								});
								mView.setOutAnimation(new Animation() {
								});
								if (bitmap != null) {
									mBitmap.set(k, bitmap);
									notifyShow(k);
								} else {
									mPerMap.put(tempUrl, "加载中……");		
									if(index.intValue() == k){
										mPD.setVisibility(View.VISIBLE);
										mPerText.setText("加载失败");
									}
								}
								
							}

							@Override
							public void refresh(String orgUrlString, int per) {
								mPerMap.put(orgUrlString, per + "%");
								if (mPD.isShown()
										&& PhotoLoader.currentPhotoUrl
												.equals(orgUrlString)) {
									mPerText.setText(per + "%");
								}
							}
						});

			}
		}
	}

	public ArrayList<String> mList;
	private TextView mCurrentFrom;

	private void initView() {
		mView = (ViewFlipper) findViewById(R.id.galnovik_pic_view);
		functionMenu = (RelativeLayout) findViewById(R.id.function_menu);
		mCurrentIndex = (TextView) findViewById(R.id.current_index);
	}

	public void recycleBitmap() {
		int current = index;
		// next and pre wrap around the list and are used only in the log. Example: three URLs with
		// index 0 give next 1 and pre 2.
		int next = current + 1 > mList.size() - 1 ? 0 : current + 1;
		int pre = current == 0 ? mList.size() - 1 : current - 1;
		for (int j = 0; j < mList.size(); j++) {
			if (j != current) {
				final Bitmap bm = mBitmap.get(j);
				if (bm != null) {
					((TouchImageView) mView.getChildAt(j))
							.setImageBitmap(defaultImage);
					mBitmap.set(j, null);
					if (bm != null && !bm.isRecycled()) {
						Lg.d("wc", "pre" + pre + "current" + current + "next"
								+ next + "recyle" + j);
						bm.recycle();
					}
				}
			}
		}
		System.gc();

	}

	public void nextPage() {
		if (!singleModel) {
			Lg.d("wc",
					"inThreadUrl.size():" + PhotoLoader.inThreadUrl.size());
			// Wraps from the last image to the first; prePage wraps the other way.
			if (index == mList.size() - 1) {
				index = 0;
			} else {
				index++;
			}
			PhotoLoader.currentPhotoUrl = mList.get(index);
			mCurrentIndex.setText(index + 1 + "/" + mList.size());
			mView.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in)); // 设置View 进入屏幕时候使用的动画
			mView.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out)); // 设置View 离开屏幕时候使用的动画
			mView.showNext();
			notifyShow(index);
			// Runs after notifyShow, so only the new current image stays in memory.
			recycleBitmap();
		}

	}

	public void prePage() {
		if (!singleModel) {
			if (index == 0) {
				index = mList.size() - 1;
			} else {
				index--;
			}
			PhotoLoader.currentPhotoUrl = mList.get(index);
			mCurrentIndex.setText(index + 1 + "/" + mList.size());
			mView.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in)); // 设置View 进入屏幕时候使用的动画
			mView.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out)); // 设置View 离开屏幕时候使用的动画
			mView.showPrevious();
			notifyShow(index);
			recycleBitmap();
		}
	

	}

	/**
	 * In single mode a tap closes the viewer; otherwise it shows or hides the function menu.
	 */
	public void toggleElement() {
		if(singleModel){
			finish();
		}
		else {
			if (functionMenu.isShown()) {
				functionMenu.setVisibility(View.GONE);
			} else {
				functionMenu.setVisibility(View.VISIBLE);
			}
		}
	
	}
}
