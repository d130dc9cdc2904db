/*
 * Renders the passed content string as an HTML page under a plain-text title.
 */
package com.galnovik.wireless.emptycave.module.hotspot;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.module.base.BaseActivity;

/**
 * 攻略、问答的详情：标题和内容由列表页通过 extra "title"、"content" 传入
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		mQ.id(R.id.NavigateTitle).text(R.string.more_D);
		mQ.id(R.id.Navigateleft).visibility(View.VISIBLE).clicked(this);
		mQ.id(R.id.news_title).text(getIntent().getStringExtra("title"));
		((WebView) findViewById(R.id.wv_news_detail)).loadDataWithBaseURL(null,
				getIntent().getStringExtra("content"), "text/html", "utf-8", null);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered, so any click here closes the screen.
		finish();
	}
}
