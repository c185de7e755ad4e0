/*
 * Sends signed multipart HTTP POSTs and reports whether the server's reply signals success. post
 * stamps the params with a millisecond "ts", sums the byte size of the upload parts, signs the
 * params through signParams, then attaches the parts and posts through HttpConnection with a
 * string parser. isNetworkAvailable stands apart from post.
 */
package com.zentero.framework.send;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.zentero.framework.FrameworkLog;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.zentero.framework.client.HttpConnection;
import com.zentero.framework.client.RequestParams;
import com.zentero.framework.client.parser.StringResponseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * http请求控制类，支持文件上传，文件流上传，参数上传
 */
public class HttpSender {
	private static final String TAG = "HttpSend";

	private String signSecret;

	
	public HttpSender(String signSecret) {
		this.signSecret = signSecret;
	}

	//params拼接
	private String signParams(HashMap params, String secret) {
		// Entries are sorted by key so the signature does not depend on map iteration order; keys
		// and values are cast to String.
		List<Map.Entry<String, String>> maps = new ArrayList(params.entrySet());
		Collections.sort(maps, new Comparator() {
			public int compare(Object paramObject1, Object paramObject2) {
				Map.Entry e1 = (Map.Entry)paramObject1;
				Map.Entry e2 = (Map.Entry)paramObject2;
				return ((String)e1.getKey()).toString().compareTo((String)e2.getKey());
			}
		});
		StringBuilder sb1 = new StringBuilder();
		for (Map.Entry<String, String> entry : maps) {
			sb1.append((String)entry.getKey()).append('=').append((String)entry.getValue()).append('&');
		}
		if (sb1.toString().endsWith("&")) {
			sb1.deleteCharAt(sb1.length() - 1);
		}

		// The secret is appended with no separator, e.g. {b=2, a=1} with secret "k5" hashes
		// "a=1&b=2k5"; an empty map hashes the secret alone.
		String paramBase = Md5Util.md5(sb1.append(secret).toString());
		FrameworkLog.info(TAG, "MD5Sign=" + paramBase);
		return paramBase;
	}

	public boolean isNetworkAvailable(Context context) {

		boolean isAvailable = false;
		ConnectivityManager mgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True as soon as any network reports CONNECTED; a null array yields false.
		NetworkInfo[] info = mgr.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					isAvailable = true;
					break;
				}
			}
		}
		return isAvailable;
	}

	/**
	 * 提交请求，参数用签名key签名后连同上传数据一起发送
	 */
	public boolean post(Context context ,String url, HashMap params,
			UploadPart... parts) throws IOException {
		Log.d("HttpSend", "enter post.");
		long ts = System.currentTimeMillis();
		// ts goes in before signing, so it is covered by the signature; null params skip both ts
		// and sign.
		if (params != null)
			params.put("ts", (ts) + "");

		HttpConnection conn = new HttpConnection(context);

		RequestParams rp = new RequestParams(params);
		int len = 0;
		if (parts != null) {
			UploadPart[] arrayOfUploadPart = parts;
			int i = arrayOfUploadPart.length;
			for (int j = 0; j < i; j++) {
				UploadPart part = arrayOfUploadPart[j];
				if (part.getFile() != null) {
					FrameworkLog.d(TAG, "post, getInStream != null.");
					// Files count their length on disk, data parts their array length.
					len += part.getFile().length();
				} else {
					FrameworkLog.d(TAG, "post, getInStream == null.");
					len += part.getData().length;
				}
			}
		}
		// Example: a 100-byte file plus a 20-byte array with secret "k" signs with "k120".
		if (params != null) {
			// the signing secret is suffixed with the total upload size
			String sign = signParams(params, signSecret + len);
			// sign is added to rp only, so it never enters the hashed params.
			rp.add("sign", sign);
		}
		if (parts != null)
			for (UploadPart part : parts) {
				if (part.getFile() != null)
					rp.addFile(part.getName(), part.getFile());
				else
					rp.addData(part.getName(), part.getData());
			}

		HttpConnection.TransferResult result = (HttpConnection.TransferResult) conn.post(url, rp, new StringResponseParser());
		String resp = (String) result.getBody();
		Log.d("HttpSend", "resp is : " + resp);
		// Success means a non-empty body containing "succ" anywhere.
		if ((!TextUtils.isEmpty(resp)) && (resp.contains("succ")))
			return true;
		else {
			return false;
		}
	}
}
