/*
 * Bridges the SDK to an external plugin engine. checkUrlForGameUnionPlugin decides from a URL
 * marker whether to dispatch a plugin intent carrying that URL through HttpParams2.
 * callGameUnionPlugin, invoked by GameUnionPluginActivity after its parameter fetch, first
 * registers host services (logging, HTTP GET/POST over SdkSettings, a web view factory) with
 * HostApiProxy. It then seeds TransferEngine with package and account data and starts the
 * transfer.
 */
package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.http.SdkSettings;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.ui.GameUnionPluginWebFrameView;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gameunionforsdk.TransferEngine;
import com.qihoo.gameunionforsdk.hostapi.HostApiProxy;
import com.qihoo.gameunionforsdk.hostapi.IGameUnionPluginWebView;
import com.qihoo.gameunionforsdk.hostapi.IHostApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

public class GameUnionPluginManager
{
	/**
	 * 初始化HostApi
	 */
	public static void initHostApi(Context context) {
		// Runs on every callGameUnionPlugin call, so the proxy is handed a new IHostApi instance
		// each time.
		HostApiProxy.getInstance().init(new IHostApi() {
			@Override
			public void logD(String tag, Object... msg) {
				Logger.d(tag, msg);
			}

			@Override
			public String httpGet(Context context, String url, Map params) {
				try {
					Logger.d("GameUnionPlugin", "httpget: ", url, " params: ", params);
					StringBuilder sb = new StringBuilder();
					// Builds key=value& pairs in the map's iteration order. For example, {a=1,
					// b=2} with url "api" gives "a=1&b=2&", which is trimmed to "a=1&b=2" and
					// becomes "api?a=1&b=2".
					if (params != null && !params.isEmpty()) {
						for (String key : (Set<String>) params.keySet()) {
							sb.append(key).append("=").append((String) params.get(key)).append("&");
						}
					}
					String get = sb.toString();
					if (!TextUtils.isEmpty(get)) {
						get = get.substring(0, get.length() - 1);
					}

					// A '?' is added only when there is a query and the URL doesn't already end in
					// one; a null or empty map leaves the URL unchanged.
					if (!TextUtils.isEmpty(get) && !url.endsWith("?")) {
						url += "?";
					}
					String fullUrl = url + get;
					Logger.d("GameUnionPlugin", "get url: ", fullUrl);
					return SdkSettings.getInstance(context).get(fullUrl);
				} catch (Throwable t) {
					Logger.e("GameUnionPlugin", url, " http get error: ", t);
				}
				return null;
			}

			@Override
			public String httpPost(Context context, String url, final Map params) {
				try {
					Logger.d("GameUnionPlugin", "httppost: ", url, " params: ", params);
					// Each entry becomes an anonymous NameValuePair capturing its own final key
					// and value; a null or empty map posts an empty list.
					ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
					if (params != null && !params.isEmpty()) {
						for (final String key : (Set<String>) params.keySet()) {
							final String value = (String) params.get(key);
							list.add(new NameValuePair() {
								@Override
								public String getValue() {
									return value;
								}

								@Override
								public String getName() {
									return key;
								}
							});
						}
					}
					return SdkSettings.getInstance(context).post(list, url);
				} catch (Throwable t) {
					Logger.e("GameUnionPlugin", url, " http post error: ", t);
				}
				return null;
			}

			@Override
			public IGameUnionPluginWebView createGameUnionPluginWebView(Activity activity, WebView webView) {
				return new GameUnionPluginWebFrameView(activity, webView);
			}
		});
	}

	/**
	 * Registers the host API, then fills the engine's context map with the package name and, when
	 * present, the account id and token pair before starting the transfer. Any error is logged and
	 * swallowed, so callers get no signal of failure.
	 */
	public static void callGameUnionPlugin(final Context context, String url, String param) {
		try {
			initHostApi(context);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("@gp", context.getPackageName());
			String qid = AccountManager.getQid();
			if (!TextUtils.isEmpty(qid)) {
				map.put("@qid", qid);
			}
			String tokens[] = AccountManager.getTokens();
			// Needs at least two tokens, with both the first and second non-empty; otherwise
			// neither @q nor @t is sent.
			if (tokens != null && tokens.length > 1) {
				String q = tokens[0], t = tokens[1];
				if (!TextUtils.isEmpty(q) && !TextUtils.isEmpty(t)) {
					map.put("@q", q);
					map.put("@t", t);
				}
			}
			TransferEngine.intStance(map);
			TransferEngine.dotransferForSdk(context, url, param);
		} catch (Throwable t) {
			t.printStackTrace();
			Logger.e("GameUnionPlugin", "callGameUnionPlugin error: ", t);
		}
	}

	/**
	 * 检查是否符合联运插件的条件，如果符合则启动联运插件并返回
	 */
	public static boolean checkUrlForGameUnionPlugin(Context context, String url) {
		Logger.d("GameUnionPlugin", "checkUrlForGameUnionPlugin: ", url);
		try {
			// Returns false without dispatching for an empty URL, a null context, or a URL lacking
			// the from=dtchajian marker.
			if (!TextUtils.isEmpty(url) && context != null) {
				if (url.contains("from=dtchajian")) { // 触发联运插件
					// Fills the literal placeholder with this app's package, so "...&pname=#"
					// becomes "...&pname=" followed by the package name.
					if (url.contains("pname=#")) {
						url = url.replace("pname=#", "pname=" + context.getPackageName());
					}
					Logger.d("GameUnionPlugin", "url: ", url);
					// 启动联运插件界面
					Intent intent = new Intent();
					intent.putExtra("function_code", 2088);
					intent.putExtra("url", url);
					// Records whether the caller is currently landscape; GameUnionPluginActivity
					// reads this extra with a default of true.
					intent.putExtra("screen_orientation", context.getResources()
							.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
					intent.putExtra("is_in_sdk_call", true);
					// The result callback is empty, and true is returned as soon as dispatch is
					// issued, not when the plugin finishes.
					HttpParams2.dispatch(context, intent, new IDispatcherCallback() {

						@Override
						public void onFinished(String result) {
						}
					});
					return true;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			Logger.e("GameUnionPlugin", "checkUrlForGameUnionPlugin error: ", t);
		}
		return false;
	}
}
