/*
 * Shows a web page inside a host activity. run stores the activity and intent, applies the screen
 * orientation and installs a LayerControl, whose onCreateControl builds the views and then loads
 * the content. The view tree is a title bar with a close icon above a frame that stacks the
 * WebView, a hidden error panel and a progress overlay. A WebViewClient shows the overlay while
 * pages load and swaps in the error panel when a load fails; the panel's refresh link reloads
 * currentUrl. Back first walks the WebView history, and once none is left it closes the layer,
 * which calls the host callback with null and finishes the activity.
 */
package com.qihoo.gamecenter.sdk.login.plugin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.ErrorTips;
import com.qihoo.gamecenter.sdk.suspend.ui.DrawableManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.LaunchParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.WebCookieSync;

/**
 * @desc WebViewLayer
 */
@SuppressLint("NewApi")
public class WebViewLayer implements ActivityLauncher.LaunchCallback {
	private String launchTag;
	private Activity activity;
	private LinearLayout rootLayout;
	private TextView titleView;
	private WebViewEx webView;
	private Intent intent;

	private TextView refreshView;
	private LinearLayout errorLayout;
	private ProgressView progressView;
	private DrawableManager styleHelper;
	/**
	 * The last remote URL requested. It stays null in inline-HTML mode, which makes reloadPage do
	 * nothing.
	 */
	private String currentUrl = null;

	/**
	 * Reads the title, the content and the mode from the intent extras. It must run after
	 * initLayout, because it writes to titleView and webView without null checks.
	 */
	private void loadContent() {
		String title = intent.getStringExtra("WEBVIEW_LAYER_EXTRA_TITLE");
		String totalUrl = intent.getStringExtra("WEBVIEW_LAYER_EXTRA_URL");
		// Defaults to true, so when the extra is absent the URL extra is rendered as an HTML
		// string rather than fetched.
		boolean loadUrlData = intent.getBooleanExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", true);
		titleView.setText(title);
		if (loadUrlData) {
			// A null base URL means the string is treated as inline markup with no origin, and
			// currentUrl is left unset.
			webView.loadDataWithBaseURL(null, totalUrl, "text/html", "utf-8", null);
		} else {
			currentUrl = totalUrl;
			// The page load waits in this callback until the cookie sync ends, and it runs whether
			// or not the sync succeeded.
			WebCookieSync.syncCookie(webView, totalUrl, new WebCookieSync.CookieSyncCallback() {
				@Override
				public void onSynced(boolean success) {
					LoginLog.logArgs("WebViewLayer", "logincookie synced: ", success);
					webView.loadUrl(currentUrl);
				}
			});
		}
	}

	/**
	 * The overlay starts visible, so it covers the web area until onPageFinished or
	 * onReceivedError hides it.
	 */
	private void createProgressView(Context context) {
		progressView = new ProgressView(context);
		// An alpha of 80 out of 255 makes a see-through dark gray veil over the page.
		progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
		progressView.setViewTips(ErrorTips.getTip(ErrorTips.ErrorType.loading_tip));
		progressView.showProgress();
	}

	/**
	 * Builds a full-size gray column holding a message and an underlined refresh link. It starts
	 * GONE and only showErrorView makes it visible.
	 */
	private View createErrorView(Context context) {
		errorLayout = new LinearLayout(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		errorLayout.setLayoutParams(layoutParams);
		errorLayout.setOrientation(LinearLayout.VERTICAL);
		errorLayout.setGravity(Gravity.CENTER);
		errorLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));

