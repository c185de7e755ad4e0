package com.qihoo.gamecenter.sdk.common.web.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * SDK页面用的WebView。
 */
public class WebViewEx extends WebView {

	public WebViewEx(Context context) {
		super(context);
	}
}
