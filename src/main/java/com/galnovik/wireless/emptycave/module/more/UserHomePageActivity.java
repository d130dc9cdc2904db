package com.galnovik.wireless.emptycave.module.more;

import android.os.Bundle;

import com.galnovik.wireless.emptycave.entity.Topic;
import com.galnovik.wireless.emptycave.module.base.BaseActivity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/** Interim shell until issue 8 (More tab: login, account, feedback, recommendations) writes this screen. */
public class UserHomePageActivity extends BaseActivity {

	/** 我的话题列表（按类型），话题详情页从这里读取和删除 */
	public static Map<Integer, LinkedList<Topic>> mDataMap = new HashMap<Integer, LinkedList<Topic>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		throw new UnsupportedOperationException("More tab: login, account, feedback, recommendations");
	}
}
