/*
 * Answers the topic and comment paths and returns null for any other path, so that StubServer can
 * try the next source. enabledTopics keeps topics whose IsEnable is 1 and sorts them with the
 * newest PublishTime first, breaking ties by the larger numeric Id. Lists then filter that by
 * type, author, commenter or the user's last vote, page it through StubServer.page, and render
 * each topic with topicJson. topicJson derives the counts from the stored comments and lists at
 * most five participant portraits. Each write checks its parameters first, then holds the Store's
 * monitor while it takes nextId and appends, so concurrent posts get distinct Ids. A new vote
 * replaces that user's earlier vote on the same topic. An uploaded picture becomes an asset under
 * Upload/Topic, named .jpg when its first two bytes are FF D8 and .png otherwise.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 服务器替身：后台的话题与评论接口。话题列表（热聊 Type 2、攻略 Type 4、问答 Type 5）、
 * 我的话题、我评论过的话题、我支持/反对过的话题、发布与删除话题、支持/反对、话题评论、景点评论。
 * 话题的字段按 entity.Topic（键为其 getter 去掉 get 的名称），评论的字段按 entity.Comments；
 * 评论数、参与人数和参与者头像由评论算出。话题按发布时间新的在前，评论按时间旧的在前
 * （程序向后翻页时接在末尾）。时间文本形如 "2014-05-01T08:30:00"，放进路径也安全。
 * <p>
 * 发布话题 POST //Topic/AddTopic：参数 Content（正文，不能为空）、CreateUserId（已有用户）、
 * 可选 Title、Type（默认2）；可带一张图片（multipart/form-data 里任一个带 filename 的部分，
 * 或者参数 Picture 为 Base64 的图片）。成功 {Code:1, Result:话题}，否则 {Code:0, Message}。
 * 删除评论 POST /api/TopicApi/DeleteComment：参数 Id（评论 id），可带 UserId/CreateUserId
 * （给了就须是评论人）。GetUserTopicBypage 的 Type：1 为支持过的、0 为反对过的话题。
 */
class TopicApi {

	private final StubServer mServer;
	private final Store mStore;

	TopicApi(StubServer server) {
		mServer = server;
		mStore = server.store();
	}

	/** 处理本类的接口；不是本类的路径时返回 null */
	JSONObject handle(Request r) {
		if (r.is("api", "TopicApi", "GetTopicsByType")) {
			int type = r.number("Type", 3, -1);
			return topicList(byType(type), r.number("Size", 3, 10), r.number("Page", 3, 1));
		}
		if (r.is("api", "TopicApi", "GetHotTotal")) {
			return hotTotal(r.segment(4));
		}
		if (r.is("api", "TopicApi", "GetMyTopicByPage")) {
			return topicList(byUser(r.segment(3)), r.number("Size", 4, 10),
					r.number("Page", 4, 1));
		}
		if (r.is("api", "TopicApi", "GetMyCommentTopic")) {
			return topicList(commentedBy(r.segment(3)), r.number("Size", 4, 10),
					r.number("Page", 4, 1));
		}
		if (r.is("api", "TopicApi", "GetUserTopicBypage")) {
			return topicList(votedBy(r.segment(3), r.number("Type", 4, 1)),
					r.number("Size", 4, 10), r.number("Page", 4, 1));
		}
		if (r.is("api", "TopicApi", "DisableTopic")) {
			return disable(r.param("Id"));
		}
		if (r.is("Topic", "AddTopic")) {
			return addTopic(r);
		}
		if (r.is("api", "AgreeDisagreeApi", "AddAdvice")) {
			return advice(r);
		}
		if (r.is("api", "TopicApi", "GetComments")) {
			return commentList(commentsOf(mStore.topicComments(), "TopicId", r.segment(3)),
					r.number("Size", 4, 10), r.number("Page", 4, 1));
		}
		if (r.is("Topic", "AddComment")) {
			return addTopicComment(r);
		}
		if (r.is("api", "TopicApi", "DeleteComment")) {
			return deleteComment(r);
		}
		if (r.is("api", "ConsumeCommentApi", "GetListByPage")) {
			return commentList(commentsOf(mStore.spotComments(), "ReferenceId", r.segment(3)),
					r.number("Size", 4, 10), r.number("Page", 4, 1));
		}
		if (r.is("api", "ConsumeCommentApi", "AddConsumeComment")) {
			return addSpotComment(r);
		}
		return null;
	}

