/*
 * Stand-in for the 360 game-union plugin SDK (com.qihoo.gameunionforsdk.hostapi.IHostApi): what the
 * host app gives the plugin (log, HTTP GET and POST, its web-view frame).
 */
package com.qihoo.gameunionforsdk.hostapi;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import java.util.Map;

public interface IHostApi {

	void logD(String tag, Object... msg);

	String httpGet(Context context, String url, Map params);

	String httpPost(Context context, String url, Map params);

	IGameUnionPluginWebView createGameUnionPluginWebView(Activity activity, WebView webView);
}
