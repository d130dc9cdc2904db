package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 服务器替身：后台的内容接口。版本（程序、手绘地图包）、景区与景点、采集数据与赞/收藏数、
 * 语音与播报点、线路、离线包、推荐应用、意见反馈。字段名按程序解析各回复的代码
 * （BaseActivity、MainPageManager、HandMapManager、OfflineDownloadActivity、MoreManager）。
 * 图片给完整地址（程序原样使用），语音给以 "/" 开头的相对路径、地图包和应用下载给相对路径
 * （程序在前面接上服务器地址），程序安装包与离线包给完整地址。
 */
class ContentApi {

	/** 采集数据的密钥（程序 util.DES.KEY），也是 CBC 的 IV */
	private static final String DES_KEY = "tour2014";

	private final StubServer mServer;
	private final Store mStore;

	ContentApi(StubServer server) {
		mServer = server;
		mStore = server.store();
	}

	/** 处理本类的接口；不是本类的路径时返回 null */
	JSONObject handle(Request r) {
		if (r.is("api", "VersionInfoApi", "GetNewestVersion")) {
			return appVersion();
		}
		if (r.is("api", "UfaceVersionApi", "GetNewestVersion")) {
			return mapPacks();
		}
		if (r.is("api", "ScenicApi", "GetAll")) {
			return scenic(r.segment(4));
		}
		if (r.is("api", "ScenicApi", "GetScenicDataCount")) {
			return dataCount(r.segment(4));
		}
		if (r.is("api", "DataCollectionApi", "DataPackCollection")) {
			return collect(r.param("Result"));
		}
		if (r.is("api", "DataCollectionApi", "Feedback")) {
			return feedback(r);
		}
		if (r.is("api", "VoiceApi", "GetList")) {
			return voices(r.segment(4));
		}
		if (r.is("api", "LineApi", "GetAll")) {
			return lines(r.segment(3));
		}
		if (r.is("api", "FileResourceApi", "GetFileResource")) {
			return offlinePacks(r.segment(4));
		}
		if (r.is("api", "SuggestedAppApi", "GetIconRecommend")) {
			return apps(r.number("Size", 4, 10), r.number("Page", 4, 1));
		}
		if (r.is("api", "SuggestedAppApi", "GetAdRecommend")) {
			return ads();
		}
		return null;
	}

	// ---------------------------- 版本 ----------------------------//

	/** {Code, VersionCode, VersionName, Url}：Url 为安装包的完整地址 */
	private JSONObject appVersion() {
		JSONObject v = mStore.appVersion();
		JSONObject o = StubServer.ok();
		o.put("VersionCode", v.getIntValue("VersionCode"));
		o.put("VersionName", v.getString("VersionName"));
		o.put("Url", mServer.absolute(v.getString("Url")));
		return o;
	}

	/** {Code, Result:[{Id, VersionCode, Url}]}：Url 为相对路径，程序接在服务器地址后下载 */
	private JSONObject mapPacks() {
		JSONArray result = new JSONArray();
		for (JSONObject p : mStore.mapPacks()) {
			JSONObject o = new JSONObject(true);
			o.put("Id", p.getString("Id"));
			o.put("VersionCode", p.getIntValue("VersionCode"));
			o.put("Url", Assets.normalise(p.getString("Url")));
			result.add(o);
		}
		return StubServer.result(result);
	}

	// ---------------------------- 景区 ----------------------------//

