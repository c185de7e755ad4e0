/*
 * Runs a page on which the user enters a new mobile payment password on a secure on-screen
 * keyboard. initContentView puts a container inside a scroll view, and updateViewByDirection fills
 * it with a hint and an input box laid out for portrait or landscape. Tapping the input calls
 * showKeyboard, which attaches a KeyboardView at the bottom of the navigator's root and scrolls
 * the content so the input stays above the keys. The keyboard listener shows toasts for illegal
 * input and mirrors the typed length in the input box. On completion it passes the keyboard's sec
 * value to the navigator's confirm step and scrolls back. A configuration change clears
 * contentHeight, rebuilds the layout and shows the keyboard again for the new orientation.
 */
package com.zentero.qcoinpay.payview.bindmobile;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.zentero.framework.FrameworkLog;
import com.zentero.framework.ui.ViewClickListener;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.navigation.PageNavigator;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.ToastUtils;
import com.zentero.qcoinpay.utils.ViewUtils;

public class SetMobilePwdPage extends BasePage {
    private RelativeLayout containerLayout;
    private CustomScrollView scrollView;
    private KeyboardView keyboardView;
    /**
     * Its bottom padding is enlarged by scrollContentUp to give the scroll view room, and set back
     * to zero by both build methods and by restoreLayoutAfterInput.
     */
    private RelativeLayout pwdLayout;// 装"请设置支付密码"，和输入框
    private int keyboardType = 0;  //当前键盘类型，0为未设置，1竖屏，2横屏
    private MobileKeyBoardEditView pwdEditView;//input view
    private TextView hintView;  //input hint TextView;
    private int keyboardHeight;
    /**
     * Screen height minus status bar height, computed lazily in attachKeyboard;
     * onConfigurationChanged sets it back to 0 so the next attach recomputes it for the new
     * orientation.
     */
    private int contentHeight;
    private static final String LOG_TAG = "MimaSetActPage";

    private PageNavigator navigator;
    private KeyboardView.OnKeyboardLegalActionListener keyboardListener = new KeyboardView.OnKeyboardLegalActionListener() {

        @Override
        public void onError(int errorCode) {
            // Maps keyboard error codes to messages: 200 gives illegal_input_repeat, 300
            // illegal_input_loopup, 400 illegal_input_loopdown, and any other code
            // illegal_input_other.
            StringKey tip;
            switch (errorCode) {
                case 200:
                    tip = StringKey.illegal_input_repeat;
                    break;
                case 300:
                    tip = StringKey.illegal_input_loopup;
                    break;
                case 400:
                    tip = StringKey.illegal_input_loopdown;
                    break;
                default:
                    tip = StringKey.illegal_input_other;
                    break;
            }
            ToastUtils.showToast(activity.getApplicationContext(), StringRes.getString(tip));
        }

        @Override
        public void onCompleted() {
            // An empty sec shows the check-fail toast and keeps the user on this page; otherwise
            // sec is handed to the confirm step.
            String sec = keyboardView.getSec();
            if (TextUtils.isEmpty(sec)) {
                ToastUtils.showToast(activity,
                        StringRes.getString(StringKey.mp_check_fail));
            } else {
                navigator.gotoConfirmMobilePwd(sec);
            }
            // Runs in both branches, so the content scrolls back whether or not the value was
            // accepted.
            Configuration conf = ViewUtils.getConfiguration(activity);
            restoreLayoutAfterInput(conf);
        }

        @Override
        public void onChanged(int length) {
            // Only the length reaches this page; the input box draws that many filled positions
            // and never sees the digits.
            pwdEditView.setLength(length);
        }
    };

    public SetMobilePwdPage(Activity activity, PageNavigator navigator) {
        super(activity);
        this.navigator = navigator;
        initPage();
    }

