/*
 * Wraps a scrollable child between two hidden text labels in a vertical LinearLayout and turns an
 * overscroll drag into a refresh callback. onInterceptTouchEvent measures the drag from the last
 * ACTION_DOWN and asks isReadyForPull whether the child is at an edge. If it is, it records a
 * direction and takes the gesture. onTouchEvent then shows the header or footer label, and a
 * release past mThreshold sets mRefreshing and calls the listener. While mRefreshing is true every
 * touch is ignored, so the caller must call onRefreshComplete to hide the labels and allow the
 * next pull. Subclasses supply the child through createRefreshableView, which runs inside this
 * constructor.
 */
package com.galnovik.wireless.emptycave.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovik.wireless.emptycave.R;

/**
 * 下拉刷新/上拉加载的基类：可刷新视图在顶部（或底部）时继续拖动超过阈值，松手即回调监听
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean canPullStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Both directions are allowed unless setMode changes it; DISABLED makes both touch handlers
	 * return false at once.
	 */
	private Mode mMode = Mode.BOTH;
	private T mRefreshableView;
	private TextView mHeader;
	private TextView mFooter;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	/**
	 * Set when a release fires the listener and cleared only by onRefreshComplete; while true,
	 * pulls cannot start.
	 */
	private boolean mRefreshing;
	/**
	 * Stays false until the three built-in children are added, so addView sends those to this
	 * layout and every later child (for example from XML) into the refreshable view.
	 */
	private boolean mBuilt;
	// 正在拖动：1 从顶部下拉，-1 从底部上拉，0 未拖动
	private int mPullDirection;
	/**
	 * Y of the last ACTION_DOWN; both handlers measure the drag from it.
	 */
	private float mDownY;
	private final int mTouchSlop;
	private final int mThreshold;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels: on a density-2 screen mThreshold is 120, so a drag must exceed 120 px
		// before release triggers a refresh.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = createLabel(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mFooter = createLabel(context);
		addView(mHeader);
		// Height 0 with weight 1 lets the child take all the height the two labels leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter);
		mBuilt = true;
	}

	/** 布局文件里写在本控件内的子视图放进可刷新视图 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children added after construction go into the refreshable view, which must then be a
		// ViewGroup for the cast to hold.
		if (mBuilt)
			((ViewGroup) mRefreshableView).addView(child, index, params);
		else
			super.addView(child, index, params);
	}

	private TextView createLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setPadding(0, 20, 0, 20);
		// Labels start hidden; showLabel reveals one of them and onRefreshComplete hides both.
		label.setVisibility(View.GONE);
		return label;
	}

	/** 创建被包裹的可刷新视图 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新视图已到顶部（direction 为 -1）或底部（1），不能再往该方向滚动 */
	protected boolean isReadyForPull(int direction) {
		// With direction -1 this asks whether the child can still scroll up, so true means it sits
		// at its top edge.
		return !mRefreshableView.canScrollVertically(direction);
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/** 加载结束，收起头部/底部提示 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag only counts past the touch slop: with a slop of 16 px, dy 20 at the top in
			// PULL_FROM_START or BOTH sets direction 1, while dy 20 mid-content leaves it 0 and
			// the child keeps scrolling.
			float dy = ev.getY() - mDownY;
			if (dy > mTouchSlop && mMode.canPullStart()
					&& isReadyForPull(-1))
				mPullDirection = 1;
			else if (dy < -mTouchSlop && mMode.canPullEnd()
					&& isReadyForPull(1))
				mPullDirection = -1;
			break;
		}
		// Returning true steals the rest of the gesture from the child, so onTouchEvent receives
		// the following events.
		return mPullDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing)
			return false;
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullDirection = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Events can reach here without passing through interception, so the direction is
			// decided here too.
			if (mPullDirection == 0)
				onInterceptTouchEvent(ev);
			// State 1 ("release") once the distance passes mThreshold, otherwise 0; showLabel does
			// nothing while the direction is still 0.
			showLabel(Math.abs(dy) > mThreshold ? 1 : 0);
			return true;
		case MotionEvent.ACTION_UP:
			// Multiplying by the direction keeps only drags in the pulled direction: pulling up
			// with dy -150 gives -150 * -1 = 150, which passes a 120 threshold.
			if (mPullDirection != 0 && dy * mPullDirection > mThreshold) {
				showLabel(2);
				mRefreshing = true;
				callRefreshListener();
			} else {
				// A short release hides the labels and leaves mRefreshing false.
				onRefreshComplete();
			}
			mPullDirection = 0;
			return true;
		case MotionEvent.ACTION_CANCEL:
			onRefreshComplete();
			mPullDirection = 0;
			return true;
		}
		return false;
	}

	/** state：0 拖动中，1 可松手，2 加载中 */
	private void showLabel(int state) {
		if (mPullDirection == 0)
			return;
		// Direction 1 uses the header and the pull-down texts, -1 the footer and the pull-up
		// texts; state is the index into the three-element array.
		TextView label = mPullDirection > 0 ? mHeader : mFooter;
		int[] texts = mPullDirection > 0 ? new int[] {
				R.string.pull_to_refresh_pull_label,
				R.string.pull_to_refresh_release_label,
				R.string.pull_to_refresh_refreshing_label } : new int[] {
				R.string.pull_to_refresh_from_bottom_pull_label,
				R.string.pull_to_refresh_from_bottom_release_label,
				R.string.pull_to_refresh_from_bottom_refreshing_label };
		label.setText(texts[state]);
		label.setVisibility(View.VISIBLE);
	}

	private void callRefreshListener() {
		// The plain listener wins when both are set. OnRefreshListener2 is told which way was
		// pulled, which works because this runs before ACTION_UP resets mPullDirection.
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mPullDirection > 0)
				mOnRefreshListener2.onPullDownToRefresh(this);
			else
				mOnRefreshListener2.onPullUpToRefresh(this);
		}
	}
}