	// ---------------------------- 话题列表 ----------------------------//

	/** 未删除的话题，发布时间新的在前（同一时间 Id 大的在前） */
	private List<JSONObject> enabledTopics() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : mStore.topics()) {
			if (t.getIntValue("IsEnable") == 1) {
				list.add(t);
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = Store.digits(b.getString("PublishTime"))
						.compareTo(Store.digits(a.getString("PublishTime")));
				return c != 0 ? c : Long.compare(idNumber(b), idNumber(a));
			}
		});
		return list;
	}

	private static long idNumber(JSONObject o) {
		try {
			return Long.parseLong(o.getString("Id"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private List<JSONObject> byType(int type) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : enabledTopics()) {
			if (t.getIntValue("Type") == type) {
				list.add(t);
			}
		}
		return list;
	}

	private List<JSONObject> byUser(String userId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : enabledTopics()) {
			if (userId.equals(t.getString("CreateUserId"))) {
				list.add(t);
			}
		}
		return list;
	}

	private List<JSONObject> commentedBy(String userId) {
		Set<String> ids = new LinkedHashSet<String>();
		for (JSONObject c : mStore.topicComments()) {
			if (userId.equals(c.getString("CreateUserId"))) {
				ids.add(c.getString("TopicId"));
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : enabledTopics()) {
			if (ids.contains(t.getString("Id"))) {
				list.add(t);
			}
		}
		return list;
	}

	/** 用户最后一次投票为 isAgree 的话题 */
	private List<JSONObject> votedBy(String userId, int isAgree) {
		Map<String, Integer> last = new LinkedHashMap<String, Integer>();
		for (JSONObject v : mStore.votes()) {
			if (userId.equals(v.getString("UserId"))) {
				last.put(v.getString("ReferenceId"), v.getIntValue("IsAgree"));
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : enabledTopics()) {
			Integer vote = last.get(t.getString("Id"));
			if (vote != null && vote == isAgree) {
				list.add(t);
			}
		}
		return list;
	}

	private JSONObject topicList(List<JSONObject> topics, int size, int page) {
		JSONArray result = new JSONArray();
		for (JSONObject t : StubServer.page(topics, size, page)) {
			result.add(topicJson(t));
		}
		return StubServer.result(result);
	}

	/** 发布时间晚于 time 的热聊话题数：{Code, Result:数目} */
	private JSONObject hotTotal(String time) {
		int count = 0;
		for (JSONObject t : byType(2)) {
			if (Store.after(t.getString("PublishTime"), time)) {
				count++;
			}
		}
		return StubServer.result(count);
	}

	/** 回复里的话题，字段按 entity.Topic */
	JSONObject topicJson(JSONObject t) {
		JSONObject author = mStore.user(t.getString("CreateUserId"));
		List<JSONObject> comments = commentsOf(mStore.topicComments(), "TopicId",
				t.getString("Id"));
		// 参与者：按首次评论先后，不重复
		Map<String, JSONObject> people = new LinkedHashMap<String, JSONObject>();
		for (JSONObject c : comments) {
			JSONObject u = mStore.user(c.getString("CreateUserId"));
			if (u != null && !people.containsKey(u.getString("Id"))) {
				people.put(u.getString("Id"), u);
			}
		}
		JSONArray pics = new JSONArray();
		for (JSONObject u : people.values()) {
			if (pics.size() >= 5) {
				break;
			}
			JSONObject p = new JSONObject(true);
			p.put("UserId", u.getString("Id"));
			p.put("Gender", u.getIntValue("Gender"));
			p.put("PortraitUrl", mServer.absolute(u.getString("PortraitUrl")));
			pics.add(p);
		}
		JSONObject o = new JSONObject(true);
		o.put("Id", t.getString("Id"));
		o.put("Type", t.getIntValue("Type"));
		o.put("Title", t.getString("Title") == null ? "" : t.getString("Title"));
		o.put("Content", t.getString("Content"));
		o.put("PublishTime", t.getString("PublishTime"));
		o.put("UserId", t.getString("CreateUserId"));
		o.put("UserAccount", author == null ? "" : author.getString("UserName"));
		o.put("UserHideAccount", author == null ? "" : UserApi.hideAccount(author.getString("UserName")));
		o.put("NickName", author == null ? "" : author.getString("NickName"));
		o.put("UserGender", author == null ? 1 : author.getIntValue("Gender"));
		o.put("UserPicUrl", author == null ? "" : mServer.absolute(author.getString("PortraitUrl")));
		String pic = mServer.absolute(t.getString("ContentPicUrl"));
		o.put("ContentPicUrl", pic);
		o.put("ContentPicUrlThumbnail", pic);
		o.put("CommentCount", comments.size());
		o.put("CommentPopulation", people.size());
		o.put("CommentPicUrls", pics);
		return o;
	}

	// ---------------------------- 发布、删除、投票 ----------------------------//

	private JSONObject addTopic(Request r) {
		String content = r.param("Content");
		JSONObject user = mStore.user(r.param("CreateUserId", "UserId"));
		if (content.trim().isEmpty()) {
			return StubServer.fail("内容不能为空");
		}
		if (user == null) {
			return StubServer.fail("用户不存在");
		}
		byte[] picture = null;
		if (!r.files.isEmpty()) {
			picture = r.files.values().iterator().next();
		} else if (!r.param("Picture").isEmpty()) {
			try {
				picture = java.util.Base64.getMimeDecoder().decode(r.param("Picture"));
			} catch (IllegalArgumentException e) {
				return StubServer.fail("图片无法解码");
			}
		}
		synchronized (mStore) {
			JSONObject t = new JSONObject(true);
			String id = Store.nextId(mStore.topics());
			t.put("Id", id);
			t.put("Type", r.intParam("Type", 2));
			t.put("Title", r.param("Title"));
			t.put("Content", content);
			t.put("CreateUserId", user.getString("Id"));
			t.put("PublishTime", Store.now());
			String picPath = "";
			if (picture != null && picture.length > 0) {
				boolean jpeg = picture.length > 1 && (picture[0] & 0xFF) == 0xFF
						&& (picture[1] & 0xFF) == 0xD8;
				picPath = "Upload/Topic/topic_" + id + (jpeg ? ".jpg" : ".png");
				mServer.assets().put(picPath, picture);
			}
			t.put("ContentPicUrl", picPath);
			t.put("IsEnable", 1);
			mStore.topics().add(t);
			return StubServer.result(topicJson(t));
		}
	}

	/** 把话题标为删除：{Code:1}；没有这个话题或已删除时 {Code:0} */
	private JSONObject disable(String id) {
		JSONObject t = mStore.topic(id);
		if (t == null || t.getIntValue("IsEnable") != 1) {
			return StubServer.fail("话题不存在");
		}
		t.put("IsEnable", 0);
		return StubServer.ok();
	}

	/** 支持（IsAgree 1）或反对（0）：同一用户对同一话题只留最后一次 */
	private JSONObject advice(Request r) {
		String userId = r.param("UserId");
		String topicId = r.param("ReferenceId");
		int isAgree = r.intParam("IsAgree", -1);
		if (mStore.user(userId) == null || mStore.topic(topicId) == null
				|| (isAgree != 0 && isAgree != 1)) {
			return StubServer.fail("参数错误");
		}
		synchronized (mStore) {
			for (JSONObject v : mStore.votes()) {
				if (userId.equals(v.getString("UserId")) && topicId.equals(v.getString("ReferenceId"))) {
					mStore.votes().remove(v);
				}
			}
			JSONObject v = new JSONObject(true);
			v.put("UserId", userId);
			v.put("ReferenceId", topicId);
			v.put("IsAgree", isAgree);
			v.put("AppInfoId", r.param("AppInfoId"));
			v.put("CreateTime", Store.now());
			mStore.votes().add(v);
		}
		return StubServer.ok();
	}

	// ---------------------------- 评论 ----------------------------//

	/** key 为 id 的评论，按时间旧的在前（同一时间按 Id） */
	private List<JSONObject> commentsOf(List<JSONObject> all, String key, String id) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : all) {
			if (id.equals(c.getString(key))) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = Store.digits(a.getString("CreateTime"))
						.compareTo(Store.digits(b.getString("CreateTime")));
				return c != 0 ? c : Long.compare(idNumber(a), idNumber(b));
			}
		});
		return list;
	}

	private JSONObject commentList(List<JSONObject> comments, int size, int page) {
		JSONArray result = new JSONArray();
		for (JSONObject c : StubServer.page(comments, size, page)) {
			result.add(commentJson(c));
		}
		return StubServer.result(result);
	}

	/** 回复里的评论，字段按 entity.Comments */
	private JSONObject commentJson(JSONObject c) {
		JSONObject u = mStore.user(c.getString("CreateUserId"));
		JSONObject o = new JSONObject(true);
		o.put("Id", c.getString("Id"));
		if (c.containsKey("TopicId")) {
			o.put("TopicId", c.getString("TopicId"));
		} else {
			o.put("ReferenceId", c.getString("ReferenceId"));
		}
		o.put("Details", c.getString("Details"));
		o.put("CreateTime", c.getString("CreateTime"));
		o.put("UserId", c.getString("CreateUserId"));
		o.put("NickName", u == null ? "" : u.getString("NickName"));
		o.put("UserHideAccount", u == null ? "" : UserApi.hideAccount(u.getString("UserName")));
		o.put("Gender", u == null ? 1 : u.getIntValue("Gender"));
		o.put("PortraitUrl", u == null ? "" : mServer.absolute(u.getString("PortraitUrl")));
		return o;
	}

	/** 话题评论：TopicId、Details、CreateUserId，话题须未删除、用户须存在、内容不为空 */
	private JSONObject addTopicComment(Request r) {
		JSONObject t = mStore.topic(r.param("TopicId"));
		if (t == null || t.getIntValue("IsEnable") != 1) {
			return StubServer.fail("话题不存在");
		}
		return addComment(mStore.topicComments(), "TopicId", t.getString("Id"), r);
	}

	/** 景点评论：ReferenceId（景点 id）、Details、CreateUserId */
	private JSONObject addSpotComment(Request r) {
		JSONObject spot = Store.byId(mStore.spots(), r.param("ReferenceId"));
		if (spot == null) {
			return StubServer.fail("景点不存在");
		}
		return addComment(mStore.spotComments(), "ReferenceId", spot.getString("Id"), r);
	}

	private JSONObject addComment(List<JSONObject> list, String key, String id, Request r) {
		String details = r.param("Details");
		JSONObject user = mStore.user(r.param("CreateUserId"));
		if (details.trim().isEmpty()) {
			return StubServer.fail("评论不能为空");
		}
		if (user == null) {
			return StubServer.fail("用户不存在");
		}
		synchronized (mStore) {
			JSONObject c = new JSONObject(true);
			c.put("Id", Store.nextId(list));
			c.put(key, id);
			c.put("CreateUserId", user.getString("Id"));
			c.put("Details", details);
			c.put("CreateTime", Store.now());
			list.add(c);
			return StubServer.result(commentJson(c));
		}
	}

	/** 删除话题评论：Id 为评论 id；给了 UserId/CreateUserId 时须是评论人 */
	private JSONObject deleteComment(Request r) {
		JSONObject c = Store.byId(mStore.topicComments(), r.param("Id"));
		String userId = r.param("UserId", "CreateUserId");
		if (c == null) {
			return StubServer.fail("评论不存在");
		}
		if (!userId.isEmpty() && !userId.equals(c.getString("CreateUserId"))) {
			return StubServer.fail("只能删除自己的评论");
		}
		mStore.topicComments().remove(c);
		return StubServer.ok();
	}
}
