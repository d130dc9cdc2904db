/*
 * Serves HTTP on a loopback port that the system picks. Each request is recorded first and then
 * offered to ContentApi, UserApi and TopicApi in that order. The first non-null reply is sent with
 * status 200; otherwise the path is looked up among the file bytes built by makeFiles, and a miss
 * gives a 404 JSON reply. Any exception becomes a 500 reply carrying the exception text. A single
 * byte range gets a 206 or 416 reply; for example, "bytes=-100" on a 1000-byte file sends bytes
 * 900-999. setFileDelay wraps the response stream so that it pauses after each 1 KB. Files are
 * built before listening starts. stop restores the system property only if it still points at this
 * server.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 服务器替身：程序的后台服务器（UrlSource 的各接口，以及 BaseActivity、HandMapManager、
 * MoreManager 接在服务器地址后的下载路径）。在本进程中以 JDK 的 com.sun.net.httpserver
 * 运行于 127.0.0.1 的空闲端口，内容来自 data.json，程序发来的数据保存在 Store 中，
 * 每个回复都由所存内容算出；所需文件（图片、语音、zip、apk）在启动时生成（见 Assets）。
 * <pre>
 * StubServer server = StubServer.start(); // 并把系统属性 emptycave.server 设为 server.baseUrl()
 * ...
 * server.stop();
 * </pre>
 */
public class StubServer {

	/** 数据文件，相对于工作目录（项目根目录） */
	public static final String DATA_FILE = "stubs/server/data.json";
	/** UrlSource.getServer() 读取的系统属性 */
	public static final String PROPERTY = "emptycave.server";

	private final Store mStore;
	private final Assets mAssets = new Assets();
	private final HttpServer mHttp;
	private final ExecutorService mExecutor;
	private final String mBaseUrl;
	private final String mPreviousProperty;
	private final ContentApi mContentApi;
	private final UserApi mUserApi;
	private final TopicApi mTopicApi;
	// 收到的请求："GET /api/..."（合并斜杠后的路径）
	private final List<String> mRequests = new CopyOnWriteArrayList<String>();

	/** 启动：读 data.json，生成文件，开始监听，并设置系统属性 emptycave.server */
	public static StubServer start() {
		try {
			return new StubServer(Paths.get(DATA_FILE));
		} catch (IOException e) {
			throw new IllegalStateException("服务器替身无法启动", e);
		}
	}

