package com.galnovik.wireless.emptycave.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** Interim shell until issue 6 (Scene spot detail: pictures, voice, comments and share) writes this view. */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_END
	}

	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public PullToRefreshBase(Context context) {
		super(context);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMode(Mode mode) {
		throw new UnsupportedOperationException("Scene spot detail: pictures, voice, comments and share");
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		throw new UnsupportedOperationException("Scene spot detail: pictures, voice, comments and share");
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		throw new UnsupportedOperationException("Scene spot detail: pictures, voice, comments and share");
	}

	public void onRefreshComplete() {
		throw new UnsupportedOperationException("Scene spot detail: pictures, voice, comments and share");
	}

	public T getRefreshableView() {
		throw new UnsupportedOperationException("Scene spot detail: pictures, voice, comments and share");
	}
}
