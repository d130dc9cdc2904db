/*
 * Wraps one private SharedPreferences file with typed getters and setters, each supplying its own
 * default when the key is missing. Every setter writes with commit, so it blocks the calling
 * thread until the value is on disk. The support and oppose topic lists are stored as
 * comma-terminated strings. Adding an id to one list removes it from the other in the same commit.
 */
package com.galnovik.wireless.emptycave.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnovik.wireless.emptycave.db.DBConst;

/**
 * 应用的偏好设置
 * <p>
 * 与 KApplication.sharedPreferences 同用 "appshare" 文件，自动播报与手绘地图页同用 "autovoice" 键。
 */
public class KPreferences {

	private static final String FILE_NAME = "appshare";

	/**
	 * These key strings are what is stored on disk, so renaming one leaves the value saved under
	 * the old name unread.
	 */
	private static final String KEY_USER_LOGIN_STATE = "user_login_state";
	private static final String KEY_AUTO_VOICE = "autovoice";
	private static final String KEY_OFFLINE_STATE = "offline_state";
	private static final String KEY_HAND_MAP_VERSION = "hand_map_version";
	private static final String KEY_APP_UPDATE_VERSION = "app_update_version";
	private static final String KEY_PRAISE_NUM = "shared_praise_num";
	private static final String KEY_PRAISE_STATE = "shared_praise_state";
	private static final String KEY_HEART_NUM = "shared_heart_num";
	private static final String KEY_HEART_STATE = "shared_heart_state";
	private static final String KEY_HOT_MAX_TIME = "shared_hot_max_time";
	private static final String KEY_HOT_OLD = "hot_old";
	private static final String KEY_NEWS_OLD = "news_old";
	private static final String KEY_ACT_OLD = "act_old";
	private static final String KEY_SUPPORT_TOPIC_IDS = "support_topic_ids";
	private static final String KEY_OPPOSE_TOPIC_IDS = "oppose_topic_ids";

	private SharedPreferences mPreferences;

	public KPreferences(Context context) {
		mPreferences = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
	}

	// ---------------------------- 登录状态 ----------------------------//
	public boolean getUserloginState() {
		return mPreferences.getBoolean(KEY_USER_LOGIN_STATE, false);
	}

	public void setUserloginState(boolean state) {
		mPreferences.edit().putBoolean(KEY_USER_LOGIN_STATE, state).commit();
	}

	// ---------------------------- 自动播报，默认打开 ----------------------------//
	public boolean getAutoVoice() {
		return mPreferences.getBoolean(KEY_AUTO_VOICE, true);
	}

	public void setAutoVoice(boolean autoVoice) {
		mPreferences.edit().putBoolean(KEY_AUTO_VOICE, autoVoice).commit();
	}

	// ---------------------------- 是否已提示过离线下载 ----------------------------//
	public boolean getOfflineState() {
		return mPreferences.getBoolean(KEY_OFFLINE_STATE, false);
	}

	public void setOfflineState(boolean state) {
		mPreferences.edit().putBoolean(KEY_OFFLINE_STATE, state).commit();
	}

	// ---------------------------- 版本号 ----------------------------//
	/** 已解压的手绘地图包版本，没有时为0 */
	public int gethandMapVersion() {
		return mPreferences.getInt(KEY_HAND_MAP_VERSION, 0);
	}

	public void setHandMapVersion(int version) {
		mPreferences.edit().putInt(KEY_HAND_MAP_VERSION, version).commit();
	}

	/** 已提示过升级的程序版本，没有时为0 */
	public int getAppUpdateVersion() {
		return mPreferences.getInt(KEY_APP_UPDATE_VERSION, 0);
	}

	public void setAppUpdateVersion(int version) {
		mPreferences.edit().putInt(KEY_APP_UPDATE_VERSION, version).commit();
	}

	// ---------------------------- 点赞、收藏 ----------------------------//
	public int getSHARED_PRAISE_NUM() {
		return mPreferences.getInt(KEY_PRAISE_NUM, 0);
	}

	public void setSHARED_PRAISE_NUM(int num) {
		mPreferences.edit().putInt(KEY_PRAISE_NUM, num).commit();
	}