	/**
	 * time（yyyyMMddHHmmss）之后有更新的景区：景区本身或其中某个景点更新过。
	 * 景区带全部图片、带 time 之后更新过的景点，其 UpdateTime 取景区与这些景点中最晚的。
	 */
	private JSONObject scenic(String time) {
		JSONArray result = new JSONArray();
		for (JSONObject area : mStore.areas()) {
			String latest = area.getString("UpdateTime");
			JSONArray spots = new JSONArray();
			JSONArray all = area.getJSONArray("ScenicSpots");
			for (int i = 0; all != null && i < all.size(); i++) {
				JSONObject spot = all.getJSONObject(i);
				if (Store.after(spot.getString("UpdateTime"), time)) {
					spots.add(spotJson(area, spot));
					if (Store.after(spot.getString("UpdateTime"), latest)) {
						latest = spot.getString("UpdateTime");
					}
				}
			}
			if (!Store.after(latest, time)) {
				continue;
			}
			JSONObject o = new JSONObject(true);
			o.put("Id", area.getString("Id"));
			o.put("Name", area.getString("Name"));
			o.put("Introduce", area.getString("Introduce"));
			o.put("Longitude", area.getString("Longitude"));
			o.put("Latitude", area.getString("Latitude"));
			o.put("RecommendSeason", area.getString("RecommendSeason"));
			o.put("Address", area.getString("Address"));
			o.put("OpeningTime", area.getString("OpeningTime"));
			o.put("Telephone", area.getString("Telephone"));
			o.put("IsEnable", area.getIntValue("IsEnable"));
			o.put("UpdateTime", latest);
			o.put("ImageUrls", images(area.getJSONArray("ImageUrls")));
			o.put("ScenicSpots", spots);
			result.add(o);
		}
		return StubServer.result(result);
	}

	private JSONObject spotJson(JSONObject area, JSONObject spot) {
		JSONObject o = new JSONObject(true);
		o.put("Id", spot.getString("Id"));
		o.put("ParentId", area.getString("Id"));
		o.put("ParentName", area.getString("Name"));
		o.put("Name", spot.getString("Name"));
		o.put("Introduce", spot.getString("Introduce"));
		o.put("Longitude", spot.getString("Longitude"));
		o.put("Latitude", spot.getString("Latitude"));
		o.put("PixelX", spot.getIntValue("PixelX"));
		o.put("PixelY", spot.getIntValue("PixelY"));
		o.put("CollectionTypeId", spot.getIntValue("CollectionTypeId"));
		o.put("CollectionCount", spot.getIntValue("CollectionCount"));
		o.put("Rank", spot.getIntValue("Rank"));
		o.put("IsEnable", spot.getIntValue("IsEnable"));
		o.put("UpdateTime", spot.getString("UpdateTime"));
		o.put("ImageUrls", images(spot.getJSONArray("ImageUrls")));
		o.put("VoiceIds", spot.getString("VoiceIds"));
		return o;
	}

	/** [{Id, Name, Rank, Url}]：Url 为完整地址 */
	private JSONArray images(JSONArray images) {
		JSONArray result = new JSONArray();
		for (int i = 0; images != null && i < images.size(); i++) {
			JSONObject image = images.getJSONObject(i);
			JSONObject o = new JSONObject(true);
			o.put("Id", image.getString("Id"));
			o.put("Name", image.getString("Name"));
			o.put("Rank", image.getIntValue("Rank"));
			o.put("Url", mServer.absolute(image.getString("Url")));
			result.add(o);
		}
		return result;
	}

	// ---------------------------- 采集数据 ----------------------------//

	/**
	 * 景区的赞数与收藏数，由上报的采集数据算出：type 1 为赞、2 为收藏，arg4 为景区 id，
	 * arg1 "1" 为打开（加一）、"0" 为取消（减一），不小于0。
	 */
	private JSONObject dataCount(String areaId) {
		int praise = 0;
		int collection = 0;
		for (JSONObject row : mStore.collected()) {
			if (!areaId.equals(row.getString("arg4"))) {
				continue;
			}
			int delta = "1".equals(row.getString("arg1")) ? 1
					: "0".equals(row.getString("arg1")) ? -1 : 0;
			if (row.getIntValue("type") == 1) {
				praise = Math.max(praise + delta, 0);
			} else if (row.getIntValue("type") == 2) {
				collection = Math.max(collection + delta, 0);
			}
		}
		JSONObject o = StubServer.ok();
		o.put("PraiseCount", praise);
		o.put("CollectionCount", collection);
		return o;
	}

