/*
 * A plain ScrollView subclass that adds no behaviour and only forwards the three standard
 * constructors, giving layouts a distinct type to name.
 */
package com.galnovik.wireless.emptycave.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 下拉刷新（PullToRefreshScrollView）里可刷新的滚动视图
 */
public class CustomerScrollView extends ScrollView {

	public CustomerScrollView(Context context) {
		super(context);
	}

	public CustomerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
