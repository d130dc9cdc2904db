/*
 * Keeps the backend's content in memory. The constructor parses one JSON file and copies its
 * arrays into copy-on-write lists. Request handlers then read and append to those same lists, and
 * the accessors hand them out live rather than as copies. Lookups match the trimmed id against
 * each record's "Id" text. nextId returns the largest numeric Id plus one and skips ids that are
 * not numbers. Times are compared as fourteen digits with padding, so "12:05" becomes
 * "12050000000000".
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 服务器替身：后台的数据库。启动时从 data.json 读入内容，之后保存程序发来的一切
 * （采集数据、反馈、用户、话题、评论、投票）。各列表都是活的，测试可以直接查看。
 * 每条记录是一个 fastjson 的 JSONObject，键名与 data.json 相同。
 */
public class Store {

	// 程序版本 {VersionCode, VersionName, Url}
	private final JSONObject mAppVersion;
	// 手绘地图包 {Id, VersionCode, Url}
	private final List<JSONObject> mMapPacks = new CopyOnWriteArrayList<JSONObject>();
	// 景区（含 ImageUrls、ScenicSpots）
	private final List<JSONObject> mAreas = new CopyOnWriteArrayList<JSONObject>();
	// 语音（含 BroadcastPoints）
	private final List<JSONObject> mVoices = new CopyOnWriteArrayList<JSONObject>();
	// 线路（含 AreaId、LineItemList）
	private final List<JSONObject> mLines = new CopyOnWriteArrayList<JSONObject>();
	// 离线包 {Id, ResourceName, Url, Files, CreateTime, IsEnable}
	private final List<JSONObject> mOfflinePacks = new CopyOnWriteArrayList<JSONObject>();
	// 推荐应用
	private final List<JSONObject> mApps = new CopyOnWriteArrayList<JSONObject>();
	// 用户 {Id, UserName, Password, NickName, Gender, Email, Phone, PortraitUrl}
	private final List<JSONObject> mUsers = new CopyOnWriteArrayList<JSONObject>();
	// 话题 {Id, Type, Title, Content, CreateUserId, PublishTime, ContentPicUrl, IsEnable}
	private final List<JSONObject> mTopics = new CopyOnWriteArrayList<JSONObject>();
	// 话题评论 {Id, TopicId, CreateUserId, Details, CreateTime}
	private final List<JSONObject> mTopicComments = new CopyOnWriteArrayList<JSONObject>();
	// 景点评论 {Id, ReferenceId, CreateUserId, Details, CreateTime}
	private final List<JSONObject> mSpotComments = new CopyOnWriteArrayList<JSONObject>();
	// 支持/反对 {UserId, ReferenceId, IsAgree, AppInfoId, CreateTime}
	private final List<JSONObject> mVotes = new CopyOnWriteArrayList<JSONObject>();
	// 意见反馈 {Details, ContactInfo, CreateUserId, AppInfoId, CreateTime}
	private final List<JSONObject> mFeedback = new CopyOnWriteArrayList<JSONObject>();
	// 解密后的采集数据行 {type, time, arg1, arg4}（即程序 DataCollection 的字段）
	private final List<JSONObject> mCollected = new CopyOnWriteArrayList<JSONObject>();

	Store(Path dataFile) throws IOException {
		JSONObject data = JSON.parseObject(new String(Files.readAllBytes(dataFile),
				StandardCharsets.UTF_8));
		mAppVersion = data.getJSONObject("AppVersion");
		addAll(mMapPacks, data.getJSONArray("MapPacks"));
		addAll(mAreas, data.getJSONArray("Areas"));
		addAll(mVoices, data.getJSONArray("Voices"));
		addAll(mLines, data.getJSONArray("Lines"));
		addAll(mOfflinePacks, data.getJSONArray("OfflinePacks"));
		addAll(mApps, data.getJSONArray("SuggestedApps"));
		addAll(mUsers, data.getJSONArray("Users"));
		addAll(mTopics, data.getJSONArray("Topics"));
		addAll(mTopicComments, data.getJSONArray("TopicComments"));
		addAll(mSpotComments, data.getJSONArray("SpotComments"));
	}

	private static void addAll(List<JSONObject> list, JSONArray array) {
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				list.add(array.getJSONObject(i));
			}
		}
	}

	// ---------------------------- 测试可查看的内容 ----------------------------//

	public JSONObject appVersion() {
		return mAppVersion;
	}

	public List<JSONObject> mapPacks() {
		return mMapPacks;
	}

	public List<JSONObject> areas() {
		return mAreas;
	}

	public List<JSONObject> voices() {
		return mVoices;
	}

	public List<JSONObject> lines() {
		return mLines;
	}

	public List<JSONObject> offlinePacks() {
		return mOfflinePacks;
	}

	public List<JSONObject> apps() {
		return mApps;
	}

	public List<JSONObject> users() {
		return mUsers;
	}

	public List<JSONObject> topics() {
		return mTopics;
	}

	public List<JSONObject> topicComments() {
		return mTopicComments;
	}

	public List<JSONObject> spotComments() {
		return mSpotComments;
	}

	public List<JSONObject> votes() {
		return mVotes;
	}

	public List<JSONObject> feedback() {
		return mFeedback;
	}

	public List<JSONObject> collected() {
		return mCollected;
	}

	// ---------------------------- 查找 ----------------------------//

	public static JSONObject byId(List<JSONObject> list, String id) {
		if (id == null) {
			return null;
		}
		for (JSONObject o : list) {
			if (id.trim().equals(o.getString("Id"))) {
				return o;
			}
		}
		return null;
	}

	public JSONObject user(String id) {
		return byId(mUsers, id);
	}

	public JSONObject userByName(String name) {
		for (JSONObject u : mUsers) {
			if (u.getString("UserName").equalsIgnoreCase(name.trim())) {
				return u;
			}
		}
		return null;
	}

	public JSONObject topic(String id) {
		return byId(mTopics, id);
	}

	/** 各景区里的景点 */
	public List<JSONObject> spots() {
		List<JSONObject> spots = new ArrayList<JSONObject>();
		for (JSONObject area : mAreas) {
			JSONArray array = area.getJSONArray("ScenicSpots");
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					spots.add(array.getJSONObject(i));
				}
			}
		}
		return spots;
	}

	/** 列表里最大的数字 Id 加一 */
	public static String nextId(List<JSONObject> list) {
		long max = 0;
		for (JSONObject o : list) {
			try {
				max = Math.max(max, Long.parseLong(o.getString("Id")));
			} catch (NumberFormatException e) {
				// 非数字的 Id 不参与
			}
		}
		return String.valueOf(max + 1);
	}

	// ---------------------------- 时间 ----------------------------//

	/** 服务器的时间文本，如 "2014-05-01T08:30:00"：放进路径也安全 */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * 时间文本的14位数字 yyyyMMddHHmmss（去掉非数字字符，不足补0、多余截去），
	 * 可按字符串比较先后；没有数字时为 "00000000000000"
	 */
	public static String digits(String time) {
		String d = time == null ? "" : time.replaceAll("\\D", "");
		StringBuilder sb = new StringBuilder(d);
		while (sb.length() < 14) {
			sb.append('0');
		}
		return sb.substring(0, 14);
	}

	/** a 是否晚于 b（都按14位数字比较） */
	public static boolean after(String a, String b) {
		return digits(a).compareTo(digits(b)) > 0;
	}
}
