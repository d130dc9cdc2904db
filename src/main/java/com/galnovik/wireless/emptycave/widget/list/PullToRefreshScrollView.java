/*
 * Puts a CustomerScrollView into the pull-to-refresh frame and keeps the base class's
 * canScrollVertically check for its edges.
 */
package com.galnovik.wireless.emptycave.widget.list;

import android.content.Context;
import android.util.AttributeSet;

import com.galnovik.wireless.emptycave.widget.CustomerScrollView;

/**
 * 可下拉刷新/上拉加载的滚动视图
 */
public class PullToRefreshScrollView extends PullToRefreshBase<CustomerScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CustomerScrollView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs are not passed on, so layout attributes apply to the frame and not to the scroll
		// view.
		return new CustomerScrollView(context);
	}
}
