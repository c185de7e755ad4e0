package com.qihoo360.accounts.api.http;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 经SDK的HTTP层（HttpExecutor）发送一个IHttpPostHelper，返回解密后的帐号接口JSON；
 * 请求失败或内容无法解密时为 {"errno":-1,"errmsg":...}。在后台线程调用。
 */
public class HttpPoster {

	public static String post(Context context, IHttpPostHelper helper) {
		HttpExecutor executor = HttpExecutor.create(context);
		String cookie = helper.getCookie(null);
		if (!TextUtils.isEmpty(cookie)) {
			executor.setCookies(cookie.split("; "));
		}
		String res = executor.postForm(helper.getUri().toString(), new ArrayList<NameValuePair>(helper.getCryptedParams()), null);
		try {
			JSONObject wrapper = new JSONObject(res);
			if (wrapper.optInt("error_code", -1) != 0) {
				return HttpParams2.buildResult(-1, wrapper.optString("error_msg", "网络请求失败"));
			}
			String plain = helper.deCryptResult(wrapper.optString("content"));
			if (plain != null) {
				return plain;
			}
		} catch (Exception e) {
			// 落到下面的失败结果
		}
		return HttpParams2.buildResult(-1, "解析服务器返回结果异常");
	}
}