	/**
	 * 上报的采集数据：DES/CBC/PKCS5Padding、密钥与 IV 同为 DES_KEY、Base64 的文本，
	 * 明文为 DataCollection 的 JSON 数组。解得开时保存各行并答 {Code:1}，否则 {Code:0}。
	 */
	private JSONObject collect(String text) {
		try {
			byte[] key = DES_KEY.getBytes(StandardCharsets.UTF_8);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
					new IvParameterSpec(key));
			// 表单里未编码的 "+" 会被读成空格
			byte[] data = Base64.getDecoder().decode(text.trim().replace(' ', '+'));
			String plain = new String(cipher.doFinal(data), StandardCharsets.UTF_8);
			JSONArray rows = JSON.parseArray(plain);
			for (int i = 0; i < rows.size(); i++) {
				Object row = rows.get(i);
				mStore.collected().add(row instanceof JSONObject ? (JSONObject) row
						: JSON.parseObject(String.valueOf(row)));
			}
			return StubServer.ok();
		} catch (Exception e) {
			return StubServer.fail("数据无法解密");
		}
	}

	// ---------------------------- 意见反馈 ----------------------------//

	/** Details、ContactInfo 都不为空时保存并答 {Code:1}，否则 {Code:0} */
	private JSONObject feedback(Request r) {
		String details = r.param("Details");
		String contact = r.param("ContactInfo");
		if (details.trim().isEmpty() || contact.trim().isEmpty()) {
			return StubServer.fail("反馈内容和联系方式不能为空");
		}
		JSONObject o = new JSONObject(true);
		o.put("Details", details);
		o.put("ContactInfo", contact);
		o.put("CreateUserId", r.param("CreateUserId"));
		o.put("AppInfoId", r.param("AppInfoId"));
		o.put("CreateTime", Store.now());
		mStore.feedback().add(o);
		return StubServer.ok();
	}

	// ---------------------------- 语音 ----------------------------//

	/**
	 * time 之后更新的语音：{Id, FileName, Url, UpdateTime, BroadcastPoints:[{Id, VoiceId,
	 * Distance, Direction, Longitude, Latitude}]}；Url 为以 "/" 开头的相对路径，
	 * 程序的本地文件为 Const.APPPATH + Url，网络地址为服务器地址 + "/" + Url。
	 */
	private JSONObject voices(String time) {
		JSONArray result = new JSONArray();
		for (JSONObject voice : mStore.voices()) {
			if (!Store.after(voice.getString("UpdateTime"), time)) {
				continue;
			}
			JSONObject o = new JSONObject(true);
			o.put("Id", voice.getString("Id"));
			o.put("FileName", voice.getString("FileName"));
			o.put("Url", "/" + Assets.normalise(voice.getString("Url")));
			o.put("UpdateTime", voice.getString("UpdateTime"));
			JSONArray points = new JSONArray();
			JSONArray all = voice.getJSONArray("BroadcastPoints");
			for (int i = 0; all != null && i < all.size(); i++) {
				JSONObject p = all.getJSONObject(i);
				JSONObject po = new JSONObject(true);
				po.put("Id", p.getString("Id"));
				po.put("VoiceId", voice.getString("Id"));
				po.put("Distance", p.getIntValue("Distance"));
				po.put("Direction", p.getIntValue("Direction"));
				po.put("Longitude", p.getString("Longitude"));
				po.put("Latitude", p.getString("Latitude"));
				points.add(po);
			}
			o.put("BroadcastPoints", points);
			result.add(o);
		}
		return StubServer.result(result);
	}

	// ---------------------------- 线路 ----------------------------//

	/**
	 * 景区的线路：{Id, Name, Price, Remark, LineItemList:[{Id, Name, Longitude, Latitude}]}；
	 * 线路点取自所指景点（SpotId）：名称为景点名，Longitude/Latitude 为其在手绘图上的像素 X/Y。
	 */
	private JSONObject lines(String areaId) {
		JSONArray result = new JSONArray();
		List<JSONObject> spots = mStore.spots();
		for (JSONObject line : mStore.lines()) {
			if (!areaId.equals(line.getString("AreaId"))) {
				continue;
			}
			JSONObject o = new JSONObject(true);
			o.put("Id", line.getString("Id"));
			o.put("Name", line.getString("Name"));
			o.put("Price", line.getString("Price"));
			o.put("Remark", line.getString("Remark"));
			JSONArray items = new JSONArray();
			JSONArray all = line.getJSONArray("LineItemList");
			for (int i = 0; all != null && i < all.size(); i++) {
				JSONObject item = all.getJSONObject(i);
				JSONObject spot = Store.byId(spots, item.getString("SpotId"));
				if (spot == null) {
					continue;
				}
				JSONObject io = new JSONObject(true);
				io.put("Id", item.getString("Id"));
				io.put("Name", spot.getString("Name"));
				io.put("Longitude", spot.getIntValue("PixelX"));
				io.put("Latitude", spot.getIntValue("PixelY"));
				items.add(io);
			}
			o.put("LineItemList", items);
			result.add(o);
		}
		return StubServer.result(result);
	}

	// ---------------------------- 离线包 ----------------------------//

	/**
	 * time 之后创建的离线包：{Id, ResourceName, DownloadUrl, Size, CreateTime, IsEnable}；
	 * DownloadUrl 为完整地址（支持 Range），Size 为 zip 的字节数。
	 */
	private JSONObject offlinePacks(String time) {
		JSONArray result = new JSONArray();
		for (JSONObject pack : mStore.offlinePacks()) {
			if (!Store.after(pack.getString("CreateTime"), time)) {
				continue;
			}
			byte[] zip = mServer.assets().get(pack.getString("Url"));
			JSONObject o = new JSONObject(true);
			o.put("Id", pack.getString("Id"));
			o.put("ResourceName", pack.getString("ResourceName"));
			o.put("DownloadUrl", mServer.absolute(pack.getString("Url")));
			o.put("Size", zip == null ? 0 : zip.length);
			o.put("CreateTime", pack.getString("CreateTime"));
			o.put("IsEnable", pack.getIntValue("IsEnable"));
			result.add(o);
		}
		return StubServer.result(result);
	}

	// ---------------------------- 推荐应用 ----------------------------//

	/** 分页的推荐应用：{Id, Name, IconImageUrl, AndroidUrl, Introduce} */
	private JSONObject apps(int size, int page) {
		JSONArray result = new JSONArray();
		for (JSONObject app : StubServer.page(mStore.apps(), size, page)) {
			result.add(appJson(app));
		}
		return StubServer.result(result);
	}

	/** 广告推荐（IsAd 的应用）：另带 AdImageUrl */
	private JSONObject ads() {
		JSONArray result = new JSONArray();
		for (JSONObject app : mStore.apps()) {
			if (app.getBooleanValue("IsAd")) {
				JSONObject o = appJson(app);
				o.put("AdImageUrl", mServer.absolute(app.getString("AdImageUrl")));
				result.add(o);
			}
		}
		return StubServer.result(result);
	}

	/** IconImageUrl 为完整地址；AndroidUrl 为相对路径，程序接在服务器地址 + "//" 后打开 */
	private JSONObject appJson(JSONObject app) {
		JSONObject o = new JSONObject(true);
		o.put("Id", app.getString("Id"));
		o.put("Name", app.getString("Name"));
		o.put("IconImageUrl", mServer.absolute(app.getString("IconImageUrl")));
		o.put("AndroidUrl", Assets.normalise(app.getString("AndroidUrl")));
		o.put("Introduce", app.getString("Introduce"));
		return o;
	}
}
