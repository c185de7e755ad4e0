package com.qihoo.gamecenter.sdk.support.gameunionplugin.ui;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.qihoo.gameunionforsdk.hostapi.IGameUnionPluginWebView;

/**
 * 联运插件网页的外框：插件交给宿主的WebView放在这个框里显示。
 */
public class GameUnionPluginWebFrameView extends FrameLayout implements IGameUnionPluginWebView {

	public GameUnionPluginWebFrameView(Activity activity, WebView webView) {
		super(activity);
		if (webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
