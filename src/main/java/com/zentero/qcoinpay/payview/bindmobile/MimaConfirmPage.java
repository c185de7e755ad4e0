/*
 * Shows a page where the user types a mobile password on an in-app token keyboard, with separate
 * portrait and landscape layouts. The view tree runs from the page's main layout through a
 * CustomScrollView and contentLayout to formLayout, which holds a hint label above the password
 * field. Tapping the field attaches the keyboard at the bottom of the navigator's root view group,
 * then pads and scrolls the form so the field sits above the keyboard. Keyboard callbacks update
 * the shown length, pass the keyboard to confirmAct when input is complete, or show a toast on
 * error. The fields keyboardMode and direction record the current state, so repeated calls rebuild
 * views only when the orientation really changes.
 */
package com.zentero.qcoinpay.payview.bindmobile;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.zentero.framework.FrameworkLog;
import com.zentero.framework.ui.ViewClickListener;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.navigation.PageNavigator;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;
import com.zentero.qcoinpay.main.MimaConfirmAct;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.ToastUtils;
import com.zentero.qcoinpay.utils.ViewUtils;

public class MimaConfirmPage extends BasePage {

	private static final String TAG = "MimaConfirmActPage";

	// 当前键盘模式：0 尚未设置，1 竖屏，2 横屏
	private int keyboardMode = 0;

	/**
	 * Outermost container of the content. It is scrolled by a computed distance when the keyboard
	 * would cover the password field, and scrolled back to 0 after input completes.
	 */
	private CustomScrollView scrollView;

	// contentLayout是在ScrollView上面外套的一个容器，它总是填满全屏可见区域，主要为其子View的伸展区域提供定位支持
	private RelativeLayout contentLayout;
	// 表单容器，横竖屏界面的填充容器
	private RelativeLayout formLayout;

	/**
	 * Created once and kept across layout rebuilds. It is detached and re-added to formLayout each
	 * time the orientation changes.
	 */
	private MobileKeyBoardEditView mobilePwdView;
	private TextView hintView;

	/**
	 * Created lazily by showKeyboard and kept afterwards. It is attached to the navigator's root
	 * view group, not to this page's scroll tree.
	 */
	private TokenKeyboardView tokenKeyboard;

	private PageNavigator navigator;
	/**
	 * Used only in the keyboard completion callback, which hands the finished keyboard to it.
	 */
	private MimaConfirmAct confirmAct;

	public MimaConfirmPage(Activity ctx, MimaConfirmAct act,
			PageNavigator navigator) {
		super(ctx);
		this.navigator = navigator;
		initPage();
		this.confirmAct = act;
	}

	/**
	 * mode is 1 for portrait or 2 for landscape. Because keyboardMode starts at 0, the first call
	 * always takes the rebuild branch.
	 */
	private void showKeyboard(final int mode) {
		if (tokenKeyboard == null) {
			tokenKeyboard = new TokenKeyboardView(activity);
			tokenKeyboard.setPadding(0, 1, 0, 0);
			tokenKeyboard
					.setOnKeyboardLegalActionListener(keyboardListener);
		}

		// On a mode change the keyboard is detached and the field is cleared. A new Keyboard is
		// then built for the mode, re-attached, and the form is scrolled. With the same mode, the
		// existing keyboard is only made visible again, for example after hideKeyboard, and no
		// scroll happens.
		if (keyboardMode != mode) {
			keyboardMode = mode;
			resetKeyboard(true);
			KeyboardInfo keyboardInfo = KeyboardInfo.newStandardInstance(activity,
					mode);
			Keyboard keyboard = new Keyboard(activity, keyboardInfo);
			tokenKeyboard.setKeyboard(keyboard);

			int real_top_position = addKeyboard(ViewUtils.dipToPx(activity,
					230.0F));
			FrameworkLog.d(TAG, "real_top_position is : "
					+ real_top_position);
			scrollToKeyboard(real_top_position);
		} else {
			tokenKeyboard.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据密码输入框的位置，决定是否移动界面，以及移动距离。
	 */
	private void scrollToKeyboard(int real_top_position) {
		// Example at 2 px per dp: the gap is 90 px. A field bottom of 900 gives 990. If the
		// keyboard top is 800, up = 190 and the form scrolls. If the keyboard top is 1200, nothing
		// moves.
		int up = 0;
		int padding_distance = ViewUtils.dipToPx(activity, 45.0F);

		// 密码输入框底部位置，加上与键盘之间的间距
		int pwdId = mobilePwdView.getBottom();
		pwdId = pwdId + padding_distance;
		FrameworkLog.d(TAG, "mMobilePwdView Bottom : "
				+ pwdId);

		// 判断界面是否该移动，移动多少
		if (pwdId > real_top_position) {
			up = pwdId - real_top_position;
		}

		if (up > 0) {
			scrollContent(up);
		}
	}

	/**
	 * 根据要移位的距离，滚动scrollView，以达到移动界面的目的
	 * 
	 * @param up
	 *            要移动的距离，单位 像素
	 */
	private void scrollContent(int up) {
		FrameworkLog.d(TAG, "updateSelfParam up is : " + up);
		Configuration newConfig = ViewUtils.getConfiguration(activity);

		// 1.处理底下预留的距离，跟Keyboard保持一段距离
		int height = activity.getResources().getDisplayMetrics().heightPixels
				- ViewUtils.getStatusBarHeight((Context) activity);

		int padding_left = ViewUtils.dipToPx(activity, 15);
		int padding_right = padding_left;

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				0, 0);
		// -1 is MATCH_PARENT. The same value is used for width in the portrait branches.
		rl.height = -1;

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			rl.width = -1;
			formLayout.setPadding(padding_left, padding_left, padding_right,
					height);

		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape the form is a 330dp column centred by the rule below, so it gets no
			// side padding.
			rl.width = ViewUtils.dipToPx(activity, 330);
			formLayout.setPadding(0, padding_left, 0, height);

		} else {
			// 未识别的横竖屏状态，按照竖屏来处理
			rl.width = -1;
			formLayout.setPadding(padding_left, padding_left, padding_right,
					height);
		}
		rl.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		// The form is removed and re-added so that contentLayout applies the new layout params.
		contentLayout.removeView(formLayout);
		contentLayout.addView(formLayout, rl);

		ViewUtils.smoothScrollTo(activity, scrollView, up, 500);
	}

