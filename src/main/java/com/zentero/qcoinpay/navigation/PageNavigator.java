package com.zentero.qcoinpay.navigation;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.utils.ViewUtils;

import java.util.LinkedList;

/**
 * 360币页面的导航：根容器里按栈叠放页面（页面加到根容器的键盘等随页面一起移除）。
 * 退出和确认手机支付密码由宿主决定。
 */
public abstract class PageNavigator {

	private final Activity activity;
	private final FrameLayout rootView;
	private final LinkedList<BasePage> pages = new LinkedList<BasePage>();

	public PageNavigator(Activity activity) {
		this.activity = activity;
		rootView = new FrameLayout(activity);
	}

	public ViewGroup getRootViewGroup() {
		return rootView;
	}

	public BasePage getCurrentPage() {
		return pages.peek();
	}

	public void showPage(BasePage page) {
		if (!pages.isEmpty()) {
			pages.peek().dispatchPageHidden();
		}
		pages.push(page);
		rootView.addView(page.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		page.onConfigurationChanged(ViewUtils.getConfiguration(activity));
	}

	/** 关掉当前页面；没有可回到的界面时退出 */
	public void goBack() {
		if (!pages.isEmpty()) {
			int index = rootView.indexOfChild(pages.pop().getView());
			if (index >= 0) {
				rootView.removeViews(index, rootView.getChildCount() - index);
			}
		}
		if (rootView.getChildCount() == 0) {
			handleExit();
		}
	}

	/** 返回键：交给当前页面，没有页面时退出 */
	public void onBackPressed() {
		if (pages.isEmpty()) {
			handleExit();
		} else {
			pages.peek().dispatchBackPressed();
		}
	}

	/** 结束360币流程 */
	public abstract void handleExit();

	/** 设置手机支付密码后，进入确认页面 */
	public abstract void gotoConfirmMobilePwd(String sec);
}
