/*
 * Puts a ListView into the pull-to-refresh frame and judges its edges with canScrollList.
 */
package com.galnovik.wireless.emptycave.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新/上拉加载的列表
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		// 列表头一项留给下拉提示的位置，数据从 position 1 起（HotFocusManager 按此减 1）
		View top = new View(context);
		top.setMinimumHeight(1);
		// The spacer is passed as not selectable, and setMinimumHeight gives it one pixel of
		// height even though it has no content.
		list.addHeaderView(top, null, false);
		return list;
	}

	@Override
	protected boolean isReadyForPull(int direction) {
		// canScrollList takes the same sign as isReadyForPull: -1 checks upward and 1 checks
		// downward.
		return !getRefreshableView().canScrollList(direction);
	}
}
