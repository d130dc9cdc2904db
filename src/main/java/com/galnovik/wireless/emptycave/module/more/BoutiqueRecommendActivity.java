/*
 * Builds one vertical container with a pager of ad images at the top and one inflated row per
 * recommended app appended below it. Both requests are sent in onCreate. adResult fills mAdViews
 * and notifies the pager, and appResult adds rows to mContainer after the pager. Each ad image and
 * each download button opens the link from its reply through openUrl.
 */
package com.galnovik.wireless.emptycave.module.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.UrlSource;
import com.galnovik.wireless.emptycave.module.base.BaseActivity;
import com.galnovik.wireless.emptycave.module.base.MyQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 精品推荐：上方为广告推荐的图片，下面为推荐应用列表
 */
public class BoutiqueRecommendActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mContainer;
	private ViewPager mAdPager;
	/**
	 * The pager adapter reads this list directly, so every change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private List<View> mAdViews = new ArrayList<View>();
	/**
	 * Built once when the field is initialised, so appResult can compare the reply's URL against
	 * it.
	 */
	private String mAppUrl = UrlSource.getSuggestedListAppUrl(10, 1);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boutique_recommend);
		mQ.id(R.id.NavigateTitle).text("精品推荐");
		mQ.id(R.id.Navigateleft).visibility(View.VISIBLE).clicked(this);
		mContainer = (LinearLayout) findViewById(R.id.ll_suggest_container);
		// Inflating with attachToRoot false applies the container's layout params, and the addView
		// call below places the pager first.
		mAdPager = (ViewPager) getLayoutInflater().inflate(R.layout.boutique_recommend_header, mContainer, false);
		mContainer.addView(mAdPager);
		mAdPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mAdViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the view itself, because instantiateItem returns the view it
				// adds.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// instantiateItem adds the view and destroyItem removes it, so each image view is
				// in the container at most once.
				container.addView(mAdViews.get(position));
				return mAdViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		sendRequest(UrlSource.getSuggestedAppUrl(), null, "adResult");
		sendRequest(mAppUrl, null, "appResult");
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/** 点击后用浏览器打开应用的下载地址 */
	private View.OnClickListener openUrl(final String downUrl) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The browser link is the server address, then "//", then the path from the reply.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlSource.getServer()
						+ "//" + downUrl)));
			}
		};
	}

	// 广告推荐
	public void adResult(String url, JSONObject result, AjaxStatus status) {
		// A missing reply or a missing Result array is ignored without a toast, unlike the app
		// list.
		JSONArray array = result == null ? null : result.optJSONArray("Result");
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj != null) {
				ImageView image = new ImageView(this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mImageLoader.setImageView(new MyQuery(image), obj.optString("AdImageUrl"),
						R.drawable.default_pic);
				image.setOnClickListener(openUrl(obj.optString("AndroidUrl")));
				mAdViews.add(image);
			}
		}
		// ViewPager throws IllegalStateException if the adapter count changes without this call.
		mAdPager.getAdapter().notifyDataSetChanged();
	}

	// 推荐应用列表
	public void appResult(String url, JSONObject result, AjaxStatus status) {
		if (result == null) {
			MakeToast("网络不给力！");
			return;
		}
		JSONArray array = result.optJSONArray("Result");
		// Replies for any other URL are dropped.
		if (!url.equals(mAppUrl) || array == null) {
			return;
		}
		// One MyQuery is pointed at each newly inflated row with recycle before that row's ids are
		// looked up.
		MyQuery query = new MyQuery(this);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj != null) {
				View view = View.inflate(this, R.layout.app_recommend_item, null);
				query.recycle(view);
				mImageLoader.setImageView(query.id(R.id.appImage), obj.optString("IconImageUrl"),
						R.drawable.default_pic);
				query.id(R.id.appname).text(obj.optString("Name"));
				query.id(R.id.appdetail).text(obj.optString("Introduce"));
				query.id(R.id.appdownload).clicked(openUrl(obj.optString("AndroidUrl")));
				// Rows are appended in reply order after the pager.
				mContainer.addView(view);
			}
		}
	}
}
