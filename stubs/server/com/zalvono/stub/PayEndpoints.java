/*
 * 测试用的服务器替身（付费部分）：应用服务器的 getPayType.do、exchangeMember.do、activation.do、
 * clientUpUserPayInfo.do，以及支付服务器的 /ckapi/api/gamepay/order/<id>。
 * 为测试和本地启动而写，不是真实的收费系统：默认谁都未付费，只有测试自己的调用
 * （registerCard、给 User.score 赋值、AlipayServiceStub.succeedNextPayment）才能让一次支付成功。
 */
package com.zalvono.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayEndpoints {

	/** 支付宝套餐（payType "1"）：id, name, lastPrice(元), monthNum, price(原价), remark, discount */
	private static final String[][] ALIPAY_PLANS = {
			{ "101", "包月会员", "10", "1", "12", "按月付费", "8.3" },
			{ "103", "包季会员", "25", "3", "36", "按季付费", "6.9" },
			{ "112", "包年会员", "88", "12", "144", "按年付费", "6.1" } };
	/** 积分套餐（payType "2"）：lastPrice 是所需积分 */
	private static final String[][] SCORE_PLANS = {
			{ "201", "积分兑换一个月", "500", "1", "500", "500积分兑换一个月", "10" },
			{ "203", "积分兑换三个月", "1200", "3", "1500", "1200积分兑换三个月", "8" } };

	private static StubServer server;
	/** 测试登记的点卡：卡号 -> Card */
	private static final Map<String, Card> cards = new ConcurrentHashMap<String, Card>();
	/** 支付服务器替身生成的订单：orderNo -> 订单 JSON */
	private static final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
	private static final AtomicLong orderSeq = new AtomicLong(1000);

	private static class Card {
		String password;
		boolean used;
	}

	public static void install(StubServer s) {
		server = s;
		s.post("getPayType.do", new StubServer.Endpoint() {
			public JSONObject handle(JSONObject in) throws Exception {
				String type = in.optString("payType");
				String[][] plans = "1".equals(type) ? ALIPAY_PLANS : "2".equals(type) ? SCORE_PLANS : null;
				if (plans == null) {
					return fail("未知的支付方式");
				}
				JSONArray arr = new JSONArray();
				for (String[] p : plans) {
					arr.put(plan(p));
				}
				return StubServer.answer("0").put("payType", arr);
			}
		});
		s.post("exchangeMember.do", new StubServer.Endpoint() {
			public JSONObject handle(JSONObject in) throws Exception {
				StubServer.User user = server.userById(in.optString("partyId"));
				String[] p = find(SCORE_PLANS, in.optString("payType"));
				if (user == null || p == null) {
					return fail(user == null ? "用户不存在" : "兑换方式不存在");
				}
				int need = Integer.parseInt(p[2]);
				synchronized (user) {
					if (user.score < need) {
						return StubServer.answer("-14");
					}
					user.score -= need;
				}
				server.markPaid(user.userId);
				return StubServer.answer("0").put("content", "兑换成功，" + p[1]);
			}
		});
		s.post("activation.do", new StubServer.Endpoint() {
			public JSONObject handle(JSONObject in) throws Exception {
				StubServer.User user = server.userById(in.optString("partyId"));
				if (user == null) {
					return fail("用户不存在");
				}
				String code = server.code(in.optString("phone"), 6);
				if (code == null || !code.equals(in.optString("authMsgCode"))) {
					return fail("验证码输入错误");
				}
				Card card = cards.get(in.optString("cardNo"));
				if (card == null || !card.password.equals(in.optString("passWord"))) {
					return StubServer.answer("-51");
				}
				synchronized (card) {
					if (card.used) {
						return StubServer.answer("-53");
					}
					card.used = true;
				}
				server.markPaid(user.userId);
				return StubServer.answer("0").put("content", "点卡激活成功");
			}
		});
		s.post("clientUpUserPayInfo.do", new StubServer.Endpoint() {
			public JSONObject handle(JSONObject in) throws Exception {
				StubServer.User user = server.userById(in.optString("partyId"));
				// 只认支付服务器替身生成过、并经支付宝替身付过款的订单，每个订单只能用一次
				JSONObject order = orders.get(in.optString("orderNo"));
				if (user == null || order == null || order.optInt("payStatus") != 1) {
					return fail("订单不存在或未付款");
				}
				orders.remove(in.optString("orderNo"));
				server.markPaid(user.userId);
				return StubServer.answer("0").put("content", "支付成功，会员资格已开通");
			}
		});
		s.raw("/ckapi/api/gamepay/order/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				int status = 200;
				String out;
				try {
					Map<String, String> form = form(ex);
					long orderId = orderSeq.incrementAndGet();
					Date now = new Date();
					String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + orderId;
					JSONObject order = new JSONObject().put("propsId", form.get("propsId"))
							.put("userID", form.get("userID")).put("num", form.get("num"))
							.put("propsType", form.get("propsType")).put("provider", "stub")
							.put("price", String.valueOf(Float.parseFloat(form.get("price")))).put("priceType", "0")
							.put("payStatus", 0).put("orderId", orderId).put("orderNo", orderNo)
							.put("orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)).put("payType", 1);
					orders.put(orderNo, order);
					out = new JSONObject().put("ret", "0001").put("retMsg", "下单成功").put("order", order).toString();
				} catch (Exception e) {
					status = 500;
					out = String.valueOf(e);
				}
				byte[] body = out.getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
				ex.sendResponseHeaders(status, body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
		});
	}

	/** 测试调用：登记一张未使用的点卡，密码是 AES 加密后的串（与应用发送的 passWord 相同） */
	public static void registerCard(String cardNo, String aesPassword) {
		Card card = new Card();
		card.password = aesPassword;
		cards.put(cardNo, card);
	}

	/** 支付宝替身答付款成功时调用：订单记为已付 */
	static void orderPaid(String orderNo) {
		JSONObject order = orders.get(orderNo);
		if (order != null) {
			try {
				order.put("payStatus", 1);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static JSONObject fail(String msg) throws Exception {
		return StubServer.answer("-1").put("content", msg);
	}

	private static JSONObject plan(String[] p) throws Exception {
		return new JSONObject().put("id", p[0]).put("name", p[1]).put("lastPrice", p[2]).put("monthNum", p[3])
				.put("price", p[4]).put("remark", p[5]).put("discount", p[6]);
	}

	private static String[] find(String[][] plans, String id) {
		for (String[] p : plans) {
			if (p[0].equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** 读表单：POST 的请求体与 URL 上的查询串 */
	private static Map<String, String> form(HttpExchange ex) throws Exception {
		InputStream is = ex.getRequestBody();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = is.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		String query = ex.getRequestURI().getRawQuery();
		String body = bos.toString("UTF-8") + (query == null ? "" : "&" + query);
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return map;
	}
}