    /**
     * Creates the KeyboardView once and reuses it. A type that differs from keyboardType triggers
     * a full rebuild: detach, build a standard keyboard for that type, attach and scroll. The same
     * type only makes the keyboard visible again, for example after hideKeyboard. On the first
     * portrait tap keyboardType goes from 0 to 1 and takes the full path; a second tap only sets
     * it visible.
     */
    private void showKeyboard(int type) {
        if (keyboardView == null) {
            keyboardView = new KeyboardView(activity);
            keyboardView.setPadding(0, 1, 0, 0);
            keyboardView.setOnKeyboardLegalActionListener(keyboardListener);
        }
        if (keyboardType != type) {
            keyboardType = type;
            // Removing the view from its current parent first is required because attachKeyboard
            // adds it to the root again, and Android rejects adding a child that still has a
            // parent.
            resetKeyboard(true);
            KeyboardInfo keyboardInfo = KeyboardInfo.newStandardInstance(activity, type);
            Keyboard keyboard = new Keyboard(activity, keyboardInfo);
            keyboardView.setKeyboard(keyboard);
            // The returned value is the y position of the keyboard's top, measured from the top of
            // the content area.
            int real_top_position = attachKeyboard(ViewUtils.dip2px(activity, 230));
            FrameworkLog.d(LOG_TAG, "real_top_position is : " + real_top_position);
            scrollToKeyboard(real_top_position);
        } else {
            keyboardView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * @param scrollDistance 键盘顶部的位置
     */

    private void scrollToKeyboard(int scrollDistance) {
        // The input's bottom inside pwdLayout plus a 45dp gap must stay above the keyboard top.
        // Example: contentHeight 1800 and keyboard height 800 put the top at 1000. An input bottom
        // of 1100 plus 135px (45dp at density 3) gives 1235, so the content scrolls up 235.
        int bottom = pwdEditView.getBottom() + ViewUtils.dip2px(activity, 45);
        FrameworkLog.d(LOG_TAG, "mMobilePwdView Bottom : " + bottom);
        if (bottom > scrollDistance) {
            scrollContentUp(bottom - scrollDistance);
        }
    }


    /**
     * Re-adds pwdLayout with a bottom padding of a full screen height, so the scroll view has
     * enough extra content to move up by the requested amount. Landscape uses a fixed 330dp width
     * that matches the input box. The layout is removed and added again so the new params take
     * effect before the smooth scroll starts.
     */
    private void scrollContentUp(int up) {
        FrameworkLog.d(LOG_TAG, "updateSelfParam up is : " + up);
        Configuration conf = ViewUtils.getConfiguration(activity);
        int bottomPadding = (activity.getResources().getDisplayMetrics().heightPixels - ViewUtils.getStatusBarHeight(activity));
        int topPadding = ViewUtils.dip2px(activity, 15);
        int sidePadding = ViewUtils.dip2px(activity, 15);
        LayoutParams param = new LayoutParams(0, 0);
        param.height = LayoutParams.MATCH_PARENT;
        if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            param.width = LayoutParams.MATCH_PARENT;
            pwdLayout.setPadding(sidePadding, topPadding, sidePadding, bottomPadding);
        } else if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            param.width = ViewUtils.dip2px(activity, 330);
            pwdLayout.setPadding(0, topPadding, 0, bottomPadding);
        } else {
            param.width = LayoutParams.MATCH_PARENT;
            pwdLayout.setPadding(sidePadding, topPadding, sidePadding, bottomPadding);
        }
        param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        containerLayout.removeView(pwdLayout);
        containerLayout.addView(pwdLayout, param);
        //滚动
        ViewUtils.smoothScrollTo(activity, scrollView, up, 500);
    }


    /**
     * 根据横竖屏调整各个UI控件位置
     *
     * @param direction 屏幕方向
     */
    private void updateViewByDirection(String direction) {
        // Only the two tokens used by the callers are accepted; any other value is logged and
        // ignored.
        if (!"IS_PORT".equals(direction) && !"IS_LAND".equals(direction)) {
            FrameworkLog.e(LOG_TAG, "illegal param for updateViewByDirection!");
            return;
        }
        // this.direction is inherited from BasePage. Calling again with the current direction
        // returns without rebuilding, so repeated configuration callbacks don't tear down the
        // views.
        if (!direction.equals(this.direction)) {
            this.direction = direction;
        } else {
            return;
        }
        // Both build methods add pwdLayout to the container again, so the container is emptied
        // first.
        containerLayout.removeAllViews();
        if ("IS_PORT".equals(this.direction)) {
            buildPortraitLayout();
        } else {
            buildLandscapeLayout();
        }

    }

