package com.zentero.framework.send;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.zentero.framework.FrameworkLog;
import com.zentero.framework.MD5;
import com.zentero.framework.client.HttpConnection;
import com.zentero.framework.client.RequestParams;
import com.zentero.framework.client.parser.StringResponseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * http请求控制类，支持文件上传，文件流上传，参数上传
 */
public class HttpSender {
	private static final String TAG = "HttpSend";

	private String signSecret;

	public HttpSender(String s) {
		signSecret = s;
	}

	private String signParams(HashMap hashmap, String s) {
		List list = new ArrayList(hashmap.entrySet());
		Collections.sort(list, new Comparator<Map.Entry>() {

			public int compare(Map.Entry entry, Map.Entry entry1) {
				return ((String) entry.getKey()).toString().compareTo(
						(String) entry1.getKey());
			}
		});
		StringBuilder stringbuilder = new StringBuilder();
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			stringbuilder.append((String) entry.getKey()).append('=')
					.append((String) entry.getValue()).append('&');
		}

		if (stringbuilder.toString().endsWith("&"))
			stringbuilder.deleteCharAt(stringbuilder.length() - 1);
		String s1 = MD5.getMD5(stringbuilder.append(s).toString());
		FrameworkLog.info("HttpSend", (new StringBuilder("MD5Sign=")).append(s1)
				.toString());
		return s1;
	}

	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivitymanager = (ConnectivityManager) context
				.getSystemService("connectivity");
		NetworkInfo anetworkinfo[] = connectivitymanager
				.getAllNetworkInfo();
		if (anetworkinfo != null) {
			for (int i = 0; i < anetworkinfo.length; i++) {
				if (anetworkinfo[i].getState() == android.net.NetworkInfo.State.CONNECTED)
					return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 提交请求，参数用签名key签名后连同上传数据一起发送
	 */
	public boolean post(Context context, String s, HashMap hashmap,
			UploadPart... auploadpart) throws IOException {
		Log.d("HttpSend", "enter post.");
		long l = System.currentTimeMillis();
		hashmap.put("ts", (new StringBuilder()).append(l).toString());
		HttpConnection httpconnection = new HttpConnection(context);
		RequestParams requestparams = new RequestParams(hashmap);
		int i = 0;
		if (auploadpart != null) {
			UploadPart auploadpart1[] = auploadpart;
			int j = auploadpart1.length;
			int k = 0;
			do {
				if (k >= j)
					break;
				UploadPart uploadpart = auploadpart1[k];
				if (uploadpart.getInputStream() != null) {
					FrameworkLog.d("HttpSend", "post, getInStream != null.");
					i = (int) ((long) i + uploadpart.getFile().length());
				} else {
					FrameworkLog.d("HttpSend", "post, getInStream == null.");
					i += uploadpart.getBytes().length;
				}
				k++;
			} while (true);
		}
		if (hashmap != null)
			requestparams
					.put("sign", signParams(hashmap, (new StringBuilder())
							.append(signSecret).append(i).toString()));
		if (auploadpart != null) {
			UploadPart auploadpart2[] = auploadpart;
			int l1 = auploadpart2.length;
			for (int i1 = 0; i1 < l1; i1++) {
				UploadPart uploadpart1 = auploadpart2[i1];
				requestparams.put(uploadpart1.getName(), uploadpart1.getFile());
			}

		}
		String s1 = (String) ((HttpConnection.TransferResult) httpconnection.send(
				s, requestparams, new StringResponseParser()))
				.getResult();
		Log.d("HttpSend", (new StringBuilder("resp is : ")).append(s1)
				.toString());
		return (!TextUtils.isEmpty(s1)) && s1.contains("succ");
	}
}
