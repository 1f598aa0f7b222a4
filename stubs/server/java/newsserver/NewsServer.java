/*
 * 新闻服务替身：代替 App 的 JSON 新闻后端（UrlData.APP_URL，即 http://IP/news/web/），
 * 按 App 的调用方（登录、注册、找回/修改密码、昵称与头像、栏目、新闻列表、头条、文章页、图集、
 * 收藏、评论、点赞）写成。它只监听 127.0.0.1，在内存中保存会员、会话、验证码、评论、点赞数和收藏，
 * 栏目、新闻和图集来自 news-data.json，图片是 img/ 下的占位图片。每个回复都由请求和当前状态算出：
 * {"success": 布尔, "data": ..., "errorMsg": "..."}，列表放在 data.list 中，字段名即 App 中 bean 的字段名。
 * 验证码不发短信，而是打印到控制台（测试中用 lastCode(手机号) 读取）。
 *
 * 启动：mvn -q test-compile exec:java -Dexec.args=8080（端口默认 8080），
 * 或在测试中 NewsServer.start(0)，再设 -Dsciencelife.server=127.0.0.1:端口。
 */
package newsserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class NewsServer {

	private static final String PREFIX = "/news/web/";
	private static final String SESSION_COOKIE = "JSESSIONID";

	// 数据文件的结构
	static class Data { List<Channel> channels; List<News> news; }
	static class Channel { String channelId, channelName; }
	static class Picture { String title, text, image; }
	static class News {
		String newsId, channelId, classify, tag, newsTitle, description, publishDate, image;
		boolean headline;
		List<String> paragraphs;
		List<Picture> pictures;
	}

	// 运行中产生的数据；portrait 为头像图片名，没有时为 null，memberId 为 null 表示游客
	static class Member { String userId, telephone, password, nickname, portrait; }
	static class Review { String reviewId, newsId, memberId, content, createTime; int praiseCount; }
	static class Upload { String contentType; byte[] bytes; }

	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final List<Channel> channels;
	private final List<News> news;
	private final Map<String, Member> members = new LinkedHashMap<String, Member>();
	// 会话 id -> 会员 id
	private final Map<String, String> sessions = new HashMap<String, String>();
	// 手机号 -> 最近一次发出的验证码
	private final Map<String, String> codes = new HashMap<String, String>();
	// 按发表先后
	private final List<Review> reviews = new ArrayList<Review>();
	// 会员 id -> 收藏的新闻 id，按收藏先后
	private final Map<String, List<String>> collects = new HashMap<String, List<String>>();
	// 图片名 -> 上传的头像
	private final Map<String, Upload> uploads = new HashMap<String, Upload>();
	private int nextMemberId = 1001, nextReviewId = 1, nextUploadId = 1;
	private HttpServer http;

	private NewsServer() throws IOException {
		try (Reader in = new InputStreamReader(NewsServer.class.getResourceAsStream("/news-data.json"),
				StandardCharsets.UTF_8)) {
			Data data = gson.fromJson(in, Data.class);
			channels = data.channels;
			news = data.news;
		}
		// 新的在前
		Collections.sort(news, (a, b) -> b.publishDate.compareTo(a.publishDate));
	}

	/** 在 127.0.0.1 的 port 端口启动（0 = 任一空闲端口） */
	public static NewsServer start(int port) {
		try {
			NewsServer server = new NewsServer();
			server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			server.http.createContext(PREFIX, server::handle);
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** 最近一次发给该手机号的验证码（即控制台打印的那个），代替读短信 */
	public synchronized String lastCode(String telephone) {
		return codes.get(telephone);
	}

	public static void main(String[] args) {
		NewsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("新闻服务替身已启动: http://127.0.0.1:" + server.getPort() + PREFIX);
	}

	// ---------------- HTTP ----------------

	/** 请求逐个处理（状态都在本对象中） */
	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
			Request request = new Request(exchange, getPort());
			if (path.startsWith("img/")) {
				sendImage(exchange, path.substring("img/".length()));
				return;
			}
			if (path.equals("newsMController/getnews")) {
				String page = articlePage(request);
				send(exchange, page != null ? 200 : 404, "text/html; charset=utf-8",
						page != null ? page : "<html><body><p>新闻不存在</p></body></html>");
				return;
			}
			Map<String, Object> reply;
			try {
				reply = call(path, request);
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = fail("服务器出错");
			}
			if (request.setCookie != null) {
				exchange.getResponseHeaders().add("Set-Cookie", request.setCookie);
			}
			send(exchange, reply != null ? 200 : 404, "application/json; charset=utf-8",
					gson.toJson(reply != null ? reply : fail("接口不存在")));
		} finally {
			exchange.close();
		}
	}

	private Map<String, Object> call(String path, Request r) {
		switch (path) {
			case "loginAndRegisterMController/hqyzm": return sendCode(r);
			case "loginAndRegisterMController/registerMember": return register(r);
			case "loginAndRegisterMController/toLogin": return login(r);
			case "loginAndRegisterMController/retrievePassWord": return retrievePassword(r);
			case "loginAndRegisterMController/changePassWord": return changePassword(r);
			case "loginAndRegisterMController/updateMemberNameM": return updateNickname(r);
			case "loginAndRegisterMController/updateMemberPicM": return updatePortrait(r);
			case "newsMController/newsTypeMList": return ok(list(channels));
			case "newsMController/getRrecList": return headlines(r);
			case "newsMController/newsMList": return newsList(r);
			case "newsMController/getNewsInfo": return atlasPictures(r);
			case "newsMController/getWonderfulAtlas": return wonderfulAtlas(r);
			case "collectMController/saveMCollect": return collect(r, true);
			case "collectMController/removeMCollect": return collect(r, false);
			case "collectMController/collectMList": return collectList(r);
			case "reviewMController/reviewMList": return reviewList(r);
			case "reviewMController/saveMReview": return saveReview(r);
			case "reviewMController/saveMReviewPraiseCount": return praise(r);
			default: return null;
		}
	}

	private void sendImage(HttpExchange exchange, String name) throws IOException {
		Upload upload = uploads.get(name);
		if (upload != null) {
			send(exchange, 200, upload.contentType, upload.bytes);
			return;
		}
		try (InputStream in = name.matches("[\\w-]+\\.png") ? NewsServer.class.getResourceAsStream("/img/" + name) : null) {
			if (in == null) {
				send(exchange, 404, "text/plain; charset=utf-8", "图片不存在");
			} else {
				send(exchange, 200, "image/png", Request.readAll(in));
			}
		}
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			exchange.getResponseBody().write(body);
		}
	}

	// ---------------- 会员 ----------------

	private Map<String, Object> sendCode(Request r) {
		String phone = r.get("telephone");
		if (phone.isEmpty()) {
			return fail("手机号不能为空");
		}
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		System.out.println("[短信] 发给 " + phone + " 的验证码: " + code);
		return ok(code);
	}

	private Map<String, Object> register(Request r) {
		String phone = r.get("telephone");
		if (!r.get("code").equals(codes.get(phone))) {
			return fail("验证码错误");
		}
		if (memberByPhone(phone) != null) {
			return fail("该手机号已注册");
		}
		Member m = new Member();
		m.userId = String.valueOf(nextMemberId++);
		m.telephone = phone;
		m.password = r.get("member_password");
		String name = r.get("member_name");
		m.nickname = name.isEmpty() ? "用户" + phone.substring(Math.max(0, phone.length() - 4)) : name;
		members.put(m.userId, m);
		startSession(r, m);
		return ok(userInfo(r, m));
	}

	private Map<String, Object> login(Request r) {
		Member m = memberByPhone(r.get("telephone"));
		if (m == null) {
			return fail("该手机号未注册");
		}
		if (!m.password.equals(r.get("member_password"))) {
			return fail("密码错误");
		}
		startSession(r, m);
		return ok(userInfo(r, m));
	}

	private Map<String, Object> retrievePassword(Request r) {
		String phone = r.get("telephone");
		Member m = memberByPhone(phone);
		if (m == null) {
			return fail("该手机号未注册");
		}
		if (!r.get("code").equals(codes.get(phone))) {
			return fail("验证码错误");
		}
		m.password = r.get("new_pwd");
		return ok(null);
	}

	private Map<String, Object> changePassword(Request r) {
		String sessionId = r.cookie(SESSION_COOKIE);
		Member m = sessionId == null ? null : members.get(sessions.get(sessionId));
		if (m == null) {
			return fail("请先登录");
		}
		if (!m.password.equals(r.get("old_pwd"))) {
			return fail("原密码错误");
		}
		m.password = r.get("new_pwd");
		return ok(null);
	}

	private Map<String, Object> updateNickname(Request r) {
		Member m = members.get(r.get("member_id"));
		if (m == null) {
			return fail("用户不存在");
		}
		m.nickname = r.get("member_name");
		return ok(userInfo(r, m));
	}

	private Map<String, Object> updatePortrait(Request r) {
		Member m = members.get(r.get("member_id"));
		if (m == null) {
			return fail("用户不存在");
		}
		if (r.fileBytes == null || r.fileBytes.length == 0) {
			return fail("请选择图片");
		}
		Upload upload = new Upload();
		upload.bytes = r.fileBytes;
		// android-async-http 把文件标为 application/octet-stream，此时按文件名判断图片类型
		String type = r.fileType == null || r.fileType.startsWith("application/octet-stream")
				? URLConnection.guessContentTypeFromName(r.fileName) : r.fileType;
		upload.contentType = type != null ? type : "application/octet-stream";
		int dot = r.fileName.lastIndexOf('.');
		String name = "portrait-" + m.userId + "-" + (nextUploadId++) + (dot >= 0 ? r.fileName.substring(dot) : "");
		uploads.put(name, upload);
		m.portrait = name;
		return ok(imageUrl(r, name));
	}

	private void startSession(Request r, Member m) {
		String sessionId = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		sessions.put(sessionId, m.userId);
		r.setCookie = SESSION_COOKIE + "=" + sessionId + "; Path=/";
	}

	private Member memberByPhone(String phone) {
		return members.values().stream().filter(m -> m.telephone.equals(phone)).findFirst().orElse(null);
	}

	/** member_id 参数对应的会员 id；没登录时 App 不传或传 "null" */
	private static String memberParam(Request r) {
		String id = r.get("member_id");
		return id.isEmpty() || "null".equals(id) ? null : id;
	}

	private Map<String, Object> userInfo(Request r, Member m) {
		return map("userId", m.userId, "nickname", m.nickname,
				"portrait", m.portrait == null ? null : imageUrl(r, m.portrait), "telephone", m.telephone);
	}

	// ---------------- 新闻 ----------------

	private Map<String, Object> newsList(Request r) {
		String channelId = r.get("at_id");
		String type = r.get("type");
		boolean anyChannel = channelId.isEmpty() || "null".equals(channelId);
		List<News> found = news.stream()
				.filter(n -> anyChannel || channelId.equals(n.channelId))
				.filter(n -> !("0".equals(type) && "1".equals(n.classify)) && !("1".equals(type) && !"1".equals(n.classify)))
				.collect(Collectors.toList());
		return ok(list(newsInfos(r, page(r, found))));
	}

	private Map<String, Object> headlines(Request r) {
		return ok(list(newsInfos(r, news.stream().filter(n -> n.headline && n.channelId.equals(r.get("at_id")))
				.collect(Collectors.toList()))));
	}

	private Map<String, Object> atlasPictures(Request r) {
		News n = findNews(r.get("ar_id"));
		if (n == null || n.pictures == null) {
			return fail("图集不存在");
		}
		return ok(list(n.pictures.stream().map(p -> map("newsId", n.newsId, "newsTitle", p.title,
				"newsContent", p.text, "imgUrl", imageUrl(r, p.image))).collect(Collectors.toList())));
	}

	/** 精彩图集：评论最多的图集在前 */
	private Map<String, Object> wonderfulAtlas(Request r) {
		return ok(list(newsInfos(r, news.stream().filter(n -> "1".equals(n.classify))
				.sorted((a, b) -> Long.compare(reviewCount(b.newsId), reviewCount(a.newsId)))
				.collect(Collectors.toList()))));
	}

	/** 文章页（WebView 打开的 HTML） */
	private String articlePage(Request r) {
		News n = findNews(r.get("ar_id"));
		if (n == null) {
			return null;
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(n.newsTitle) + "</title>"
				+ "<style>body{margin:12px;font-size:16px}img{width:100%}.date{color:#888888}</style></head><body>");
		html.append("<h2>" + escape(n.newsTitle) + "</h2><p class=\"date\">" + n.publishDate + "</p>");
		if (n.paragraphs != null) {
			html.append("<img src=\"" + imageUrl(r, n.image) + "\">");
			n.paragraphs.forEach(p -> html.append("<p>" + escape(p) + "</p>"));
		} else {
			n.pictures.forEach(p -> html.append("<img src=\"" + imageUrl(r, p.image) + "\"><p><b>" + escape(p.title)
					+ "</b> " + escape(p.text) + "</p>"));
		}
		return html.append("</body></html>").toString();
	}

	private List<Map<String, Object>> newsInfos(Request r, List<News> list) {
		String memberId = memberParam(r);
		return list.stream().map(n -> newsInfo(r, n, memberId)).collect(Collectors.toList());
	}

	/** 一条新闻的 NewsInfo */
	private Map<String, Object> newsInfo(Request r, News n, String memberId) {
		List<String> images = n.pictures != null
				? n.pictures.stream().map(p -> imageUrl(r, p.image)).collect(Collectors.toList())
				: Collections.singletonList(imageUrl(r, n.image));
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("newsId", n.newsId);
		item.put("newsTitle", n.newsTitle);
		item.put("newsContent", n.paragraphs != null ? String.join("\n", n.paragraphs) : n.description);
		item.put("description", n.description);
		item.put("classify", n.classify);
		item.put("tag", n.tag);
		item.put("amount", n.pictures != null ? n.pictures.size() : 0);
		item.put("imgUrl", images.size() > 0 ? images.get(0) : null);
		item.put("imgUrl1", images.size() > 1 ? images.get(1) : null);
		item.put("imgUrl2", images.size() > 2 ? images.get(2) : null);
		item.put("movieUrl", "2".equals(n.classify) && images.size() > 0 ? images.get(0) : null);
		item.put("publishDate", n.publishDate);
		item.put("reviewCount", reviewCount(n.newsId));
		item.put("isCollect", isCollected(memberId, n.newsId) ? 1L : 0L);
		return item;
	}

	private News findNews(String newsId) {
		return news.stream().filter(n -> n.newsId.equals(newsId)).findFirst().orElse(null);
	}

	// ---------------- 收藏 ----------------

	private Map<String, Object> collect(Request r, boolean add) {
		String memberId = r.get("member_id");
		if (!members.containsKey(memberId)) {
			return fail("用户不存在");
		}
		News n = findNews(r.get("ar_id"));
		if (n == null) {
			return fail("新闻不存在");
		}
		List<String> ids = collects.computeIfAbsent(memberId, k -> new ArrayList<String>());
		ids.remove(n.newsId);
		if (add) {
			ids.add(n.newsId);
		}
		return ok(null);
	}

	/** 会员收藏的新闻，按类型（0 文章、1 图集、2 视频 = classify），新收藏的在前 */
	private Map<String, Object> collectList(Request r) {
		String memberId = r.get("member_id");
		if (!members.containsKey(memberId)) {
			return fail("用户不存在");
		}
		List<News> found = collects.getOrDefault(memberId, new ArrayList<String>()).stream()
				.map(this::findNews).filter(n -> n.classify.equals(r.get("type"))).collect(Collectors.toList());
		Collections.reverse(found);
		return ok(list(newsInfos(r, page(r, found))));
	}

	private boolean isCollected(String memberId, String newsId) {
		List<String> ids = memberId == null ? null : collects.get(memberId);
		return ids != null && ids.contains(newsId);
	}

	// ---------------- 评论 ----------------

	/** 一篇新闻的评论（ar_id）或一个会员的评论（member_id），新的在前 */
	private Map<String, Object> reviewList(Request r) {
		String newsId = r.get("ar_id");
		String memberId = memberParam(r);
		boolean byMember = newsId.isEmpty();
		List<Review> found = reviews.stream()
				.filter(v -> byMember ? memberId != null && memberId.equals(v.memberId) : newsId.equals(v.newsId))
				.collect(Collectors.toList());
		Collections.reverse(found);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Review review : page(r, found)) {
			Member author = review.memberId == null ? null : members.get(review.memberId);
			Map<String, Object> item = map("reviewId", review.reviewId, "reviewContent", review.content,
					"creater", author != null ? author.nickname : "游客",
					"reviewPortrait", author != null && author.portrait != null ? imageUrl(r, author.portrait) : null,
					"createTime", review.createTime, "praiseCount", review.praiseCount, "newsId", review.newsId);
			if (byMember) {
				item.put("newsTitle", findNews(review.newsId).newsTitle);
				item.put("reviewCount", reviewCount(review.newsId));
				item.put("isCollect", isCollected(memberId, review.newsId) ? 1L : 0L);
			}
			items.add(item);
		}
		return ok(list(items));
	}

	private Map<String, Object> saveReview(Request r) {
		String content = r.get("review_content").trim();
		if (content.isEmpty()) {
			return fail("评论内容不能为空");
		}
		News n = findNews(r.get("ar_id"));
		if (n == null) {
			return fail("新闻不存在");
		}
		String memberId = memberParam(r);
		if (memberId != null && !members.containsKey(memberId)) {
			return fail("用户不存在");
		}
		Review review = new Review();
		review.reviewId = String.valueOf(nextReviewId++);
		review.newsId = n.newsId;
		review.memberId = memberId;
		review.content = content;
		review.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		reviews.add(review);
		return ok(null);
	}

	private Map<String, Object> praise(Request r) {
		Review review = reviews.stream().filter(v -> v.reviewId.equals(r.get("review_id"))).findFirst().orElse(null);
		if (review == null) {
			return fail("评论不存在");
		}
		review.praiseCount++;
		return ok(review.praiseCount);
	}

	private long reviewCount(String newsId) {
		return reviews.stream().filter(v -> v.newsId.equals(newsId)).count();
	}

	// ---------------- 工具 ----------------

	/** 第 page 页（从 1 开始），每页 rows 条 */
	private static <T> List<T> page(Request r, List<T> all) {
		int page = toInt(r.get("page"), 1);
		int rows = toInt(r.get("rows"), 10);
		int from = Math.max(0, (page - 1) * rows);
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + rows));
	}

	private static int toInt(String value, int fallback) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** 图片地址由请求的 Host 头拼出：http://HOST/news/web/img/NAME */
	private static String imageUrl(Request r, String name) {
		return "http://" + r.host + PREFIX + "img/" + name;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Map<String, Object> list(List<?> items) {
		return map("list", items);
	}

	private static Map<String, Object> ok(Object data) {
		return reply(true, data, "");
	}

	private static Map<String, Object> fail(String errorMsg) {
		return reply(false, null, errorMsg);
	}

	private static Map<String, Object> reply(boolean success, Object data, String errorMsg) {
		return map("success", success, "data", data, "errorMsg", errorMsg);
	}

	/** 按 键, 值, 键, 值 ... 的顺序组成 JSON 对象 */
	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