    /**
     * Adds the keyboard at the bottom of the navigator's root and returns contentHeight minus the
     * keyboard's height. The height comes from the Keyboard model rather than the view, because a
     * view that has just been added has no measured height until the next layout pass.
     */
    private int attachKeyboard(int mobileViewHeight) {
        FrameworkLog.d(LOG_TAG, "showKeyBoard mKeyBoardHeight : " + keyboardHeight);
        if (contentHeight == 0) {//初始化 contentHeight
            contentHeight = activity.getResources().getDisplayMetrics().heightPixels - ViewUtils.getStatusBarHeight(activity);
        }
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.BOTTOM;
        navigator.getRootViewGroup().addView(keyboardView, param);
        return contentHeight - keyboardView.getKeyboard().getHeight();
    }


    /**
     * 构建竖屏时的UI
     */
    private void buildPortraitLayout() {
        // hintView, pwdEditView and pwdLayout are created once and reused across rotations. Their
        // children are removed and their padding is cleared so they can be laid out again without
        // leftover scroll padding.
        if (pwdLayout == null) {
            pwdLayout = new RelativeLayout(activity);
            pwdLayout.setLayoutParams(new LayoutParams(0, 0));
        }
        pwdLayout.removeAllViews();
        pwdLayout.setPadding(0, 0, 0, 0);
        {
            // The cast holds because pwdLayout was given RelativeLayout.LayoutParams when it was
            // created.
            LayoutParams param = (LayoutParams) pwdLayout.getLayoutParams();
            param.width = LayoutParams.MATCH_PARENT;
            param.height = LayoutParams.MATCH_PARENT;
            param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            containerLayout.addView(pwdLayout, param);
        }

        {
            if (hintView == null) {
                hintView = new TextView(activity);
                hintView.setId(ViewUtils.generateViewId());
                hintView.setTextColor(0xFF333333);
                hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                hintView.setText(StringRes.getString(StringKey.mobile_pwd_hint1));
                hintView.setLayoutParams(new LayoutParams(0, 0));
            }
            LayoutParams param = (LayoutParams) hintView.getLayoutParams();
            param.width = LayoutParams.WRAP_CONTENT;
            param.height = LayoutParams.WRAP_CONTENT;
            param.topMargin = ViewUtils.dip2px(activity, 45);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            pwdLayout.addView(hintView, param);
        }

//			把密码输入框添加到父布局
        {
            if (pwdEditView == null) {
                pwdEditView = new MobileKeyBoardEditView(activity);
                pwdEditView.setId(ViewUtils.generateViewId());
                pwdEditView.setLayoutParams(new LayoutParams(0, 0));
            }
            // The listener is set again on every build so that a tap asks for keyboard type 1 in
            // portrait and type 2 in landscape.
            pwdEditView.setOnClickListener(new ViewClickListener() {

                @Override
                public void onViewClick(View v) {
                    showKeyboard(1);
                }
            });

            LayoutParams param = (LayoutParams) pwdEditView.getLayoutParams();
            param.width = LayoutParams.MATCH_PARENT;
            param.height = ViewUtils.dip2px(activity, 55);
            param.leftMargin = ViewUtils.dip2px(activity, 15);
            param.rightMargin = ViewUtils.dip2px(activity, 15);
            param.topMargin = ViewUtils.dip2px(activity, 15);
            // Depends on the hint having a generated id; without it the BELOW rule could not find
            // the hint.
            param.addRule(RelativeLayout.BELOW, hintView.getId());
            pwdLayout.addView(pwdEditView, param);
        }
    }