	private void switchLayout(String layout) {
		// Only these two values are accepted. Passing the current direction again does nothing, so
		// an orientation change that repeats the current state does not rebuild the layout.
		if ("IS_PORT".equals(layout)
				|| "IS_LAND".equals(layout)) {
			if (!layout.equals(this.direction)) {
				this.direction = layout;
				// This also detaches formLayout, so the build methods below can add it again.
				contentLayout.removeAllViews();

				if ("IS_PORT".equals(this.direction)) {
					buildPortLayout();
				} else {
					buildLandLayout();
				}
			}
		} else {
			FrameworkLog.e(TAG, "illegal param for updateViewByDirection!");
		}
	}

	/**
	 * 将键盘加入根容器，并返回键盘顶部的位置
	 */
	private int addKeyboard(int addtional_distance) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

		// Example: a heightPixels of 1920 minus a 50 px status bar gives 1870. A keyboard height
		// of 600 then gives a top position of 1270, measured from the top of the visible area.
		int context_height = metrics.heightPixels
				- ViewUtils.getStatusBarHeight((Context) activity);
		int real_top_position = context_height;

		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-1, -2);
		// MATCH_PARENT width and WRAP_CONTENT height, anchored to the bottom of the root view
		// group.
		flp.gravity = Gravity.BOTTOM;
		navigator.getRootViewGroup().addView(tokenKeyboard, flp);
		real_top_position -= tokenKeyboard.getKeyboard().getHeight();

		return real_top_position;
	}

	private KeyboardView.OnKeyboardLegalActionListener keyboardListener = new KeyboardView.OnKeyboardLegalActionListener() {
		@Override
		public void onChanged(int length) {
			// Only the typed length is passed to the field, which uses it for display.
			mobilePwdView.setLength(length);
		}

		@Override
		public void onCompleted() {
			confirmAct.getToken(tokenKeyboard);
			
			Configuration newConfig = ViewUtils.getConfiguration(activity);
			// Scrolls back and, after a delay, removes the bottom padding that scrollContent
			// added.
			scrollToTop(newConfig);
		}

		@Override
		public void onError(int errorCode) {
			StringKey key = null;
			
			// Each listed code maps to its own message key. Any other code falls back to the
			// generic key.
			switch (errorCode) {
			case 200:
				key = StringKey.illegal_input_repeat;
				break;
			case 300:
				key = StringKey.illegal_input_loopup;
				break;
			case 400:
				key = StringKey.illegal_input_loopdown;
				break;
			default:
				key = StringKey.illegal_input_other;
				break;
			}
			
			ToastUtils.show(activity.getApplicationContext(), StringRes
					.getString(key));
		}
	};

	/**
	 * 构建竖屏状态下该Page的界面
	 */
	private void buildPortLayout() {
		// 构建表单容器
		if (formLayout == null) {
			formLayout = new RelativeLayout(activity);
			RelativeLayout.LayoutParams inflate_rl = new RelativeLayout.LayoutParams(
					0, 0);
			formLayout.setLayoutParams(inflate_rl);
		}
		// hintView and mobilePwdView are reused across rebuilds. They must leave the old
		// formLayout before being added again, because a view can have only one parent.
		formLayout.removeAllViews();

		// Clears any bottom padding left by scrollContent from an earlier keyboard session.
		formLayout.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams form_rl = (RelativeLayout.LayoutParams) formLayout
				.getLayoutParams();
		form_rl.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		form_rl.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		// -1 is RelativeLayout.TRUE for this rule.
		form_rl.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		contentLayout.addView(formLayout, form_rl);

		// 构建hintView
		if (hintView == null) {
			hintView = new TextView(activity);
			hintView.setId(ViewUtils.generateViewId());
			hintView.setTextColor(0xff333333);
			hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			hintView.setText(StringRes
					.getString(StringKey.input_mobile_pwd_to_validate_identity));
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					0, 0);
			hintView.setLayoutParams(rl);
		}

		RelativeLayout.LayoutParams hintView_rl = (RelativeLayout.LayoutParams) hintView
				.getLayoutParams();
		hintView_rl.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		hintView_rl.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		hintView_rl.topMargin = ViewUtils.dipToPx(activity, 45);

		hintView_rl.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

		formLayout.addView(hintView, hintView_rl);

		// 构建确认box
		if (mobilePwdView == null) {
			mobilePwdView = new MobileKeyBoardEditView(activity);
			mobilePwdView.setId(ViewUtils.generateViewId());
			mobilePwdView.setLayoutParams(new RelativeLayout.LayoutParams(
					0, 0));
		}
		// The listener is set again on every rebuild, so a tap opens the keyboard in the mode that
		// matches the current layout.
		mobilePwdView.setOnClickListener(new ViewClickListener() {
			@Override
			public void onViewClick(View v) {
				showKeyboard(1);
			}
		});

		RelativeLayout.LayoutParams mobilePwdView_rl = (RelativeLayout.LayoutParams) mobilePwdView
				.getLayoutParams();
		mobilePwdView_rl.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		mobilePwdView_rl.height = ViewUtils.dipToPx(activity, 55);

		mobilePwdView_rl.leftMargin = ViewUtils.dipToPx(activity, 15);
		mobilePwdView_rl.rightMargin = ViewUtils.dipToPx(activity, 15);
		mobilePwdView_rl.topMargin = ViewUtils.dipToPx(activity, 15);

		// This rule depends on hintView having an id, which is set when the view is created.
		mobilePwdView_rl.addRule(RelativeLayout.BELOW, hintView.getId());

		formLayout.addView(mobilePwdView, mobilePwdView_rl);
	}

	/**
	 * 构建横屏状态下该Page的界面
	 */
	private void buildLandLayout() {
		// 构建表单容器
		if (formLayout == null) {
			formLayout = new RelativeLayout(activity);
			RelativeLayout.LayoutParams inflate_rl = new RelativeLayout.LayoutParams(
					0, 0);
			formLayout.setLayoutParams(inflate_rl);
		}
		formLayout.removeAllViews();
		formLayout.setPadding(0, 0, 0, 0);

		RelativeLayout.LayoutParams form_rl = (RelativeLayout.LayoutParams) formLayout
				.getLayoutParams();
		form_rl.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		form_rl.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		form_rl.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		contentLayout.addView(formLayout, form_rl);

		// 构建hintView
		if (hintView == null) {
			hintView = new TextView(activity);
			hintView.setId(ViewUtils.generateViewId());
			hintView.setTextColor(0xff333333);
			hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			hintView.setText(StringRes
					.getString(StringKey.input_mobile_pwd_to_validate_identity));
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					0, 0);
			hintView.setLayoutParams(rl);
		}

		RelativeLayout.LayoutParams hintView_rl = (RelativeLayout.LayoutParams) hintView
				.getLayoutParams();
		hintView_rl.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		hintView_rl.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		hintView_rl.topMargin = ViewUtils.dipToPx(activity, 20);
		hintView_rl.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

		formLayout.addView(hintView, hintView_rl);

		// 构建确认box
		if (mobilePwdView == null) {
			mobilePwdView = new MobileKeyBoardEditView(activity);
			mobilePwdView.setId(ViewUtils.generateViewId());
			mobilePwdView.setLayoutParams(new RelativeLayout.LayoutParams(
					0, 0));
		}
		mobilePwdView.setOnClickListener(new ViewClickListener() {
			@Override
			public void onViewClick(View v) {
				showKeyboard(2);
			}
		});

		RelativeLayout.LayoutParams mobilePwdView_rl = (RelativeLayout.LayoutParams) mobilePwdView
				.getLayoutParams();
		// Landscape uses a fixed 330dp width centred horizontally, instead of full width with 15dp
		// side margins.
		mobilePwdView_rl.width = ViewUtils.dipToPx(activity, 330);
		mobilePwdView_rl.height = ViewUtils.dipToPx(activity, 55);

		mobilePwdView_rl.addRule(RelativeLayout.BELOW, hintView.getId());
		mobilePwdView_rl.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		mobilePwdView_rl.topMargin = ViewUtils.dipToPx(activity, 15);

		formLayout.addView(mobilePwdView, mobilePwdView_rl);
		// invalidate requests a redraw after the children have been replaced.
		formLayout.invalidate();
	}

	@Override
	protected TitleBar createTitleBar() {
		FrameworkLog.d(TAG, "enter initTileBar.");

		TitleBar titleBar = new TitleBar(activity, null);
		titleBar.setTitle(StringRes
				.getString(StringKey.confirm_mobile_pwd));
		titleBar.setId(ViewUtils.generateViewId());

		// The system soft input is hidden before navigating back. The token keyboard is not
		// touched here.
		titleBar.setOnBackClickListener(new ViewClickListener() {
			@Override
			public void onViewClick(View v) {
				// 隐藏键盘
				ViewUtils.hideSoftInput(activity);
				navigator.goBack();
			}
		});

		return titleBar;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 根容器的size也要相应改变
		ViewGroup vg = navigator.getRootViewGroup();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		vg.getLayoutParams().width = metrics.widthPixels;
		vg.getLayoutParams().height = metrics.heightPixels
				- ViewUtils.getStatusBarHeight((Context) activity);

		// Because each branch passes a mode different from the previous orientation's mode,
		// showKeyboard rebuilds and re-attaches the keyboard. For other orientation values, only
		// the resize above happens.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			switchLayout("IS_PORT");
			showKeyboard(1);

		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			switchLayout("IS_LAND");
			showKeyboard(2);
		}
	}

	@Override
	public void initContentView(RelativeLayout ll_main, Configuration newConfig) {
		// 1.用ScrollView第一层,以适应横竖屏,键盘遮挡等问题
		scrollView = new CustomScrollView(activity);
		ll_main.addView(scrollView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		// 2.用一个contentLayout为ScrollView的包含控件，并且该控件的宽和高总是全屏方式来使用
		contentLayout = new RelativeLayout(activity);
		scrollView.addView(contentLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// This must run after contentLayout exists, because switchLayout clears it and the build
		// methods add formLayout to it.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏界面
			switchLayout("IS_PORT");

		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏界面
			switchLayout("IS_LAND");
		} else {
			// 未识别的横竖屏状态，按照竖屏来处理
			switchLayout("IS_PORT");
		}
	}

	/**
	 * Clears the field display and the keyboard's own state. When should_remove is true, the
	 * keyboard is also detached from its parent. onPageHidden passes false, which leaves the
	 * keyboard attached.
	 */
	public void resetKeyboard(boolean should_remove) {
		if (mobilePwdView != null) {
			mobilePwdView.clear();
		}

		if (tokenKeyboard != null) {
			ViewParent parent = tokenKeyboard.getParent();
			if (parent != null) {
				if (should_remove) {
					((ViewGroup) parent).removeView(tokenKeyboard);
				}
			}
			tokenKeyboard.reset();
		}
	}

	public void scrollToTop(Configuration newConfig) {
		// 1.先刷ScrollView
		ViewUtils.smoothScrollTo(activity, scrollView, 0, 500);

		// 2.做一个伪动画，延迟移除底部的padding
		Handler h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				formLayout.setPadding(0, 0, 0, 0);
			}
		}, 500);
	}

	@Override
	protected void onPageHidden() {
		resetKeyboard(false);
	}

	@Override
	protected void onBackPressed() {
		// Back press exits through the navigator. The title bar's back button uses goBack instead.
		navigator.handleExit();
	}

	public boolean isKeyboardShowing() {
		// && binds tighter than ?:, so the result is true only when the keyboard exists and is
		// VISIBLE.
		return tokenKeyboard != null
				&& tokenKeyboard.getVisibility() == View.VISIBLE ? true : false;
	}

	public void hideKeyboard() {
		if (tokenKeyboard != null) {
			tokenKeyboard.setVisibility(View.GONE);
		}
	}

	public void triggerMobileInput() {	
		// The click runs the field's listener, which opens the keyboard in the current layout's
		// mode. Nothing happens when the field has not been built or is not on screen.
		if (mobilePwdView != null && mobilePwdView.isShown()) {
			mobilePwdView.performClick();
		}
	}
}
