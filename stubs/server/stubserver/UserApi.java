package stubserver;

import com.alibaba.fastjson.JSONObject;

/**
 * 服务器替身：后台的用户接口（注册、登录、修改资料）。
 * <p>
 * 约定（登录、注册、个人资料的页面按此读写）：
 * <pre>
 * POST //api/UserApi/Register   参数 UserName, Password, NickName, Gender, Email, Phone
 *      成功 {Code:1, Result:用户}；用户名或密码为空 {Code:0, Message:"用户名和密码不能为空"}；
 *      用户名已被占用（不分大小写）{Code:0, Message:"用户名已存在"}
 * POST //api/UserApi/Login/     参数 UserName, Password
 *      成功 {Code:1, Result:用户}；没有此用户 {Code:0, Message:"用户不存在"}；
 *      密码不对 {Code:0, Message:"密码错误"}
 * POST //User/EditUserInfo      参数 Id（或 UserId、CreateUserId），以及要改的 NickName, Gender, Email, Phone,
 *      PortraitUrl（没给的参数保持原值）
 *      成功 {Code:1, Result:改后的用户}；没有此用户 {Code:0, Message:"用户不存在"}
 * 用户 = {Id, UserId, UserName, AccountNo, UserHideAccount, NickName, Gender, Email, Phone, PortraitUrl}
 *      Id 与 UserId 相同（数字的文本，其他接口的 CreateUserId、UserId 即此值）；
 *      AccountNo 为用户名，话题的 UserAccount 与之相同；UserHideAccount 为隐去部分的用户名；
 *      Gender 为整数（0 女、1 男，注册时不给则为1）；PortraitUrl 为头像的完整地址，没有头像时为 ""。
 * </pre>
 * data.json 里已有的用户：xiaolin / 123456（小林，女），laozhang / 123456（老张，男），
 * traveler / 123456（没有昵称）。
 */
class UserApi {

	private final StubServer mServer;
	private final Store mStore;

	UserApi(StubServer server) {
		mServer = server;
		mStore = server.store();
	}

	/** 处理本类的接口；不是本类的路径时返回 null */
	JSONObject handle(Request r) {
		if (r.is("api", "UserApi", "Register")) {
			return register(r);
		}
		if (r.is("api", "UserApi", "Login")) {
			return login(r);
		}
		if (r.is("User", "EditUserInfo")) {
			return edit(r);
		}
		return null;
	}

	private JSONObject register(Request r) {
		String name = r.param("UserName").trim();
		String password = r.param("Password");
		if (name.isEmpty() || password.isEmpty()) {
			return StubServer.fail("用户名和密码不能为空");
		}
		synchronized (mStore) {
			if (mStore.userByName(name) != null) {
				return StubServer.fail("用户名已存在");
			}
			JSONObject user = new JSONObject(true);
			user.put("Id", Store.nextId(mStore.users()));
			user.put("UserName", name);
			user.put("Password", password);
			user.put("NickName", r.param("NickName"));
			user.put("Gender", r.intParam("Gender", 1));
			user.put("Email", r.param("Email"));
			user.put("Phone", r.param("Phone"));
			user.put("PortraitUrl", "");
			mStore.users().add(user);
			return StubServer.result(userJson(user));
		}
	}

	private JSONObject login(Request r) {
		JSONObject user = mStore.userByName(r.param("UserName"));
		if (user == null) {
			return StubServer.fail("用户不存在");
		}
		if (!user.getString("Password").equals(r.param("Password"))) {
			return StubServer.fail("密码错误");
		}
		return StubServer.result(userJson(user));
	}

	private JSONObject edit(Request r) {
		JSONObject user = mStore.user(r.param("Id", "UserId", "CreateUserId"));
		if (user == null) {
			return StubServer.fail("用户不存在");
		}
		synchronized (mStore) {
			for (String key : new String[] { "NickName", "Email", "Phone", "PortraitUrl" }) {
				if (r.params.containsKey(key)) {
					user.put(key, r.param(key));
				}
			}
			if (r.params.containsKey("Gender")) {
				user.put("Gender", r.intParam("Gender", user.getIntValue("Gender")));
			}
		}
		return StubServer.result(userJson(user));
	}

	/** 回复里的用户（不含密码） */
	JSONObject userJson(JSONObject user) {
		JSONObject o = new JSONObject(true);
		o.put("Id", user.getString("Id"));
		o.put("UserId", user.getString("Id"));
		o.put("UserName", user.getString("UserName"));
		o.put("AccountNo", user.getString("UserName"));
		o.put("UserHideAccount", hideAccount(user.getString("UserName")));
		o.put("NickName", user.getString("NickName"));
		o.put("Gender", user.getIntValue("Gender"));
		o.put("Email", user.getString("Email"));
		o.put("Phone", user.getString("Phone"));
		o.put("PortraitUrl", mServer.absolute(user.getString("PortraitUrl")));
		return o;
	}

	/** 隐去部分的用户名：前3个字符加 "***"（不足3个时留第1个） */
	static String hideAccount(String name) {
		if (name == null || name.isEmpty()) {
			return "";
		}
		return (name.length() >= 3 ? name.substring(0, 3) : name.substring(0, 1)) + "***";
	}
}
