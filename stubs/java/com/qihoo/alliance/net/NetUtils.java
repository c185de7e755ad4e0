/*
 * Stand-in for the 360 alliance SDK's net.NetUtils: encodes a query value (Base64 of its UTF-8 bytes),
 * reads a reply body (gzip when the server says so) and parses JSON.
 */
package com.qihoo.alliance.net;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class NetUtils {

	public static String encode(String value) throws Exception {
		return value == null ? null : Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
	}

	/** The body of a 200 reply, or null. */
	public static String readResponse(HttpResponse response) throws Exception {
		if (response.getStatusLine().getStatusCode() != 200 || response.getEntity() == null) {
			return null;
		}
		InputStream in = response.getEntity().getContent();
		Header encoding = response.getFirstHeader("Content-Encoding");
		if (encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
			in = new GZIPInputStream(in);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** The JSON object in text, or null when it is none. */
	public static JSONObject parseJson(String text) {
		try {
			return text == null ? null : new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}
}
