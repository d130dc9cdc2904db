package com.galnovik.wireless.emptycave.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Interim shell until issue 7 (Topics tab: lists, topic detail, comments, votes, new topic, pictures) writes this view. */
public class TouchImageView extends ImageView {

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
