/*
 * 测试用的应用服务器替身（不是真服务器）：为测试和本地启动命令而写。
 * 在 127.0.0.1 的空闲端口上回答 /comp/comm/<名称>.do 的 POST（表单字段 inputData 为 JSON），
 * 用户、验证码和收到的反馈、分享、日志都只存在内存里。
 * 试用与会员照常生效：未付费的用户登录得到 "-21"，只有测试自己调用 markPaid 才能改成 "0"。
 */
package com.zalvono.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.weibo.net.Weibo;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

	public interface Endpoint {
		JSONObject handle(JSONObject in) throws Exception;
	}

	public static class User {
		public String userId, account, phone, password, company, uid, expireDate;
		public boolean paid;
		public int score;
		/** clientGetUserInfo.do 答出的 userInfo，clientUpdateUserInfo.do 写回 */
		public JSONObject info = new JSONObject();
		/** 这个用户的经历：注册、登录结果、改密码、换手机、支付…… */
		public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	}

	private static StubServer instance;

	public static synchronized StubServer get() {
		if (instance == null) {
			try {
				instance = new StubServer();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("comp.server", instance.base());
			System.setProperty("comp.pay.server", instance.url("/ckapi"));
			UpdateEndpoints.install(instance);
			PayEndpoints.install(instance);
		}
		return instance;
	}

	private final HttpServer http;
	private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
	private final List<User> users = new ArrayList<User>();
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Random random = new Random();
	private int nextId = 10001;

	/** 测试设置：低于此版本号的登录得到 "-31" 和 appDownAddress = url(appDownloadPath) */
	public volatile int latestAppVersion;
	public volatile String appDownloadPath;
	/** 测试设置：为 false 时登录应答不带 upgradeProducts（它是可选的） */
	public volatile boolean sendUpgradeProducts = true;
	/** 服务器所知的公司：编码 → 名称（userInfo 的 companyName） */
	private final Map<String, String> companies = new ConcurrentHashMap<String, String>();
	/** listMoreApp.do 列出的应用：{名称, 说明, 下载路径} */
	private static final String[][] APPS = { { "保费计算器", "按保额算保费，或按保费反推保额", "/apps/calculator.apk" },
			{ "理赔助手", "理赔材料清单与进度查询", "/apps/claims.apk" } };
	public final List<JSONObject> feedbacks = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<JSONObject> shares = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<JSONObject>());

	private StubServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		}));
		http.createContext("/comp/comm/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				dispatch(ex);
			}
		});
		// 与随程序发布的 t_company 相同的公司
		companies.put("RF", "瑞丰人寿保险股份有限公司");
		companies.put("DR", "德润人寿保险有限公司");
		companies.put("JH", "嘉禾人寿保险股份有限公司");
		companies.put("MC", "明诚健康保险股份有限公司");
		installAccount();
		// 分发线程继承启动它的线程的 daemon 属性：从 daemon 线程启动，测试结束时不拖住 JVM
		Thread starter = new Thread(new Runnable() {
			public void run() {
				http.start();
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public String base() {
		return url("/comp/comm/");
	}

	public String url(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + path;
	}

	public void post(String name, Endpoint e) {
		endpoints.put(name, e);
	}

	public void raw(String path, HttpHandler h) {
		try {
			http.removeContext(path);
		} catch (IllegalArgumentException none) {
			// 还没有这个路径
		}
		http.createContext(path, h);
	}

	/** 以 path 提供一个文件（强制升级的安装包等） */
	public void file(String path, final byte[] data) {
		raw(path, new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serveFile(ex, data);
			}
		});
	}

	public static JSONObject answer(String resultCode) {
		try {
			return new JSONObject().put("resultCode", resultCode);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject fail(String content) throws Exception {
		return answer("-1").put("content", content);
	}

	// ---------------- 测试自己的调用 ----------------

	public synchronized User user(String phone) {
		for (User u : users) {
			if (phone != null && phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User userById(String id) {
		for (User u : users) {
			if (u.userId.equals(id)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User addUser(String phone, String aesPassword, String company) {
		User u = new User();
		u.userId = String.valueOf(nextId++);
		u.account = phone;
		u.phone = phone;
		u.password = aesPassword;
		u.company = company;
		try {
			for (String key : new String[] { "partyName", "email", "parBirthday", "city", "genderCode", "certNumber",
					"companyName", "workNo", "qualificationNo", "startWorkDate" }) {
				u.info.put(key, "");
			}
			u.info.put("partyId", u.userId).put("userAccount", u.account);
			setCompany(u, company);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		users.add(u);
		return u;
	}

	/** 只有测试（或支付替身）调用：会员一年 */
	public synchronized void markPaid(String userId) {
		User u = userById(userId);
		if (u == null) {
			throw new IllegalArgumentException("no user " + userId);
		}
		u.paid = true;
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, 1);
		u.expireDate = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		u.log.add("paid until " + u.expireDate);
	}

	/** 最近一次为这个手机号和模块（1 注册，2 忘记密码，4 换绑，6 点卡）生成的验证码 */
	public String code(String phone, int module) {
		return codes.get(phone + "#" + module);
	}

	// ---------------- 端点 ----------------

	private void installAccount() {
		post("authCodeApply.do", new Endpoint() {
			public JSONObject handle(JSONObject in) throws Exception {
				String phone = in.optString("phone");
				int module = in.optInt("authModuleId");
				if (!phone.matches("1\\d{10}")) {
					return answer("-5");
				}
				if ((module == 1 || module == 4) && user(phone) != null) {
					return answer("-3");
				}
				if (module == 2 && user(phone) == null) {
					return fail("此手机号码未注册");
				}
				codes.put(phone + "#" + module, String.format("%04d", random.nextInt(10000)));
				return answer("0");
			}
		});
		post("clientRegister.do", new Endpoint() {
			public JSONObject handle(JSONObject in) throws Exception {
				String phone = in.optString("phone");
				boolean weibo = "2".equals(in.optString("registerType"));
				if (!phone.matches("1\\d{10}")) {
					return answer("-5");
				}
				if (user(phone) != null) {
					return answer("-3");
				}
				if (!useCode(phone, 1, in.optString("authMsgCode"))) {
					return answer("-4");
				}
				if (weibo && (!weiboToken(in) || userByUid(in.optString("uId")) != null)) {
					return fail("微博帐号无效或已注册");
				}
				User u = addUser(phone, weibo ? null : in.optString("password"), in.optString("company"));
				if (weibo) {
					u.uid = in.optString("uId");
				}
				u.log.add("register " + in.optString("registerType"));
				return answer("0").put("userId", u.userId);
			}
		});
		post("clientLogin.do", new Endpoint() {
			public JSONObject handle(JSONObject in) throws Exception {
				User u;
				if ("2".equals(in.optString("loginType"))) {
					if (!weiboToken(in)) {
						return fail("新浪微博授权无效，请重新授权");
					}
					u = userByUid(in.optString("uId"));
					if (u == null) {
						return answer("-12");
					}
				} else {
					u = user(in.optString("phone"));
					if (u == null || u.password == null || !u.password.equals(in.optString("password"))) {
						return answer("-11");
					}
				}
				if (in.optInt("appVersion") < latestAppVersion) {
					u.log.add("login -31");
					return answer("-31").put("appDownAddress", appDownloadPath == null ? "" : url(appDownloadPath));
				}
				String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				String code = !u.paid ? "-21" : u.expireDate != null && u.expireDate.compareTo(today) < 0 ? "-22" : "0";
				u.log.add("login " + code);
				JSONObject out = answer(code).put("userId", u.userId).put("userAccount", u.account)
						.put("company", u.company).put("mobile", u.phone).put("probation", !u.paid)
						.put("shareMsg", "我在用这款保险产品查询对比工具，推荐给你：" + url("/comp/comm/listMoreApp.do?platform=android")
								+ " 推荐人手机：" + u.phone)
						.put("scoreMsg", "您当前的积分：" + u.score)
						.putOpt("upgradeProducts", sendUpgradeProducts ? UpdateEndpoints.upgradeProducts() : null);
				if (u.expireDate != null) {
					out.put("expireDate", u.expireDate);
				}
				return out;
			}
		});
		post("clientModifyPassword.do", new Endpoint() {
			public JSONObject handle(JSONObject in) throws Exception {
				User u = user(in.optString("phone"));
				if (u == null) {
					return fail("此手机号码未注册");
				}
				if (!useCode(u.phone, 2, in.optString("authMsgCode"))) {
					return fail("验证码输入错误");
				}
				u.password = in.optString("password");
				u.log.add("password reset");
				return answer("0");
			}
		});
		post("clientModifyPasswordByOnline.do", new Endpoint() {
			public JSONObject handle(JSONObject in) throws Exception {
				User u = find(in);
				if (u == null) {
					return fail("用户不存在");
				}
				if (u.password == null || !u.password.equals(in.optString("oldPassword"))) {
					return answer("-41");
				}
				u.password = in.optString("newPassword");
				u.log.add("password changed");
				return answer("0");
			}
		});
		post("clientGetUserInfo.do", new Endpoint() {
			public JSONObject handle(JSONObject in) throws Exception {
				User u = find(in);
				return u == null ? fail("用户不存在") : answer("0").put("userInfo", new JSONObject(u.info.toString()));
			}
		});
		post("clientUpdateUserInfo.do", new Endpoint() {
			public JSONObject handle(JSONObject in) throws Exception {
				User u = find(in);
				if (u == null) {
					return fail("用户不存在");
				}
				if ("updatePhone".equals(in.optString("funType"))) {
					String mobile = in.optString("mobile");
					if (user(mobile) != null) {
						return answer("-3");
					}
					if (!useCode(mobile, 4, in.optString("authCode"))) {
						return fail("验证码输入错误");
					}
					u.log.add("phone " + u.phone + " -> " + mobile);
					u.phone = mobile;
					return answer("0");
				}
				for (Iterator<String> it = in.keys(); it.hasNext();) {
					String key = it.next();
					if (!key.equals("partyId") && !key.equals("userAccount") && !key.equals("companyName")) {
						u.info.put(key, in.get(key));
					}
				}
				if (in.has("company")) {
					setCompany(u, in.optString("company"));
				}
				u.log.add("info updated");
				return answer("0");
			}
		});
		post("clientGetUserScore.do", new Endpoint() {
			public JSONObject handle(JSONObject in) throws Exception {
				User u = find(in);
				return u == null ? fail("用户不存在") : answer("0").put("totalScore", String.valueOf(u.score));
			}
		});
		post("feedback.do", new Endpoint() {
			public JSONObject handle(JSONObject in) throws Exception {
				if (in.optString("content").trim().length() == 0) {
					return fail("反馈内容不能为空");
				}
				feedbacks.add(in);
				return answer("0");
			}
		});
		post("clientShare.do", new Endpoint() {
			public JSONObject handle(JSONObject in) throws Exception {
				shares.add(in);
				return answer("0");
			}
		});
		post("logUpdate.do", new Endpoint() {
			public JSONObject handle(JSONObject in) throws Exception {
				JSONArray lc = in.optJSONArray("LC");
				if (lc == null) {
					return fail("没有日志");
				}
				for (int i = 0; i < lc.length(); i++) {
					// 日志类型见 SysUtils.LogTypeCode：A~N
					if (!lc.getJSONObject(i).optString("T").matches("[A-N]")) {
						return fail("日志类型不正确");
					}
				}
				logs.add(in);
				return answer("0");
			}
		});
		raw("/comp/comm/listMoreApp.do", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>更多应用</title></head><body><ul>");
				for (String[] app : APPS) {
					html.append("<li><a href=\"").append(url(app[2])).append("\">").append(escape(app[0]))
							.append("</a><p>").append(escape(app[1])).append("</p></li>");
				}
				byte[] body = html.append("</ul></body></html>").toString().getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
		});
	}

	/** 请求的 token 是新浪微博（替身）为请求的 uId 发放的 */
	private static boolean weiboToken(JSONObject in) {
		String uid = in.optString("uId");
		return uid.length() > 0 && uid.equals(Weibo.getUidOfToken(in.optString("token")));
	}

	private synchronized User userByUid(String uid) {
		for (User u : users) {
			if (uid.equals(u.uid)) {
				return u;
			}
		}
		return null;
	}

	/** 请求里的用户：userAccount，否则 partyId，否则 phone */
	private synchronized User find(JSONObject in) {
		String account = in.optString("userAccount");
		for (User u : users) {
			if (account.length() > 0 && account.equals(u.account)) {
				return u;
			}
		}
		User u = userById(in.optString("partyId"));
		return u != null ? u : user(in.optString("phone"));
	}

	/** 验证码对就用掉它 */
	private boolean useCode(String phone, int module, String code) {
		String key = phone + "#" + module;
		return code.length() > 0 && code.equals(codes.get(key)) && codes.remove(key) != null;
	}

	private void setCompany(User u, String company) throws Exception {
		u.company = company;
		u.info.put("company", company == null ? "" : company);
		String name = company == null ? null : companies.get(company);
		u.info.put("companyName", name == null ? "" : name);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void dispatch(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Endpoint e = endpoints.get(path.substring(path.lastIndexOf('/') + 1));
		int status = 200;
		String out;
		if (e == null) {
			status = 404;
			out = "no such endpoint: " + path;
		} else {
			try {
				String body = new String(readAll(ex.getRequestBody()), "UTF-8");
				String query = ex.getRequestURI().getRawQuery();
				String input = formField(body + (query == null ? "" : "&" + query), "inputData");
				JSONObject in = input == null || input.trim().length() == 0 ? new JSONObject() : new JSONObject(input);
				synchronized (this) {
					out = e.handle(in).toString();
				}
			} catch (Exception x) {
				status = 500;
				out = String.valueOf(x);
			}
		}
		byte[] data = out.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	private static String formField(String form, String name) throws IOException {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		}
		return null;
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = is.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		return bos.toByteArray();
	}

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d+)");

	/** 提供文件内容：带 Content-Length；下载工具分段请求的 Range: bytes=起-止 答 206 与那一段 */
	public static void serveFile(HttpExchange ex, byte[] data) throws IOException {
		readAll(ex.getRequestBody());
		int start = 0, end = data.length - 1, status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		// Only the closed form "bytes=start-end" is honoured. Open-ended, suffix and multi-part
		// ranges get the whole file with 200, which HTTP allows, since a server may ignore Range.
		// A start at or past the end of the data still answers 206 with no body, unlike HTTP,
		// which calls for 416 when a range cannot be satisfied.
		if (m != null && m.matches()) {
			start = Integer.parseInt(m.group(1));
			end = Math.min(end, Integer.parseInt(m.group(2)));
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
		}
		int length = Math.max(0, end - start + 1);
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(status, length == 0 ? -1 : length);
		OutputStream os = ex.getResponseBody();
		os.write(data, start, length);
		os.close();
	}
}