		TextView textView = new TextView(context);
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(textViewParams);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.tipSize);
		textView.setText("网络异常，等会儿再试吧");
		errorLayout.addView(textView);

		refreshView = new TextView(context);
		LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		refreshParams.topMargin = HttpParams2.dip2px(context, 10.0F);
		refreshView.setLayoutParams(refreshParams);
		refreshView.setTextColor(Color.BLACK);
		refreshView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.linkSize);
		refreshView.setText(Html.fromHtml("<u>点击此处刷新</u>"));
		refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads before showing the WebView again. If currentUrl is empty, nothing
				// reloads and the old content comes back into view.
				reloadPage();
				showWebView();
			}
		});
		errorLayout.addView(refreshView);
		errorLayout.setVisibility(View.GONE);
		return errorLayout;
	}

	/**
	 * Builds the whole view tree and sets it as the activity content. It also assigns titleView,
	 * webView, errorLayout and progressView, which later methods use without null checks.
	 */
	private void initLayout() {
		rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout titleLayout = new RelativeLayout(activity);
		styleHelper.setBackground(titleLayout, -1073741778);
		// The title bar fills the full width and is fixed at 39 dp tall.
		rootLayout.addView(titleLayout, LayoutParams.MATCH_PARENT, HttpParams2.dip2px(activity, 39.0F));
		int closeIconPadding = HttpParams2.dip2px(activity, 4.0F);
		int closeIconMarginLeft = HttpParams2.dip2px(activity, 12.0F);
		int backImageWidth = HttpParams2.dip2px(activity, 20.0F);
		int backImageHeight = HttpParams2.dip2px(activity, 28.0F);
		// The close icon box is 20 by 28 dp, sits 12 dp from the left edge, is centered
		// vertically, and has 4 dp of padding on each side.
		RelativeLayout.LayoutParams imgeViewLayoutParams = new RelativeLayout.LayoutParams(backImageWidth, backImageHeight);
		imgeViewLayoutParams.leftMargin = closeIconMarginLeft;
		imgeViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		ImageView colseImageView = new ImageView(activity);
		colseImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLayer();
			}
		});
		styleHelper.setStateBackground(colseImageView, 1073741871, 1073741872, 0);
		colseImageView.setPadding(closeIconPadding, closeIconPadding, closeIconPadding, closeIconPadding);
		titleLayout.addView(colseImageView, imgeViewLayoutParams);
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		titleView = new TextView(activity);
		titleView.setTextColor(Color.rgb(102, 102, 102));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.titleSize);
		titleLayout.addView(titleView, titleLayoutParams);

		FrameLayout webcontainer = new FrameLayout(activity);
		webView = new WebViewEx(activity);

		// webview global prop
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// removeJavascriptInterface exists only from API level 11, so older devices skip this
		// call.
		if (Build.VERSION.SDK_INT >= 11) // disable search box
		{
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		// Consuming every long click blocks the WebView's default long-press handling, such as
		// text selection.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View p1) {
				return true;
			}
		});

		FrameLayout.LayoutParams webviewlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webcontainer.addView(webView, webviewlp);
		// A FrameLayout stacks children in the order they are added, so the error panel lies above
		// the WebView.
		webcontainer.addView(createErrorView(activity));
		// A height of zero with weight 1 gives the web area all the height left below the title
		// bar.
		LinearLayout.LayoutParams weblp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		weblp.weight = 1;
		rootLayout.addView(webcontainer, weblp);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL that contains weixin anywhere is handed to another app through
				// ACTION_VIEW. Every other URL loads in this WebView, and returning true marks the
				// navigation as handled in both cases.
				if (url.contains("weixin")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int l, String des, String failUrl) {
				// Stops the load, hides the overlay and puts the error panel in place of the
				// WebView until the refresh link is tapped.
				view.stopLoading();
				progressView.hideProgress();
				showErrorView();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressView.hideProgress();
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each page start shows the overlay again, and onPageFinished hides it.
				progressView.showProgress();
				super.onPageStarted(view, url, favicon);
			}
		});
		createProgressView(activity);
		// Added last, so the overlay draws above both the WebView and the error panel.
		webcontainer.addView(progressView);
		activity.setContentView(rootLayout);
	}

	/**
	 * Used by the close icon and by back navigation once no history is left. The cast requires the
	 * activity to implement ActivityControlHost.
	 */
	private void closeLayer() {
		((ActivityControlHost) activity).execCallback(null);
		activity.finish();
	}

	private void showErrorView() {
		webView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	private void showWebView() {
		errorLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}

	private void reloadPage() {
		// Covers inline-HTML mode, where currentUrl is null, and a URL extra that is empty.
		if (TextUtils.isEmpty(currentUrl)) {
			return;
		}
		webView.loadUrl(currentUrl);
	}

	/**
	 * The launch entry point. It runs before onCreateControl, which needs the activity, intent and
	 * styleHelper set here.
	 */
	@Override
	public void run(ActivityHost activity_in, Intent intent) {
		this.activity = (Activity) activity_in;
		this.intent = intent;
		this.launchTag = LaunchParams.getInsdkVersion(this.intent);
		styleHelper = DrawableManager.getInstance(activity);
		// getExtras() is used directly, so the intent must carry extras. A missing
		// screen_orientation flag means portrait.
		boolean isPortrait = this.intent.getExtras().getBoolean("screen_orientation", true);
		HttpParams2.setScreenOrientation(isPortrait, activity);
		// If the activity is not an ActivityControlHost, the cast throws, the error is only logged
		// and no LayerControl is installed.
		try {
			ActivityControlHost host = (ActivityControlHost) this.activity;
			host.setActivityControl(new LayerControl((ActivityHost) activity));
		} catch (Exception e) {
			LoginLog.logWarnWithError("WebViewLayer", "set control in run error!", e);
		}
	}

	/**
	 * Routes the host activity's create, back and destroy events to this layer's views.
	 */
	private class LayerControl extends BaseActivityControl {
		public LayerControl(ActivityHost activity) {
			super(activity);
		}

		@Override
		public void onBackPressedControl() {
			if (null != webView && webView.canGoBack()) {
				webView.goBack();
			} else {
				closeLayer();
			}
		}

		@Override
		public void onCreateControl(Bundle data) {
			super.onCreateControl(data);
			// The layout must exist before loadContent fills its views.
			initLayout();
			loadContent();
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			// The null check covers a destroy that comes before initLayout has run. Child views
			// are removed before the WebView itself is destroyed.
			if (null != webView) {
				if (rootLayout != null) {
					rootLayout.removeView(webView);
				}
				webView.removeAllViews();
				webView.destroy();
			}
		}
	}

}