	private StubServer(Path dataFile) throws IOException {
		mStore = new Store(dataFile);
		mContentApi = new ContentApi(this);
		mUserApi = new UserApi(this);
		mTopicApi = new TopicApi(this);
		makeFiles();
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		});
		mHttp.setExecutor(mExecutor);
		mHttp.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		mHttp.start();
		mBaseUrl = "http://127.0.0.1:" + mHttp.getAddress().getPort();
		mPreviousProperty = System.getProperty(PROPERTY);
		System.setProperty(PROPERTY, mBaseUrl);
	}

	/** 停止监听；系统属性仍指向本服务器时恢复原值 */
	public void stop() {
		mHttp.stop(0);
		mExecutor.shutdownNow();
		if (mBaseUrl.equals(System.getProperty(PROPERTY))) {
			if (mPreviousProperty == null) {
				System.clearProperty(PROPERTY);
			} else {
				System.setProperty(PROPERTY, mPreviousProperty);
			}
		}
	}

	/** 如 "http://127.0.0.1:12345"，不带末尾斜杠 */
	public String baseUrl() {
		return mBaseUrl;
	}

	/** 活的数据：程序发来的采集数据、反馈、用户、话题、评论、投票等 */
	public Store store() {
		return mStore;
	}

	/** 服务的文件，键为相对路径 */
	public Assets assets() {
		return mAssets;
	}

	/** 收到的请求，按先后："GET /api/..."（合并斜杠后的路径） */
	public List<String> requests() {
		return mRequests;
	}

	/** 服务器上最新的程序版本号（data.json 为2，程序清单为1） */
	public void setAppVersion(int versionCode) {
		mStore.appVersion().put("VersionCode", versionCode);
	}

	/** 相对路径转为完整地址；空时为 ""，已是完整地址时原样返回 */
	public String absolute(String path) {
		if (path == null || path.isEmpty()) {
			return "";
		}
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		return mBaseUrl + "/" + Assets.normalise(path);
	}

	// ---------------------------- 回复 ----------------------------//

	static JSONObject ok() {
		JSONObject o = new JSONObject(true);
		o.put("Code", 1);
		return o;
	}

	static JSONObject fail(String message) {
		JSONObject o = new JSONObject(true);
		o.put("Code", 0);
		o.put("Message", message);
		return o;
	}

	static JSONObject result(Object result) {
		JSONObject o = ok();
		o.put("Result", result);
		return o;
	}

	/** 第 page 页（从1起），每页 size 条 */
	static <T> List<T> page(List<T> list, int size, int page) {
		if (size <= 0) {
			size = 10;
		}
		if (page < 1) {
			page = 1;
		}
		long from = (long) (page - 1) * size;
		if (from >= list.size()) {
			return Collections.emptyList();
		}
		return new ArrayList<T>(list.subList((int) from, (int) Math.min(from + size, list.size())));
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			Request r = new Request(exchange);
			mRequests.add(r.method + " " + r.path);
			JSONObject reply = mContentApi.handle(r);
			if (reply == null) {
				reply = mUserApi.handle(r);
			}
			if (reply == null) {
				reply = mTopicApi.handle(r);
			}
			if (reply != null) {
				sendJson(exchange, 200, reply);
			} else {
				byte[] file = mAssets.get(r.path);
				if (file != null) {
					throttle(exchange);
					sendFile(exchange, r, file);
				} else {
					sendJson(exchange, 404, fail("没有这个地址：" + r.path));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendJson(exchange, 500, fail(String.valueOf(e)));
		} finally {
			exchange.close();
		}
	}

	private static void sendJson(HttpExchange exchange, int status, JSONObject reply)
			throws IOException {
		byte[] body = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, status, body, 0, body.length);
	}

	private volatile int mFileDelay;

	/** 此后发文件时每 1 KB 停 ms 毫秒（0 为不停）：测试用来在下载中途暂停 */
	public void setFileDelay(int ms) {
		mFileDelay = ms;
	}

	private void throttle(HttpExchange exchange) {
		final int delay = mFileDelay;
		if (delay > 0) {
			exchange.setStreams(null, new FilterOutputStream(exchange.getResponseBody()) {
				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					for (int i = 0; i < len; i += 1024) {
						out.write(b, off + i, Math.min(1024, len - i));
						out.flush();
						try {
							Thread.sleep(delay);
						} catch (InterruptedException e) {
							throw new IOException(e);
						}
					}
				}
			});
		}
	}

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	/** 文件：带 Range 时答 206 和 Content-Range，否则 200 整个文件 */
	private static void sendFile(HttpExchange exchange, Request r, byte[] file) throws IOException {
		String lower = r.path.toLowerCase();
		String type = lower.endsWith(".png") ? "image/png"
				: lower.endsWith(".jpg") ? "image/jpeg"
				: lower.endsWith(".wav") ? "audio/wav"
				: lower.endsWith(".zip") ? "application/zip"
				: lower.endsWith(".apk") ? "application/vnd.android.package-archive"
				: "application/octet-stream";
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = exchange.getRequestHeaders().getFirst("Range");
		int length = file.length;
		if (range != null) {
			Matcher m = RANGE.matcher(range.trim());
			if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
				long start;
				long end;
				if (m.group(1).isEmpty()) {
					// "bytes=-N"：最后 N 个字节
					start = Math.max(length - Long.parseLong(m.group(2)), 0);
					end = length - 1;
				} else {
					start = Long.parseLong(m.group(1));
					end = m.group(2).isEmpty() ? length - 1
							: Math.min(Long.parseLong(m.group(2)), length - 1);
				}
				if (start >= length || start > end) {
					exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
					send(exchange, 416, new byte[0], 0, 0);
					return;
				}
				exchange.getResponseHeaders().set("Content-Range",
						"bytes " + start + "-" + end + "/" + length);
				send(exchange, 206, file, (int) start, (int) (end - start + 1));
				return;
			}
		}
		send(exchange, 200, file, 0, length);
	}

	private static void send(HttpExchange exchange, int status, byte[] body, int offset, int length)
			throws IOException {
		if ("HEAD".equalsIgnoreCase(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
		if (length > 0) {
			OutputStream os = exchange.getResponseBody();
			os.write(body, offset, length);
			os.close();
		}
	}

	// ---------------------------- 文件 ----------------------------//

	/**
	 * 生成 data.json 提到的文件：图片、语音、安装包的占位文件，
	 * 手绘地图包（zip 里为 Folder/0.png、Folder/1.png……，每级减半，程序解压到 Const.APPPATH/Map/），
	 * 离线包（zip 里的文件保持其相对路径，程序解压到 Const.APPPATH）。
	 */
	private void makeFiles() {
		Set<String> images = new LinkedHashSet<String>();
		for (JSONObject area : mStore.areas()) {
			addUrls(images, area.getJSONArray("ImageUrls"));
			JSONArray spots = area.getJSONArray("ScenicSpots");
			for (int i = 0; spots != null && i < spots.size(); i++) {
				addUrls(images, spots.getJSONObject(i).getJSONArray("ImageUrls"));
			}
		}
		Set<String> voices = new LinkedHashSet<String>();
		for (JSONObject voice : mStore.voices()) {
			voices.add(Assets.normalise(voice.getString("Url")));
		}
		List<String> others = new ArrayList<String>();
		others.add(mStore.appVersion().getString("Url"));
		for (JSONObject u : mStore.users()) {
			others.add(u.getString("PortraitUrl"));
		}
		for (JSONObject t : mStore.topics()) {
			others.add(t.getString("ContentPicUrl"));
		}
		for (JSONObject app : mStore.apps()) {
			others.add(app.getString("IconImageUrl"));
			others.add(app.getString("AdImageUrl"));
			others.add(app.getString("AndroidUrl"));
		}
		for (String p : images) {
			mAssets.addPlaceholder(p);
		}
		for (String p : voices) {
			mAssets.addPlaceholder(p);
		}
		for (String p : others) {
			if (p != null) {
				mAssets.addPlaceholder(p);
			}
		}

		List<JSONObject> spots = mStore.spots();
		int[][] points = new int[spots.size()][];
		for (int i = 0; i < spots.size(); i++) {
			points[i] = new int[] { spots.get(i).getIntValue("PixelX"),
					spots.get(i).getIntValue("PixelY") };
		}
		for (JSONObject pack : mStore.mapPacks()) {
			Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
			for (int level = 0; level < pack.getIntValue("Levels"); level++) {
				entries.put(pack.getString("Folder") + "/" + level + ".png",
						Assets.mapLevel(level, points));
			}
			mAssets.put(pack.getString("Url"), Assets.zip(entries));
		}
		for (JSONObject pack : mStore.offlinePacks()) {
			String contents = pack.getString("Contents");
			mAssets.put(pack.getString("Url"),
					mAssets.zipOf("voices".equals(contents) ? voices : images));
		}
	}

	private static void addUrls(Set<String> set, JSONArray images) {
		for (int i = 0; images != null && i < images.size(); i++) {
			set.add(Assets.normalise(images.getJSONObject(i).getString("Url")));
		}
	}
}
