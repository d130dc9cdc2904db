/*
 * Static state shared between route screens: the parsed route cache, which lasts as long as the
 * process, and two twelve-entry arrays giving each route position its display colour and letter
 * label.
 */
package com.galnovik.wireless.emptycave.module.route;

import com.galnovik.wireless.emptycave.entity.TouristRoute;

import java.util.ArrayList;

public class TouristRouteData {
	// 缓存旅游路线数据
	public static ArrayList<TouristRoute> cacheTouristRoutes = new ArrayList<TouristRoute>();
	public static String[] ColorItem = { "#F3BB35", "#FF8A8A", "#FF8E4A",
			"#62E33A", "#42B4F6", "#967EE6", "#F3BB35", "#FF8A8A", "#FF8E4A",
			"#62E33A", "#42B4F6", "#967EE6" };
	public static String[] NumberItem = { "• A线", "• B线", "• C线", "• D线",
			"• E线", "• F线", "• G线", "• H线", "• I线", "• J线", "• K线", "• L线" };
	public static int selectedIndex = -1;

}
