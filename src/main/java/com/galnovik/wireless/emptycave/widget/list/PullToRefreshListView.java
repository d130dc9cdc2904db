package com.galnovik.wireless.emptycave.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** Interim shell until issue 7 (Topics tab: lists, topic detail, comments, votes, new topic, pictures) writes this view. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
