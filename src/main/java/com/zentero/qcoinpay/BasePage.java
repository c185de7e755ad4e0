package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RelativeLayout;

import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.utils.ViewUtils;

/**
 * 360币的一个页面：标题栏在上，内容在下，由PageNavigator显示和返回。
 */
public abstract class BasePage {

	protected Activity activity;
	/** 当前布局方向："IS_PORT"或"IS_LAND" */
	protected String direction;
	private RelativeLayout rootLayout;

	public BasePage(Activity activity) {
		this.activity = activity;
	}

	/** 建页面：标题栏和内容区 */
	protected void initPage() {
		rootLayout = new RelativeLayout(activity);
		rootLayout.setBackgroundColor(0xFFF5F5F5);
		rootLayout.setClickable(true);
		TitleBar titleBar = createTitleBar();
		rootLayout.addView(titleBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				ViewUtils.dip2px(activity, 48)));
		RelativeLayout content = new RelativeLayout(activity);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, titleBar.getId());
		rootLayout.addView(content, lp);
		initContentView(content, ViewUtils.getConfiguration(activity));
	}

	public View getView() {
		return rootLayout;
	}

	protected abstract TitleBar createTitleBar();

	protected abstract void initContentView(RelativeLayout content, Configuration config);

	/** 页面显示时和屏幕方向改变时调用 */
	public void onConfigurationChanged(Configuration config) {
	}

	/** 被新页面盖住时调用 */
	protected void onPageHidden() {
	}

	/** 返回键 */
	protected void onBackPressed() {
	}

	public final void dispatchPageHidden() {
		onPageHidden();
	}

	public final void dispatchBackPressed() {
		onBackPressed();
	}
}
