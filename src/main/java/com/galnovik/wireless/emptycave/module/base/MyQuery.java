/*
 * Subclass of AQuery's generic base that binds the self type to MyQuery, so chained calls return
 * this class and can use textColorId.
 */
package com.galnovik.wireless.emptycave.module.base;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AbstractAQuery;

/**
 * 本应用的 AQuery，另加 textColorId
 * <p>
 * find() 等由 AbstractAQuery.create(View) 通过 MyQuery(View) 构造新的查询，并带上原来的 Activity。
 */
public class MyQuery extends AbstractAQuery<MyQuery> {

	public MyQuery(Activity act) {
		super(act);
	}

	public MyQuery(View root) {
		super(root);
	}

	/**
	 * 用颜色资源设置当前视图的文字颜色；当前视图不是 TextView 时不做什么
	 */
	public MyQuery textColorId(int colorResId) {
		if (view instanceof TextView) {
			// The color resource is resolved through the current view's own context.
			textColor(view.getContext().getResources().getColor(colorResId));
		}
		return this;
	}
}
