/*
 * Mutable route record holding an ordered list of stops, with a helper that joins their names for
 * display. Id, price and remark can be set but not read back here.
 */
package com.galnovik.wireless.emptycave.entity;

import java.util.ArrayList;

/**
 * 旅游线路
 */
public class TouristRoute {
	private String mId;
	private String mName;
	private String mPrice;
	private String mRemark;
	private ArrayList<TouristRouteItem> mTouristRouteItems = new ArrayList<TouristRouteItem>();

	/**
	 * 线路经过的景点名称，按顺序以 " → " 连接
	 */
	public String getItemString() {
		// E.g. stops A, B, C give "A → B → C"; a single stop gives just its name, and an empty
		// list gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mTouristRouteItems.size(); i++) {
			if (i > 0) {
				sb.append(" → ");
			}
			// A stop whose name is null appends the text "null".
			sb.append(mTouristRouteItems.get(i).getName());
		}
		return sb.toString();
	}

	public void setId(String id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setPrice(String price) {
		mPrice = price;
	}

	public void setRemark(String remark) {
		mRemark = remark;
	}

	public ArrayList<TouristRouteItem> getTouristRouteItems() {
		return mTouristRouteItems;
	}

	public void setTouristRouteItems(ArrayList<TouristRouteItem> touristRouteItems) {
		mTouristRouteItems = touristRouteItems;
	}
}
