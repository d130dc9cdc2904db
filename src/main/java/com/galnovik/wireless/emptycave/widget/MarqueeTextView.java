/*
 * Makes a TextView scroll its single line without end by setting marquee ellipsizing with an
 * unlimited repeat count in every constructor.
 */
package com.galnovik.wireless.emptycave.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文本：单行、超长时滚动，且总是当作有焦点，不必点中也会滚动
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		// TextView runs its marquee only while the view is focused or selected, so always
		// reporting focus keeps it scrolling even when another view holds the real focus.
		return true;
	}
}
