package com.galnovik.wireless.emptycave.widget.list;

import android.content.Context;
import android.util.AttributeSet;

import com.galnovik.wireless.emptycave.widget.CustomerScrollView;

/** Interim shell until issue 6 (Scene spot detail: pictures, voice, comments and share) writes this view. */
public class PullToRefreshScrollView extends PullToRefreshBase<CustomerScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
