package com.qihoo.gamecenter.sdk.common.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Http工具：URL规范化（系统属性sdk.server.url可把请求指向另一台服务器）、响应解压、读取、cookie与表单参数。
 */
public class HttpUtils {

	/** 设置后，所有SDK请求的scheme与host换成该地址，路径与参数不变，如 http://127.0.0.1:8731 */
	public static final String SERVER_URL_PROPERTY = "sdk.server.url";

	public static String normalizeUrl(String url) {
		if (url == null) {
			return null;
		}
		url = url.trim();
		String server = System.getProperty(SERVER_URL_PROPERTY);
		int hostStart = url.indexOf("://");
		if (TextUtils.isEmpty(server) || hostStart < 0) {
			return url;
		}
		hostStart += 3;
		int end = url.length();
		for (char c : new char[] { '/', '?', '#' }) {
			int i = url.indexOf(c, hostStart);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(end);
	}

	/** 按Content-Encoding解压响应内容（gzip、deflate）。 */
	public static InputStream openContent(HttpEntity entity) throws IOException {
		InputStream in = entity.getContent();
		Header encoding = entity.getContentEncoding();
		String value = encoding == null ? "" : encoding.getValue().toLowerCase();
		if (value.contains("gzip")) {
			return new GZIPInputStream(in);
		} else if (value.contains("deflate")) {
			return new InflaterInputStream(in);
		}
		return in;
	}

	public static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		return out.toString("UTF-8");
	}

	/** 响应的Set-Cookie，每项取 name=value 部分；没有时为null。 */
	public static String[] extractCookies(HttpResponse response) {
		Header[] headers = response.getHeaders("Set-Cookie");
		if (headers == null || headers.length == 0) {
			return null;
		}
		String[] cookies = new String[headers.length];
		for (int i = 0; i < headers.length; i++) {
			String value = headers[i].getValue();
			int end = value.indexOf(';');
			cookies[i] = end < 0 ? value : value.substring(0, end);
		}
		return cookies;
	}

	public static ArrayList<NameValuePair> encodeParams(HashMap params) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Object o : params.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				list.add(new BasicNameValuePair(String.valueOf(entry.getKey()),
						entry.getValue() == null ? "" : String.valueOf(entry.getValue())));
			}
		}
		return list;
	}
}
