/*
 * Stand-in for the payment gateway (https://gateway.example/hfwebbusi/...), which can't be had
 * here: a small HTTP server on a free loopback port that serves every endpoint the SDK calls.
 * Encrypted bodies are read with the SDK's own cipher. It keeps real state: devices and their
 * client ids, orders with their platform order id and SMS command, verify codes, the billing
 * config and its MD5, uploaded logs and error reports, and the current version with its APK.
 * It is a billing service: orders stay unpaid; only a test's own call (markPaid) pays one.
 * start() points the SDK at it through the huafubao.gateway property.
 */
package com.dallanex.huafubao.stubs;

import com.dallanex.huafubao.request.ApiEndpoint;
import com.dallanex.huafubao.security.cipher.CipherUtil;
import com.dallanex.huafubao.service.SmsBillingUpdateService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class GatewayStub implements HttpHandler {

	/** One order of the gateway. */
	public static final class Order {
		public String platOrderId;
		public String orderId;
		public String merId;
		public String goodsId;
		public String amount;
		public String port;
		public String command;
		public String verifyCode;
		public String mobileId;
		public boolean paid;
	}

	private static final String PORT = "1065800830";

	private HttpServer server;
	private final AtomicInteger sequence = new AtomicInteger(1000);
	private final Map<String, Order> orders = Collections.synchronizedMap(new HashMap<String, Order>());
	private final Map<String, String> clientIds = Collections.synchronizedMap(new HashMap<String, String>());
	private final Map<String, Integer> failures = Collections.synchronizedMap(new HashMap<String, Integer>());
	private final Map<String, Long> delays = Collections.synchronizedMap(new HashMap<String, Long>());
	/** Every request as the gateway read it: path, then the JSON body. */
	public final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());
	/** Every raw request body by path, as it came over the wire. */
	public final Map<String, byte[]> rawBodies = Collections.synchronizedMap(new HashMap<String, byte[]>());
	public final List<String> behaviorLogs = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> errorReports = Collections.synchronizedList(new ArrayList<String>());

	public volatile String billingConfig = "";
	/** When set, the config reply carries this MD5 instead of the content's. */
	public volatile String configMd5Override;
	public volatile String versionCode = "10112";
	public volatile String updateInfo = "";
	public volatile byte[] apk = new byte[0];

	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		System.setProperty(ApiEndpoint.GATEWAY_PROPERTY, address());
		return address();
	}

	public void stop() {
		System.clearProperty(ApiEndpoint.GATEWAY_PROPERTY);
		server.stop(0);
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The next request to a path ending in pathEnd gets this HTTP status. */
	public void failNext(String pathEnd, int status) {
		failures.put(pathEnd, status);
	}

	/** Requests to a path ending in pathEnd wait this long before the reply. */
	public void delay(String pathEnd, long millis) {
		delays.put(pathEnd, millis);
	}

	public Order order(String platOrderId) {
		return orders.get(platOrderId);
	}

	public Order orderByOrderId(String orderId) {
		synchronized (orders) {
			for (Order order : orders.values()) {
				if (orderId.equals(order.orderId)) {
					return order;
				}
			}
		}
		return null;
	}

	public void markPaid(String platOrderId) {
		orders.get(platOrderId).paid = true;
	}

	/** The JSON bodies read for a path ending in pathEnd, oldest first. */
	public List<JSONObject> bodies(String pathEnd) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		synchronized (requests) {
			for (String[] request : requests) {
				if (request[0].endsWith(pathEnd)) {
					found.add(new JSONObject(request[1]));
				}
			}
		}
		return found;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] raw = readAll(exchange.getRequestBody());
		try {
			String delayed = match(delays, path);
			if (delayed != null) {
				Thread.sleep(delays.get(delayed));
			}
			if (path.endsWith(".apk")) {
				reply(exchange, 200, apk, "application/vnd.android.package-archive");
				return;
			}
			rawBodies.put(path, raw);
			String body = read(raw);
			requests.add(new String[] { path, body });
			String failing = match(failures, path);
			if (failing != null) {
				reply(exchange, failures.remove(failing), "gateway failure".getBytes(StandardCharsets.UTF_8), "text/plain");
				return;
			}
			JSONObject answer = answer(path, body.isEmpty() ? new JSONObject() : new JSONObject(body));
			reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
		} catch (Exception e) {
			reply(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	private JSONObject answer(String path, JSONObject in) throws JSONException {
		JSONObject out = new JSONObject();
		out.put("retCode", "0000");
		String device = in.optString("IMEI");
		if (!clientIds.containsKey(device)) {
			clientIds.put(device, "C" + sequence.incrementAndGet());
		}
		if (path.endsWith("/clientUser.do")) {
			out.put("clientid", clientIds.get(device));
		} else if (path.endsWith("/wxOrder.do") || path.endsWith("/fetchMo.do")) {
			Order order = new Order();
			order.platOrderId = "P" + sequence.incrementAndGet();
			order.orderId = in.has("orderid") ? in.getString("orderid") : "M" + order.platOrderId;
			order.merId = in.optString("merid");
			order.goodsId = in.optString("goodsid");
			order.amount = in.optString("amount");
			order.port = PORT;
			order.command = "HFB" + order.merId + order.goodsId + order.platOrderId;
			orders.put(order.platOrderId, order);
			out.put("clientid", clientIds.get(device));
			out.put("platordid", order.platOrderId);
			out.put("orderid", order.orderId);
			out.put("goodsname", "商品" + order.goodsId);
			out.put("amount", order.amount);
			out.put("mername", "商户" + order.merId);
			out.put("cusphone", "4000000000");
			out.put("mo1Called", order.port);
			out.put("mo1Msg", order.command);
			out.put("mobileid", in.optString("mobileid"));
			out.put("businesstype", "0612");
		} else if (path.endsWith("/zhPay.do")) {
			Order order = orders.get(in.optString("platordid"));
			if (order == null) {
				return refuse(out, "1002", "订单不存在");
			}
			order.mobileId = in.optString("mobileid");
			order.verifyCode = String.valueOf(100000 + sequence.incrementAndGet() % 900000);
			out.put("merid", order.merId);
			out.put("goodsid", order.goodsId);
			out.put("amount", order.amount);
			out.put("orderid", order.orderId);
			out.put("transeq", "T" + order.platOrderId);
			out.put("banktrace", "B" + order.platOrderId);
			out.put("businesstype", "0612");
			out.put("bankid", "CMCC");
		} else if (path.endsWith("/bsVerifyCodePay.do")) {
			Order order = orders.get(in.optString("platordid"));
			if (order == null || order.verifyCode == null) {
				return refuse(out, "1002", "订单不存在");
			}
			if (!order.verifyCode.equals(in.optString("verifycode"))
					|| !in.optString("mobileid").equals(order.mobileId)) {
				return refuse(out, "1003", "验证码错误");
			}
		} else if (path.endsWith("/zhWxQueryOrder.do")) {
			Order order = orders.get(in.optString("platordid"));
			if (order == null) {
				return refuse(out, "1002", "订单不存在");
			}
			out.put("orderid", order.orderId);
			out.put("orderState", order.paid ? "2" : "3");
		} else if (path.endsWith("/updateBill.do")) {
			String md5 = SmsBillingUpdateService.md5Hex(billingConfig);
			if (billingConfig.isEmpty() || md5.equals(in.optString("MD5"))) {
				out.put("needUpdate", "N");
			} else {
				out.put("needUpdate", "Y");
				out.put("content", billingConfig);
				out.put("MD5", configMd5Override != null ? configMd5Override : md5);
			}
		} else if (path.endsWith("/wxUserBehavior.do")) {
			behaviorLogs.add(in.optString("KEY"));
		} else if (path.endsWith("/wxError.do")) {
			errorReports.add(in.optString("error"));
		} else if (path.endsWith("/wxVersionUpdate.do")) {
			boolean newer = Long.parseLong(versionCode) > in.optLong("versionCode");
			out.put("retCode", newer ? "1" : "0");
			if (newer) {
				out.put("updateInfo", updateInfo);
				out.put("URL", address() + "/download/huafubao.apk");
			}
		} else {
			return refuse(out, "9999", "未知接口");
		}
		return out;
	}

	private static JSONObject refuse(JSONObject out, String code, String message) throws JSONException {
		out.put("retCode", code);
		out.put("retMsg", message);
		return out;
	}

	/** Plain JSON as it is; any other body is decrypted with the SDK's cipher. */
	private static String read(byte[] raw) throws Exception {
		String text = new String(raw, StandardCharsets.UTF_8).trim();
		if (raw.length == 0 || text.startsWith("{")) {
			return text;
		}
		return new CipherUtil().decrypt(raw);
	}

	/** The key of byPathEnd that path ends in, or null. */
	private static String match(Map<String, ?> byPathEnd, String path) {
		synchronized (byPathEnd) {
			for (String pathEnd : byPathEnd.keySet()) {
				if (path.endsWith(pathEnd)) {
					return pathEnd;
				}
			}
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
