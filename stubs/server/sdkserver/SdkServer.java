package sdkserver;

import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.sign.UrlSigner;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Stands in for the 360 SDK's servers (accounts, game center, stats, files), which can't be had:
 * a JDK HttpServer on 127.0.0.1 and a free port. Routes are keyed by path (a key ending in "/" takes
 * the paths under it; "path?method=M" takes the calls of that path whose method is M); state is kept in memory. Each call's parameters are read the way the SDK
 * writes them: query and form, the accounts API's "parad" (DES with UrlSigner.getKey()), and
 * HttpParams2's encrypted user params ("params" with the key in "ek", checked against "sign", or a form's "signid").
 * Replies are plain JSON {"errno","errmsg","data"}; replies to "parad" calls are encrypted with
 * UrlSigner.getKey(), as UrlSigner.decrypt expects. Bodies are gzipped when the client accepts it.
 */
public class SdkServer {

	/** A route: answers one call. */
	public interface Route {
		Reply handle(Call call) throws Exception;
	}

	public static class Call {
		public String method;
		public String path;
		/** The decrypted key of an HttpParams2 call, or null. */
		public String key;
		public boolean accountsApi;
		/** The Cookie header, or null. */
		public String cookie;
		public final Map<String, String> params = new LinkedHashMap<String, String>();

		public String param(String name) {
			return params.get(name);
		}
	}

	public static class Reply {
		public int status = 200;
		public String type = "application/json; charset=utf-8";
		public byte[] body;

		public static Reply bytes(int status, String type, byte[] body) {
			Reply reply = new Reply();
			reply.status = status;
			reply.type = type;
			reply.body = body;
			return reply;
		}

		public static Reply json(JSONObject json) throws Exception {
			return bytes(200, "application/json; charset=utf-8", json.toString().getBytes("UTF-8"));
		}

		public static Reply ok(Object data) throws Exception {
			return json(new JSONObject().put("errno", 0).put("errmsg", "ok").put("data", data));
		}

		public static Reply error(int errno, String errmsg) throws Exception {
			return json(new JSONObject().put("errno", errno).put("errmsg", errmsg));
		}
	}

	/** Milliseconds stop() lets the requests already sent reach the server before it closes. */
	private static final long STOP_GRACE_MILLIS = 100;

	private final HttpServer http;
	private String previousSetting;
	private boolean used;
	private final ExecutorService executor;
	private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	/** Milliseconds each reply waits (to make the client time out). */
	public volatile long delayMillis;
	/** Files served under /files/, by path. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** 360 accounts by qid: username, nickname, head_pic, loginemail, and the Q/T last issued. */
	public final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
	/** Login API failure reports received (errcode, api, content, ...). */
	public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private SdkServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "sdk-server");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(executor);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		Routes.addAll(this);
	}

	public static SdkServer start() throws IOException {
		SdkServer server = new SdkServer();
		server.http.start();
		return server;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Points the SDK at this server (the sdk.server.url setting). */
	public SdkServer useAsSdkServer() {
		previousSetting = System.getProperty(HttpUtils.SERVER_URL_PROPERTY);
		used = true;
		System.setProperty(HttpUtils.SERVER_URL_PROPERTY, url());
		return this;
	}

	/** Stops the server and, if it was the SDK's server, puts the sdk.server.url setting back as it was. */
	public void stop() {
		if (used) {
			restoreSetting(previousSetting);
		}
		// answers the requests already on their way first: HttpServer.stop can leave a connection that it accepts
		// meanwhile open and unanswered, and its client then waits its whole read timeout
		try {
			Thread.sleep(STOP_GRACE_MILLIS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		http.stop(0);
		executor.shutdownNow();
	}

	/** Sets sdk.server.url back to a saved value (the build's loopback default), or clears it. */
	public static void restoreSetting(String value) {
		if (value == null) {
			System.clearProperty(HttpUtils.SERVER_URL_PROPERTY);
		} else {
			System.setProperty(HttpUtils.SERVER_URL_PROPERTY, value);
		}
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	private Route find(String path) {
		Route route = routes.get(path);
		if (route != null) {
			return route;
		}
		String best = "";
		for (String key : routes.keySet()) {
			if (key.endsWith("/") && path.startsWith(key) && key.length() > best.length()) {
				best = key;
			}
		}
		return routes.get(best);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		Call call = new Call();
		try {
			if (delayMillis > 0) {
				Thread.sleep(delayMillis);
			}
			call.method = exchange.getRequestMethod();
			call.path = exchange.getRequestURI().getPath();
			call.cookie = exchange.getRequestHeaders().getFirst("Cookie");
			parse(exchange.getRequestURI().getRawQuery(), call.params);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), call.params);
			}
			reply = decode(call);
			if (reply == null) {
				Route route = routes.get(call.path + "?method=" + call.param("method"));
				route = route != null ? route : find(call.path);
				reply = route == null ? Reply.bytes(404, "text/plain", "no route".getBytes("UTF-8")) : route.handle(call);
			}
			if (call.accountsApi && reply.status == 200) {
				reply.body = CryptoUtils.encrypt(new String(reply.body, "UTF-8"), UrlSigner.getKey()).getBytes("UTF-8");
			}
		} catch (Exception e) {
			reply = Reply.bytes(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			exchange.sendResponseHeaders(reply.status, 0);
			GZIPOutputStream out = new GZIPOutputStream(exchange.getResponseBody());
			out.write(reply.body);
			out.close();
		} else {
			exchange.sendResponseHeaders(reply.status, reply.body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply.body);
			out.close();
		}
	}

	/** Reads the SDK's encrypted parameters into call.params; a reply if they are bad. */
	private static Reply decode(Call call) throws Exception {
		String parad = call.params.remove("parad");
		if (parad != null) {
			call.accountsApi = true;
			String query = CryptoUtils.decrypt(parad.replace(' ', '+'), UrlSigner.getKey());
			if (query == null) {
				return Reply.error(-1, "bad parad");
			}
			parse(query, call.params);
		}
		String ek = call.params.remove("ek");
		if (ek != null) {
			call.key = CryptoUtils.decrypt(ek, UrlSigner.getKey());
			String query = call.key == null ? null : CryptoUtils.decrypt(call.params.remove("params"), call.key);
			if (query == null) {
				return Reply.error(-1, "bad params");
			}
			Map<String, String> user = new LinkedHashMap<String, String>();
			parse(query, user);
			List<HttpParams2.NameValue> signed = new ArrayList<HttpParams2.NameValue>();
			for (Map.Entry<String, String> e : user.entrySet()) {
				signed.add(new HttpParams2.NameValue(e.getKey(), e.getValue()));
			}
			String sign = call.params.remove("sign");
			if (!HttpParams2.sign(signed, call.key).equals(sign != null ? sign : call.params.remove("signid"))) {
				return Reply.error(-1, "sign error");
			}
			call.params.putAll(user);
		}
		return null;
	}

	private static void parse(String query, Map<String, String> into) throws Exception {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
