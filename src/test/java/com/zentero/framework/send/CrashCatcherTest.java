package com.zentero.framework.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class CrashCatcherTest {
	private static final String SECRET = "s3cret";

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("ISO-8859-1");
	}

	/** Upload stand-in: checks ts and sign = md5(sorted k=v&... + secret + file bytes), answers "succ". */
	private static HttpServer startServer(final List<String> answers) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/crash/upload", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				String body = read(ex.getRequestBody());
				TreeMap<String, String> params = new TreeMap<String, String>();
				int fileBytes = 0;
				for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
					int split = part.indexOf("\r\n\r\n");
					if (split < 0) {
						continue;
					}
					String head = part.substring(0, split);
					String value = part.substring(split + 4, part.length() - 2);
					if (head.contains("filename=")) {
						fileBytes += value.length();
					} else {
						params.put(head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1"), value);
					}
				}
				String sign = params.remove("sign");
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> e : params.entrySet()) {
					sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
				}
				boolean ok = params.containsKey("ts") && fileBytes > 0
						&& Md5Util.md5(sb + SECRET + fileBytes).equals(sign);
				byte[] out = (ok ? "succ" : "fail").getBytes();
				answers.add(new String(out));
				ex.sendResponseHeaders(200, out.length);
				ex.getResponseBody().write(out);
				ex.close();
			}
		});
		server.start();
		return server;
	}

	@Test
	public void crashLogIsWrittenThenUploadedSignedAndDeleted() throws Exception {
		List<String> answers = Collections.synchronizedList(new ArrayList<String>());
		HttpServer server = startServer(answers);
		String setting = System.getProperty("sdk.server.url");
		System.setProperty("sdk.server.url", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			HashMap<String, String> extra = new HashMap<String, String>();
			extra.put("ver=", "1.0");
			HashMap<String, String> post = new HashMap<String, String>();
			post.put("app", "star");
			CrashCatcher catcher = CrashCatcher.getInstance();
			catcher.init(ctx, extra, post, SECRET);
			catcher.dumpThrowable(new IllegalStateException("boom"));
			File log = new File(ErrorLogUtil.LOG_DIR, ErrorLogUtil.currentLogName);
			String[] lines = read(new FileInputStream(log)).split("\n");
			assertEquals(2, lines.length);
			assertTrue(lines[0].startsWith("FILE_CREATE_TIME"));
			assertTrue(lines[1].contains("ver=1.0*^*java.lang.IllegalStateException: boom@_@"));

			// no wifi and the 300 s since the last send have not passed: logged, not sent
			CrashCatcher.ReportThread thread = catcher.createErrorLog("second");
			thread.start();
			thread.join();
			assertTrue(read(new FileInputStream(log)).contains("second*^*"));
			assertTrue(answers.isEmpty());

			PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(ErrorLogUtil.SEND_TIME_KEY, "1").commit();
			catcher.sendLogs();
			for (int i = 0; i < 500 && log.exists(); i++) {
				Thread.sleep(10);
			}
			assertEquals(Collections.singletonList("succ"), answers);
			assertFalse(log.exists());

			// a part held in memory is sent and signed with its length as well
			assertTrue(new HttpSender(SECRET).post(ctx, "http://127.0.0.1:" + server.getAddress().getPort() + "/crash/upload", post,
					new UploadPart("trace", null, null, "boom".getBytes())));
		} finally {
			sdkserver.SdkServer.restoreSetting(setting);
			server.stop(0);
		}
	}
}