	public boolean getSHARED_PRAISE_STATE() {
		return mPreferences.getBoolean(KEY_PRAISE_STATE, false);
	}

	public void setSHARED_PRAISE_STATE(boolean state) {
		mPreferences.edit().putBoolean(KEY_PRAISE_STATE, state).commit();
	}

	public int getSHARED_HEART_NUM() {
		return mPreferences.getInt(KEY_HEART_NUM, 0);
	}

	public void setSHARED_HEART_NUM(int num) {
		mPreferences.edit().putInt(KEY_HEART_NUM, num).commit();
	}

	public boolean getSHARED_HEART_STATE() {
		return mPreferences.getBoolean(KEY_HEART_STATE, false);
	}

	public void setSHARED_HEART_STATE(boolean state) {
		mPreferences.edit().putBoolean(KEY_HEART_STATE, state).commit();
	}

	// ---------------------------- 热点 ----------------------------//
	/** 最新热点的发布时间，没有时为默认时间 */
	public String getSHARED_HOT_MAX_TIME() {
		return mPreferences.getString(KEY_HOT_MAX_TIME, DBConst.DEFAULT_TIME);
	}

	public void setSHARED_HOT_MAX_TIME(String time) {
		mPreferences.edit().putString(KEY_HOT_MAX_TIME, time).commit();
	}

	/** 缓存的热点列表JSON，没有时为"" */
	public String getHotOld() {
		return mPreferences.getString(KEY_HOT_OLD, "");
	}

	public void setHotOld(String json) {
		mPreferences.edit().putString(KEY_HOT_OLD, json).commit();
	}

	/** 缓存的攻略列表JSON，没有时为"" */
	public String getNewsOld() {
		return mPreferences.getString(KEY_NEWS_OLD, "");
	}

	public void setNewsOld(String json) {
		mPreferences.edit().putString(KEY_NEWS_OLD, json).commit();
	}

	/** 缓存的问答列表JSON，没有时为"" */
	public String getActOld() {
		return mPreferences.getString(KEY_ACT_OLD, "");
	}

	public void setActOld(String json) {
		mPreferences.edit().putString(KEY_ACT_OLD, json).commit();
	}

	// ---------------------------- 支持、反对过的话题 ----------------------------//
	/** 支持过的话题id，以","结尾逐个相连，没有时为"" */
	public String getSupportTopicIds() {
		// A plain substring test would find 3 inside "35,", which is why without matches the whole
		// ",id," instead.
		return mPreferences.getString(KEY_SUPPORT_TOPIC_IDS, "");
	}

	/** 记下支持，并从反对过的话题中去掉（一个话题只算最后一票） */
	public void addSupportTopicId(String topicId) {
		// Both lists are read before the edit and written in one commit, so they change together.
		// An id already present is appended again; for example, "3,5," plus 3 gives "3,5,3,".
		mPreferences.edit()
				.putString(KEY_SUPPORT_TOPIC_IDS, getSupportTopicIds() + topicId + ",")
				.putString(KEY_OPPOSE_TOPIC_IDS, without(getOpposeTopicIds(), topicId))
				.commit();
	}

	/** 反对过的话题id，以","结尾逐个相连，没有时为"" */
	public String getOpposeTopicIds() {
		return mPreferences.getString(KEY_OPPOSE_TOPIC_IDS, "");
	}

	/** 记下反对，并从支持过的话题中去掉 */
	public void addOpposeTopicId(String topicId) {
		// Mirrors addSupportTopicId with the two lists swapped. For example, opposing 5 while
		// support holds "3,5," leaves support as "3,".
		mPreferences.edit()
				.putString(KEY_OPPOSE_TOPIC_IDS, getOpposeTopicIds() + topicId + ",")
				.putString(KEY_SUPPORT_TOPIC_IDS, without(getSupportTopicIds(), topicId))
				.commit();
	}

	/** 从以","结尾的id列表中去掉整个的 topicId */
	private static String without(String ids, String topicId) {
		// The prepended comma frames every id, including the first, with commas, and substring(1)
		// drops it again. For example, "3,35,5," without 5 becomes ",3,35,5," then ",3,35," then
		// "3,35,", so 35 stays. An empty list goes from "," back to "".
		return ("," + ids).replace("," + topicId + ",", ",").substring(1);
	}
}
