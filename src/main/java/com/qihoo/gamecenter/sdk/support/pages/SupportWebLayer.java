package com.qihoo.gamecenter.sdk.support.pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.support.utils.ScreenUtils;

/**
 * 2049：显示一个网页（论坛、活动）。地址在page_url（BbsLauncher、激活码页）或url（悬浮窗菜单）里；
 * 关闭时回答调用方。
 */
public class SupportWebLayer implements ActivityLauncher.LaunchCallback {

	private Activity activity;
	private String url;
	private WebView webView;
	private TextView titleView;
	private boolean answered;

	@Override
	public void run(ActivityHost host, Intent intent) {
		activity = (Activity) host;
		url = intent.getStringExtra("page_url");
		if (TextUtils.isEmpty(url)) {
			url = intent.getStringExtra("url");
		}
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScreenUtils.setOrientation(intent.getBooleanExtra("screen_orientation", true), activity);
		((ActivityControlHost) activity).setActivityControl(new WebControl(host));
	}

	private void initView() {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		titleView = ScreenUtils.addTitleBar(activity, root, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close("{\"errno\":0,\"errmsg\":\"closed\"}");
			}
		});
		titleView.setTextColor(Color.rgb(102, 102, 102));
		titleView.setSingleLine(true);

		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				view.loadUrl(link);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String link) {
				titleView.setText(view.getTitle());
			}
		});
		root.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		activity.setContentView(root);
		if (TextUtils.isEmpty(url)) {
			close(String.format(ErrorMessages.ERROR_FORMAT, "网页地址为空"));
		} else {
			webView.loadUrl(url);
		}
	}

	private void close(String result) {
		if (!answered) {
			answered = true;
			((ActivityControlHost) activity).execCallback(result);
		}
		activity.finish();
	}

	private class WebControl extends BaseActivityControl {

		public WebControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			initView();
		}

		@Override
		public void onBackPressedControl() {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				close("{\"errno\":0,\"errmsg\":\"closed\"}");
			}
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			if (webView != null) {
				webView.destroy();
			}
		}
	}
}
