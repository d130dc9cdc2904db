package com.galnovik.wireless.emptycave.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.galnovik.wireless.emptycave.module.base.BaseActivity;

/** Interim shell until issue 6 (Scene spot detail: pictures, voice, comments and share) writes this view. */
public class PlayMusicView extends LinearLayout {

	public PlayMusicView(Context context) {
		super(context);
	}

	public PlayMusicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMusic(BaseActivity activity, String url) {
		throw new UnsupportedOperationException("Scene spot detail: pictures, voice, comments and share");
	}

	public void release(String url) {
		throw new UnsupportedOperationException("Scene spot detail: pictures, voice, comments and share");
	}
}
