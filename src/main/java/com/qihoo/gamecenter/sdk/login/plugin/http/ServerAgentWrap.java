/*
 * Wraps the SDK's HTTP calls so that every response passes through one normalizing step,
 * checkResponse. The public methods differ in how the request is made: plain, with a body, with a
 * code, signed, from a list, or directly through HttpExecutor. They also differ in whether the
 * caller gets only the content part or the whole response. checkResponse turns a non-zero server
 * error with empty content into a small errno/errmsg JSON with a negative code. For error code 5
 * it also shows the server's message in a toast.
 */
package com.qihoo.gamecenter.sdk.login.plugin.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.common.sign.UrlSigner;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.http.SdkSettings;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class ServerAgentWrap {

	public static String fetchResult(Context ctx, String url) {
		return fetchResultWithValue(ctx, url, null);
	}

	/**
	 * fetch and the request overloads only forward to other methods in this class, so they return
	 * exactly what those methods return.
	 */
	public static String fetch(Context ctx, String url) {
		return fetchResult(ctx, url);
	}

	public static String request(Context ctx, String url) {
		return fetchRawResult(ctx, url);
	}

	public static String request(Context ctx, String url, String key) {
		return fetchResultWithValue(ctx, url, key);
	}

	public static String requestWithFlag(Context ctx, String url, int code) {
		return fetchResultByCode(ctx, url, code);
	}

	public static String fetchResultByCode(Context ctx, String url, int code) {
		return checkResponse(ctx, url, SdkSettings.getInstance(ctx).requestWithCode(url, code), false);
	}

	public static String fetchResultWithValue(Context ctx, String url,
			String postBody) {
		return checkResponse(ctx, url,
				SdkSettings.getInstance(ctx).requestWithBody(url, postBody), true);
	}

	public static String fetchSignedResult(Context ctx, String url,
			String sign_key, String uniq, String postBody) {
		// Unless the raw response is null or empty, it is passed through UrlSigner.sign together
		// with the URL. The full response is returned rather than only its content.
		String res = SdkSettings.getInstance(ctx).requestSigned(url, sign_key, uniq);
		if (!TextUtils.isEmpty(res)) {
			res = UrlSigner.sign(url, res);
		}
		return checkResponse(ctx, url, res, false);
	}

	public static String fetchListResult(Context ctx, ArrayList list, String url) {
		return fetchListResultWithValue(ctx, list, url, null);
	}

	public static String fetchListResultWithValue(Context ctx,
			ArrayList list, String url, String postBody) {
		return checkResponse(ctx, url,
				SdkSettings.getInstance(ctx).requestList(list, url, postBody), true);
	}

	public static void requestWithResult(Context ctx, String url,
			String postBody, String[] res) {
		HttpExecutor executor = HttpExecutor.create(ctx);
		executor.setCookies(ChannelConfig.getCookies());
		StatusCodeHandler handler = new StatusCodeHandler();
		// A handler that records the HTTP status is passed in so the code can be returned
		// alongside the body. If handleResponse is never called, the code stays 200.
		String plainRes = executor.executeGet(url, handler, false, postBody);
		String code = String.valueOf(handler.statusCode);
		String plainRes2 = checkResponse(ctx, url, plainRes, true);
		// Results are written only when the caller supplies an array with at least two slots: the
		// body goes in res[0] and the status code, as text, in res[1]. Otherwise the results are
		// discarded.
		if (res != null && res.length >= 2) {
			res[0] = plainRes2;
			res[1] = code;
		}
	}

	public static String fetchRawResult(Context ctx, String url) {
		return checkResponse(ctx, url, SdkSettings.getInstance(ctx).request(url), false);
	}

	private static String checkResponse(final Context context, final String url, String res,
			final boolean isPostBody) {
		LoginLog.logArgs("Login.HttpServerAgentImplWrap",
				"checkRes Entry! url = ", url, " res = ", res);

		String retValue;
		try {
			// Any parsing failure, including input that is not a JSON object or has no error_code,
			// ends in the catch below, which returns res unchanged.
			JSONObject jsonObj = new JSONObject(res);
			int errno = jsonObj.getInt("error_code");
			final String errmsg = jsonObj.optString("error_msg", "");
			retValue = jsonObj.optString("content", "");
			String fullRes = res;
			if (TextUtils.isEmpty(retValue)) {
				// error code 5: show the server's message to the user
				if (5 == errno && context instanceof Activity) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The toast is posted to the UI thread and shown half a second later.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showToast(context, errmsg);
								}
							}, 500);
						}
					});
				}

				// Error code 0 with empty content leaves retValue as the empty string.
				if (errno != 0) {

					try {
						JSONObject jo = new JSONObject();
						// Error codes 2 to 6 map to their negatives, and any other non-zero code,
						// such as 1 or 7, becomes -1. For example, error_code 3 with error_msg "x"
						// gives errno -3 and errmsg "x". That object is also stored as content in
						// the full response.
						int rc = -1;
						if (2 == errno) {
							rc = -2;
						} else if (3 == errno) {
							rc = -3;
						} else if (4 == errno) {
							rc = -4;
						} else if (6 == errno) {
							rc = -6;
						} else if (5 == errno) {
							rc = -5;
						}
						jo.put("errno", rc);
						jo.put("errmsg", errmsg);
						retValue = jo.toString();
						jsonObj.put("content", jo);
						fullRes = jsonObj.toString();
					} catch (Throwable e) {
						e.printStackTrace();
						fullRes = res;
					}
				}
			}

			// When isPostBody is false the caller gets the whole response, with content replaced
			// if an error object was built. Otherwise the caller gets only the content or the
			// error object.
			if (!isPostBody) {
				retValue = fullRes;
			}
		} catch (Throwable e) {
			retValue = res;
		}

		LoginLog.logArgs("Login.HttpServerAgentImplWrap", "final res = ", retValue);

		return retValue;
	}

	/**
	 * Records the status code of the last response it handles and delegates reading the body to a
	 * StringResponseHandler.
	 */
	public static class StatusCodeHandler implements
			HttpExecutor.ResponseHandler {
		private HttpExecutor.StringResponseHandler parser = new HttpExecutor.StringResponseHandler();
		private int statusCode = 200;

		@Override
		public String handleResponse(HttpResponse response, int statusCode) {
			this.statusCode = statusCode;
			return this.parser.handleResponse(response, statusCode);
		}
	}

}
