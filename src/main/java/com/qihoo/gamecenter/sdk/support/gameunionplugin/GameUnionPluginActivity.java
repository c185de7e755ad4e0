/*
 * Runs inside a host activity as a dimmed loading screen that looks up parameters for a plugin URL
 * and then hands off to the plugin engine. The launcher calls run() first, which reads the "url"
 * extra, requests window features and installs PluginActivityControl. That control's
 * onCreateControl then calls initView, which builds the layout and, if the URL is non-empty,
 * starts fetchParams. fetchParams performs a GET on a worker thread and posts the outcome back to
 * the UI thread. There finishWithResult forwards it to GameUnionPluginManager.callGameUnionPlugin
 * and closes the activity.
 */
package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.http.SdkSettings;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.ScreenUtils;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameUnionPluginActivity implements ActivityLauncher.LaunchCallback {

	/**
	 * Set in run(); initView, fetchParams and finishWithResult all dereference it, so run() must
	 * come first.
	 */
	private Activity activity;
	private Intent intent;
	private String url;

	private ProgressView progressView;

	/**
	 * Builds a translucent full-screen frame with a progress overlay on top. An empty or missing
	 * url finishes the activity at once, so no request is ever made for it.
	 */
	private void initView() {
		activity.getWindow().setBackgroundDrawable(null);
		FrameLayout rootLayout = new FrameLayout(activity);
		rootLayout.setBackgroundColor(0x40000000);
		activity.setContentView(rootLayout);

		progressView = new ProgressView(activity);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		progressView.setLayoutParams(lp);
		progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
		rootLayout.addView(progressView);

		if (TextUtils.isEmpty(url)) {
			activity.finish();
		} else {
			fetchParams();
		}
	}

	/**
	 * Only a successful fetch reaches the plugin engine; on failure the activity just closes with
	 * nothing forwarded.
	 */
	private void finishWithResult(boolean success, String result) {
		if (success) {
			GameUnionPluginManager.callGameUnionPlugin(activity, url, result);
		}
		activity.finish();
	}

	private void fetchParams() {
		// The request runs on a new thread, and postResult hops back through runOnUiThread so
		// finishWithResult always runs on the UI thread.
		progressView.showLoading("处理中...");
		new Thread(new Runnable() {

			private void postResult(final boolean success, final String result) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finishWithResult(success, result);
					}
				});
			}

			@Override
			public void run() {
				try {
					StringBuilder urlBuilder = new StringBuilder();
					urlBuilder.append("https://service.example/6/tui/diaoyongqi").append("?");
					urlBuilder.append("furl=").append(URLEncoder.encode(url)).append("&");
					urlBuilder.append("pname=").append(activity.getPackageName());
					String getUrl = urlBuilder.toString();
					Logger.d("GameUnionPluginLayer", "url: ", getUrl);
					String res = SdkSettings.getInstance(activity.getApplicationContext()).get(getUrl);
					Logger.d("GameUnionPluginLayer", "res: ", res);
					// If the response is null, isn't JSON, or lacks content.data.list, the inner
					// catch leaves res as the raw response (possibly null), and it is still posted
					// as a success.
					try {
						JSONObject obj = new JSONObject(res);
						JSONObject content = obj.getJSONObject("content");
						JSONArray array = content.getJSONObject("data").getJSONArray("list");
						res = array.toString();
					} catch (Throwable t) {
						Logger.e("GameUnionPluginLayer", "get data list error: ", t);
					}
					Logger.d("GameUnionPluginLayer", "param res: ", res);

					// The return keeps the failure post below from also running after a success.
					postResult(true, res);
					return;
				} catch (Throwable t) {
					Logger.e("GameUnionPluginLayer", "fetchParams error: ", t);
				}
				// Reached only when building the URL or the request itself threw.
				postResult(false, null);
			}
		}).start();
	}

	@Override
	public void run(ActivityHost host, Intent intent) {
		Logger.d("GameUnionPluginLayer", "run entry!");
		activity = (Activity) host;
		this.intent = intent;

		url = this.intent.getStringExtra("url");
		// Features are requested here because setContentView happens later in initView, and
		// Android rejects feature requests once content has been set.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);

		// Defaults to landscape when the extra is absent.
		boolean landscape = this.intent.getBooleanExtra("screen_orientation", true);
		Logger.d("GameUnionPluginLayer", "landscape: ", landscape);
		ScreenUtils.setOrientation(landscape, activity);

		// initView runs only through this control's onCreateControl. If installing the control
		// fails, the error is only logged and no view is built.
		try {
			((ActivityControlHost) activity).setActivityControl(new PluginActivityControl((ActivityHost) activity));
		} catch (Throwable t) {
			Logger.e("GameUnionPluginLayer", "Set contorl error: ", t);
		}
	}

	private class PluginActivityControl extends BaseActivityControl {

		public PluginActivityControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			initView();
		}

		/**
		 * Empty override that doesn't call super, so back presses do nothing while the fetch is
		 * running.
		 */
		@Override
		public void onBackPressedControl() {
		}
	}

}