    /**
     * 构建横屏模式的UI
     */
    private void buildLandscapeLayout() {
        if (pwdLayout == null) {
            pwdLayout = new RelativeLayout(activity);
            pwdLayout.setLayoutParams(new LayoutParams(0, 0));
        }
        pwdLayout.removeAllViews();
        pwdLayout.setPadding(0, 0, 0, 0);
        {
            LayoutParams param = (LayoutParams) pwdLayout.getLayoutParams();
            param.width = LayoutParams.MATCH_PARENT;
            param.height = LayoutParams.MATCH_PARENT;
            param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            containerLayout.addView(pwdLayout, param);
        }

        {
            if (hintView == null) {
                hintView = new TextView(activity);
                hintView.setId(ViewUtils.generateViewId());
                hintView.setTextColor(0xFF333333);
                hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                hintView.setText(StringRes.getString(StringKey.mobile_pwd_hint1));
                hintView.setLayoutParams(new LayoutParams(0, 0));
            }
            LayoutParams param = (LayoutParams) hintView.getLayoutParams();
            param.width = LayoutParams.WRAP_CONTENT;
            param.height = LayoutParams.WRAP_CONTENT;
            param.topMargin = ViewUtils.dip2px(activity, 20);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

            pwdLayout.addView(hintView, param);
        }

//			把密码输入框添加到父布局
        {
            if (pwdEditView == null) {
                pwdEditView = new MobileKeyBoardEditView(activity);
                pwdEditView.setId(ViewUtils.generateViewId());
                pwdEditView.setLayoutParams(new LayoutParams(0, 0));
            }
            pwdEditView.setOnClickListener(new ViewClickListener() {

                @Override
                public void onViewClick(View v) {
                    showKeyboard(2);

                }
            });

            LayoutParams param = (LayoutParams) pwdEditView.getLayoutParams();
            // Keeps the same fixed 330dp width that scrollContentUp gives pwdLayout in landscape.
            param.width = ViewUtils.dip2px(activity, 330.0f);
            param.height = ViewUtils.dip2px(activity, 55);
            param.addRule(RelativeLayout.BELOW, hintView.getId());
            param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            param.topMargin = ViewUtils.dip2px(activity, 15);
            pwdLayout.addView(pwdEditView, param);

            pwdLayout.invalidate();
        }
    }

    @Override
    protected TitleBar createTitleBar() {
        TitleBar titleBar = new TitleBar(activity, null);
        titleBar.setTitle(StringRes.getString(StringKey.set_mobile_pwd));
        titleBar.setId(ViewUtils.generateViewId());
        titleBar.setOnBackClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                ViewUtils.hideSoftInput(activity);
                navigator.goBack();
            }
        });
        return titleBar;
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        ViewGroup root = navigator.getRootViewGroup();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        root.getLayoutParams().width = dm.widthPixels;
        root.getLayoutParams().height = dm.heightPixels - ViewUtils.getStatusBarHeight(activity);
        contentHeight = 0;
        if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            updateViewByDirection("IS_PORT");
            showKeyboard(1);
        } else if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            updateViewByDirection("IS_LAND");
            showKeyboard(2);
        }
    }

    @Override
    public void initContentView(RelativeLayout content, Configuration conf) {
        scrollView = new CustomScrollView(activity);
        content.addView(scrollView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        containerLayout = new RelativeLayout(activity);
        scrollView.addView(containerLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            updateViewByDirection("IS_PORT");
        } else if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            updateViewByDirection("IS_LAND");
        } else {
            updateViewByDirection("IS_PORT");
        }
    }

    /**
     * Always clears the input box and resets the keyboard's state. The view is detached from its
     * parent only when removeView is true.
     */
    public void resetKeyboard(boolean removeView) {
        if (pwdEditView != null) pwdEditView.clear();
        if (keyboardView != null) {
            ViewParent parent = keyboardView.getParent();
            if (parent != null && removeView) {
                ((ViewGroup) parent).removeView(keyboardView);
            }
            keyboardView.reset();
        }
    }


    /**
     * Scrolls back to the top over 500, then removes the padding after a 500 ms delay. Removing
     * the padding first would shrink the content while the scroll is still running.
     */
    public void restoreLayoutAfterInput(Configuration conf) {
        ViewUtils.smoothScrollTo(activity, scrollView, 0, 500);
        // new Handler() binds to the calling thread's looper; the keyboard callback that calls
        // this method is expected to run on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pwdLayout.setPadding(0, 0, 0, 0);
            }
        }, 500);

    }


    @Override
    protected void onBackPressed() {
        navigator.handleExit();
    }


    /**
     * Returns false when the keyboard has never been created, as well as when it is hidden.
     */
    public boolean isKeyboardShowing() {
        return keyboardView != null && keyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Only hides the view; it stays attached and keyboardType is kept, so the next showKeyboard
     * with the same type just makes it visible again.
     */
    public void hideKeyboard(){
        if(keyboardView!=null){
            keyboardView.setVisibility(View.GONE);
        }
    }

    /**
     * Simulates a tap so the keyboard opens through the same listener path as a real touch;
     * nothing happens when the input isn't on screen.
     */
    public void clickPwdEdit(){
        if(pwdEditView!=null&&pwdEditView.isShown()){
            pwdEditView.performClick();
        }
    }
}
