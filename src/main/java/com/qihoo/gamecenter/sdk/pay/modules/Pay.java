/*
 * Runs a payment request inside a host activity. run checks the caller's intent extras (callback
 * id, access token, login state, user id) and installs an activity control. That control either
 * asks for an amount or starts payment at once. Payment then moves through a chain of asynchronous
 * steps: an optional token check, an optional bind-card prefetch, the coupon query, the balance
 * query and an optional pay-password query. The chain ends in proceedPay, which shows a pay-type
 * view for 360bi or quick pay, or fetches activity config and then opens the pay center. The
 * launch intent doubles as shared state: amount, qihoo_amount, ad_pic and ad_url are written into
 * it and read back by later steps, and every failure path reports a result code through the host
 * callback and finishes the activity.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.common.res.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.ConnectivityUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.zalrelor.ZalreLorLoginManager;
import com.qihoo.gamecenter.sdk.login.plugin.zalrelor.QikuTokenCallback;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.PayCallback;
import com.qihoo.gamecenter.sdk.pay.PayCoupon;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.component.PayAmountSelectorGrid;
import com.qihoo.gamecenter.sdk.pay.component.PayComponentManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.config.CreditManager;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.model.BindCard;
import com.qihoo.gamecenter.sdk.pay.paytype.PayLogger;
import com.qihoo.gamecenter.sdk.pay.paytype.PayTypeCache;
import com.qihoo.gamecenter.sdk.pay.paytype.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.paytype.QiHooPayHelper;
import com.qihoo.gamecenter.sdk.pay.paytype.StatParams;
import com.qihoo.gamecenter.sdk.pay.paytype.ViewListener;
import com.qihoo.gamecenter.sdk.suspend.ui.DrawableManager;
import com.qihoo.gamecenter.sdk.pay.task.ActivityConfigTask;
import com.qihoo.gamecenter.sdk.pay.task.BalanceTask;
import com.qihoo.gamecenter.sdk.pay.task.BindCardsTask;
import com.qihoo.gamecenter.sdk.pay.task.CouponTask;
import com.qihoo.gamecenter.sdk.pay.task.PayPwdTask;
import com.qihoo.gamecenter.sdk.pay.view.PayCenter;
import com.qihoo.gamecenter.sdk.pay.view.PayTypeView;
import com.qihoo.stat.QHStatDo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every field is unset until run assigns activity and mIntent, so run must come before any other
 * method.
 */
public class Pay implements ActivityLauncher.LaunchCallback {

    /**
     * Assigned in run only after the callback id is found registered. Every UI, toast and
     * preference call uses it.
     */
    private Activity activity;
    /**
     * Root container created in onCreateControl. showPayCenter and showPayView each clear it
     * before adding their own view, so only one of the two is attached at a time. The lifecycle
     * forwarding relies on this when it checks getParent().
     */
    private FrameLayout mContentView;
    /**
     * The launch intent, used both as input and as a store for values computed later, such as
     * qihoo_amount and the ad extras.
     */
    private Intent mIntent;
    private PayType mPayType;
    /**
     * Raw list of PayCoupon filled by the coupon query. It stays null, or keeps its earlier value,
     * when the query returns no result, and proceedPay reads only its first entry.
     */
    private ArrayList couponl;
    /**
     * Kept so that the next coupon result can cancel a balance task from an earlier round before
     * starting a new one.
     */
    private AsyncTask mBalanceTask;
    private PayCenter mPayCenter;

    private PayTypeView mPayTypeView;
    /**
     * -999999999 marks an unknown balance. It is reset to this before each balance result is read
     * and is never scaled, so proceedPay's qPayAmount > 0 test rejects it.
     */
    private long balance = -999999999L;

    /**
     * Holds the running activity-config request; its callback sets it back to null.
     */
    private ActivityConfigTask mActivityConfigTask;

    /**
     * Builds the pay center only once, so couponl and mIntent reach it only at that first
     * creation. Later calls only update the user-entered amount and reattach it.
     */
    private void showPayCenter(boolean isQuickPay, long inputUserAmount) {
        if (mPayCenter == null) {
            activity.getWindow().setSoftInputMode(19);
            mPayCenter = new PayCenter(activity, mIntent, couponl);
        }
        mPayCenter.setUserInputAmount(inputUserAmount);

        // Clearing first stops the pay-type view and the pay center from being attached together.
        mContentView.removeAllViews();
        mContentView.addView(mPayCenter, new FrameLayout.LayoutParams(-1, -1));
        QHStatDo.event("360sdk_go_pay_center", null);
        // Reports with UI marker "1"; showPayView uses "2".
        PayTypeUtils.updatePayType(activity, mIntent, StatParams.buildUiParams("1"));
    }

    /**
     * Hides any loading indicator, then builds the pay-type view once. That first build fixes its
     * pay type and bi-only flag, so later changes to mPayType do not reach an existing view.
     */
    private void showPayView() {
        PayComponentManager.INSTANCE.hideLoading();
        if (mPayTypeView == null) {
            mPayTypeView = new PayTypeView(activity, mIntent,
                    mPayType, isBiOnly());
            // screen_orientation counts as true when absent. 65282 is passed for landscape and
            // 65281 otherwise.
            boolean isLandscape = mIntent.getBooleanExtra("screen_orientation", true);
            mPayTypeView.setScreenOrientation(isLandscape ? 65282 : 65281);
            mPayTypeView.setViewListener(new ViewListener() {
                @Override
                public void onEvent(int action, View w, Object[] args) {
                    // 65286: 进入支付中心
                    if (action == 65286) {
                        // Takes the entered amount only when args[0] is a Long; null, empty or
                        // other args fall back to 0.
                        long inputUserAmount = 0;
                        if (args != null && args.length >= 1
                                && (args[0] instanceof Long)) {
                            inputUserAmount = (Long) args[0];
                        }
                        fetchActivityConfig(false, inputUserAmount);
                    }
                }
            });
        }
        // The pay center may exist from an earlier visit and is about to be detached, so its focus
        // is cleared.
        if (mPayCenter != null) {
            mPayCenter.clearFocus();
        }
        mContentView.removeAllViews();
        // Coupons are pushed on every show, unlike the view itself, so a refreshed coupon list
        // reaches a view that already exists.
        mPayTypeView.setCoupons(couponl);
        mContentView.addView(this.mPayTypeView.getView(), new FrameLayout.LayoutParams(-1, -1));
        PayTypeUtils.updatePayType(activity, mIntent, null);
        PayTypeUtils.updatePayType(activity, mIntent,
                StatParams.buildUiParams("2"));
    }

    /**
     * Receives the host activity's lifecycle events and forwards them to whichever payment view
     * exists or is attached. It is installed as the last step of a successful run.
     */
    private class PayActivityControl extends BaseActivityControl {
        /**
         * Makes the first window-focus gain resume the pay-type view only once for each control
         * instance.
         */
        private boolean firstFocus = false;

        public PayActivityControl(ActivityHost subj) {
            super(subj);
        }

        @Override
        public void onCreateControl(final Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            StatParams.resetStartTime();
            boolean isLandscape = mIntent.getBooleanExtra("screen_orientation", true);
            if (isLandscape) {
                QHStatDo.event("360sdk_landscape", null);
            } else {
                QHStatDo.event("360sdk_portrait", null);
            }
            // The amount is recorded before it is validated, so rejected amounts are recorded too.
            StatUtils.recordPayAmount(activity, Long.valueOf(
                    AppInfoUtils.parseLong(mIntent.getStringExtra("amount"))));
            // The content container must exist before any branch below shows a view in it.
            mContentView = new FrameLayout(activity);
            activity.setContentView(mContentView);

            long amount = AppInfoUtils.parseLong(mIntent.getStringExtra("amount"));

            // An amount of 0 opens the amount selector. Otherwise the amount must be a multiple of
            // 100, unless it is a recharge or order_source is "1". Example: "150" gives 150 % 100
            // = 50, so a plain order is rejected with result 1 and finished; "200" goes on to
            // verifyTokenAndPay.
            if (amount == 0L) {
                showAmountSelector();
            } else if (amount % 100L != 0L && !mIntent.getBooleanExtra("isRecharge", false)
                    && !"1".equals(mIntent.getStringExtra("order_source"))) {
                ToastUtil.showToastWithGravity(activity, "消费金额只支持整元", Toast.LENGTH_LONG, 80);
                PayLogger.debug("Pay", "消费金额只支持整元");
                ((ActivityControlHost)activity).execCallback(QiHooPayHelper.getResultMessage(1));
                activity.finish();

            } else {
                verifyTokenAndPay();
            }

        }

        @Override
        public void onNewIntentControl(Intent intent) {
            super.onNewIntentControl(intent);
            if (intent != null) {
                int exitCode = intent.getIntExtra("action_code", -1);
                // Only action codes 4010201 and 4009911 are handled. They clear pending pay
                // callbacks, the loading indicator and any current dialog, and clear the content
                // if the pay-type view was built. Then the login-expired dialog is shown, which
                // reports that same code. Any other code, or an absent one read as -1, is ignored.
                if ((exitCode == 4010201) || (exitCode == 4009911)) {
                    PayCallback.INSTANCE.clear();

                    PayComponentManager.INSTANCE.hideLoading();
                    if (PayDialog.getCurrent() != null) PayDialog.getCurrent().dismiss();
                    if (mPayTypeView != null) {
                        mContentView.removeAllViews();
                    }
                    showExitDialog(false, exitCode);
                }
            }
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
            // Only an attached pay center is resumed. The pay-type view is resumed whenever it
            // exists, even while detached.
            if (mPayCenter != null && mPayCenter.getParent() != null) {
                mPayCenter.onResume();
            }

            if (mPayTypeView != null) {
                mPayTypeView.onResume();
            }

        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();

            // Pausing is forwarded only in landscape; in portrait neither view receives onPause.
            boolean isLandscape = mIntent.getBooleanExtra("screen_orientation", true);
            if (isLandscape) {
                if (mPayCenter != null && mPayCenter.getParent() != null) {
                    mPayCenter.onPause();
                }
                if (mPayTypeView != null) {
                    mPayTypeView.onPause();
                }
            }
        }

        @Override
        public void onBackPressedControl() {
            // Back is handled only when the attached pay center's onBackPressed returns true. In
            // that case result -1 is reported and default back handling runs. The pay-type view,
            // if it was built, also gets every back press, even one the pay center already
            // handled.
            if (mPayCenter != null && mPayCenter.getParent() != null) {
                if (mPayCenter.onBackPressed()) {
                    ((ActivityControlHost)activity).execCallback(QiHooPayHelper.getResultMessage(-1));
                    super.onBackPressedControl();
                }
            }

            if (mPayTypeView != null) {
                mPayTypeView.onBackPressed();
            }
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode,
                                            Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
            PayLogger.debug("Pay", new Object[]{"onActivityResult --> requestCode = ", Integer.valueOf(requestCode),
                    ", resultCode = ", Integer.valueOf(resultCode)});
            // Results go to the pay center when it is attached, otherwise to the pay-type view;
            // with neither present they are only logged.
            if (mPayCenter != null && mPayCenter.getParent() != null) {
                mPayCenter.onActivityResult(requestCode, resultCode, data);
            } else if (mPayTypeView != null) {
                mPayTypeView.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);
            // Window focus can arrive after onResumeControl. The first gain therefore resumes the
            // pay-type view again, and later gains do nothing.
            if (!firstFocus) {
                if (mPayTypeView != null) {
                    mPayTypeView.onResume();
                }
                firstFocus = true;
            }
        }
    }

    /**
     * 从本地支持的支付类型中选出快钱支付或360币支付类型，未找到时为null
     *
     * @param qPay 是否为快钱支付类型
     */
    private void selectPayType(boolean qPay) {
        // Resetting first means a failed match leaves null rather than a type from an earlier
        // call.
        mPayType = null;

        boolean isMobilePayType = false;
        boolean isQPayType = false;
        //获取本地支付类型
        List<PayType> payTypes = PayTypeUtils.loadPayTypes(activity,
                mIntent);
        // The loop does not break, so when several local entries match, the last one wins.
        for (PayType pt : payTypes) {
            String cp = pt.getType();
            if (qPay) {
                if ("BANK_QUICKPAY".equalsIgnoreCase(cp)) {
                    mPayType = pt;
                    isQPayType = true;
                }
            } else {
                if ("360bi".equalsIgnoreCase(cp)) {
                    mPayType = pt;
                    isMobilePayType = true;
                }
            }
        }

        //本次调用定义的支付类型中是否包含所选支付类型，未定义时视为包含
        boolean isQPayDefined = true;
        //获取本次调用定义的支持的支付类型
        String[] types = mIntent.getStringArrayExtra("pay_type_definition");
        // An absent or empty pay_type_definition places no restriction. Otherwise the wanted type
        // must appear in it, ignoring case.
        if (types != null && types.length != 0) {
            isQPayDefined = false;
            //校验指定的支付类型是否有效
            for (String sType : types) {
                if (qPay) {
                    if ("BANK_QUICKPAY".equalsIgnoreCase(sType)) {
                        isQPayDefined = true;
                    }
                } else {
                    if ("360bi".equalsIgnoreCase(sType)) {
                        isQPayDefined = true;
                    }
                }
            }
        }

        // Example: qPay is true, the local list has BANK_QUICKPAY and the definition is {"360bi"}.
        // isQPayType is true but isQPayDefined is false, so mPayType ends up null.
        if (qPay) {
            mPayType = isQPayType && isQPayDefined ? mPayType : null;
        } else {
            mPayType = isMobilePayType && isQPayDefined ? mPayType : null;
        }
    }

    /**
     * 显示退出对话框
     *
     * @param isExit     是否为确认退出支付，否则为登录失效提示
     * @param actionCode 返回码
     */
    private final void showExitDialog(boolean isExit, int actionCode) {
        // Has two modes. Confirm-exit shows Exit and Continue buttons; the login-expired notice
        // shows a single button. Exit and the single button both report actionCode before
        // finishing.
        String msg = isExit ? "您确定退出支付吗？" : "登录已失效,请重新登录";
        String btnText = isExit ? "退出" : "确定";

        final PayDialog refreshDialog = new PayDialog(activity);

        refreshDialog.setStyle(0);

        if (isExit) {
            refreshDialog.setLeftButton(btnText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityControlHost)activity).execCallback(QiHooPayHelper.getResultMessage(actionCode));
                    activity.finish();
                }
            }, new int[]{-1073741751, -1073741750});

            // Continuing dismisses this dialog and reopens the amount selector, whose cancel path
            // leads back here with -1.
            refreshDialog.setRightButton("继续支付", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshDialog.dismiss();
                    showAmountSelector();
                }
            }, -1073741749, -1073741748);

        } else {
            refreshDialog.setRightButton(btnText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityControlHost)activity).execCallback(QiHooPayHelper.getResultMessage(actionCode));
                    activity.finish();
                }
            }, -1073741695, -1073741693);
        }

        // Back and outside touches cannot dismiss it, so the user has to pick a button, and the
        // button is what reports a result.
        refreshDialog.setCancelable(false);
        refreshDialog.setCanceledOnTouchOutside(false);

        TextView loginMsg = refreshDialog.createMessageView(msg, Gravity.CENTER);
        refreshDialog.setContent(loginMsg, AppInfoUtils.dip2px(activity, 300F), ViewGroup.LayoutParams.WRAP_CONTENT);
        refreshDialog.setBackground(-1073741729);
        refreshDialog.setCloseVisible(false);
        refreshDialog.show();
        // If the dialog reports itself finished right after show, the result is reported here
        // instead. The activity is finished unless it is already finishing, and DispatcherPay is
        // released.
        if (refreshDialog.isFinished()) {
            ((ActivityControlHost)activity).execCallback(QiHooPayHelper.getResultMessage(actionCode));
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            DispatcherPay.release();
        }
    }

    /**
     * Requests activity configuration and records in preferences whether an activity notice should
     * show. It copies the first ad into the intent, then always shows the pay center, whatever the
     * result.
     */
    private void fetchActivityConfig(final boolean isQuickPay,
                                     final long inputUserAmount) {
        PayLogger.debug("Pay", new Object[]{"获取活动配置"});

        mActivityConfigTask = new ActivityConfigTask(
                activity, new BaseTask.Callback<ActivityConfigTask.ActivityConfigResult>() {

            @Override
            public void onResult(int arg0, String arg1, ActivityConfigTask.ActivityConfigResult resultObj) {
                PayComponentManager.INSTANCE.hideLoading();

                if (resultObj != null) {
                    if (!TextUtils.isEmpty(resultObj.getActivityId())) {

                        // The stored value is the MD5 of user id plus activity id. The show flag
                        // is set to true only when that pair differs from the stored one or
                        // nothing is stored; an unchanged pair leaves the flag as it was. Example:
                        // the same activity id fetched twice for one user sets the flag only on
                        // the first fetch.
                        String md5Str = Md5Util.md5(ChannelConfig.getUserId() + resultObj.getActivityId());
                        String  spMd5 = PrefsHelper.getString(activity, "act_config_id");
                        if (TextUtils.isEmpty(spMd5)) {
                            PrefsHelper.putString(activity, "act_config_id", md5Str);
                            PrefsHelper.putBoolean(activity, "act_config_is_show", true);
                        } else if (!spMd5.equals(md5Str)) {
                            PrefsHelper.putString(activity, "act_config_id",  md5Str);
                            PrefsHelper.putBoolean(activity, "act_config_is_show", true);
                        }
                    } else {
                        // A result without an activity id turns the flag off, as does a null
                        // result below.
                        PrefsHelper.putBoolean(activity, "act_config_is_show", false);
                    }
                    if (resultObj.getAds() != null) {
                        if (resultObj.getAds().length > 0) {
                            // Only the first ad is used. A null array, an empty array or a null
                            // first entry leaves ad_pic and ad_url as they already were in the
                            // intent.
                            if (resultObj.getAds()[0] != null) {

                                PayLogger.debug("Pay", "intent.put ad_pic:" + resultObj.getAds()[0].getPicUrl());
                                mIntent.putExtra("ad_pic", resultObj.getAds()[0].getPicUrl());
                                mIntent.putExtra("ad_url", resultObj.getAds()[0].getLinkUrl());
                            }
                        }
                    }
                } else {
                    PrefsHelper.putBoolean(activity, "act_config_is_show", false);
                }

                showPayCenter(isQuickPay, inputUserAmount);

                mActivityConfigTask = null;
            }
        });

        // Sends user id, token and a fixed "2". The pay center appears only when the callback
        // runs.
        mActivityConfigTask.execute(new String[]{
                ChannelConfig.getUserId(),
                ChannelConfig.getToken(), "2"});
    }

    private boolean checkPayAvailable() {

        // A null or empty local pay-type list ends the flow: a toast, result 1, finish, and false
        // so that proceedPay returns before touching any view.
        List payTypes = PayTypeUtils.loadPayTypes(activity, mIntent);

        if (payTypes == null || payTypes.size() <= 0) {
            ToastUtil.showToast(activity, "该游戏不能支付");
            ((ActivityControlHost)activity).execCallback(QiHooPayHelper.getResultMessage(1));
            activity.finish();
            return false;
        }
        return true;
    }

    /**
     * 判断支付按钮是否已选定 isQuickPay = true, 判断快钱支付 false, 判断360币支付
     *
     * @param isQuickPay 是否检查快钱支付，否则为360币支付
     * @return true:已选中快钱或360币支付, false，未选快钱或360币支付，选择的为其它支付类型
     */
    private boolean isPayTypeSelected(boolean isQuickPay) {

        // Reads only mPayType as the last selectPayType call left it. Callers must run
        // selectPayType with the same flag first, as prepareAndPay and proceedPay do.
        boolean isPaySelected = false;
        //是否检查快钱支付
        if (isQuickPay) {
            //判断选择的支付项目的payType是否为“BANK_QUICKPAY”
            if (mPayType != null &&  "BANK_QUICKPAY".equalsIgnoreCase(mPayType.getType())) {
                isPaySelected = true;
            }
        }
        //检查360币支付
        else {
            if (mPayType != null && "360bi".equalsIgnoreCase(mPayType.getType())) {
                isPaySelected = true;
            }
        }
        return isPaySelected;

    }

    /**
     * 判断是否只指定了360币支付
     *
     * @return true
     */
    private boolean isBiOnly() {
        // True only when pay_type_definition has exactly one entry equal to 360bi, ignoring case;
        // {"360bi", "BANK_QUICKPAY"} gives false.
        boolean isBindCardsOnly = false;
        String[] types = mIntent.getStringArrayExtra("pay_type_definition");
        if (types != null && types.length == 1
                && "360bi".equalsIgnoreCase(types[0])) {
            isBindCardsOnly = true;
        }
        return isBindCardsOnly;
    }

    /**
     * 判断选择的金额是否在余额之内
     *
     * @return true 在余额中
     */
    private boolean isAmountWithinBalance() {
        // Compares the intent amount with the balance carried by the selected pay type, not with
        // the queried balance field, and gives false when nothing is selected. Example: amount 500
        // against a type balance of 500 is true, because the test is <=.
        if (this.mPayType == null) {
            return false;
        }
        if (AppInfoUtils.parseLong(mIntent.getStringExtra("amount")) <= this.mPayType
                .getBalance()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否开放银行支付
     *
     * @return boolean
     */
    private boolean isBankQuickPayEnabled() {

        // An empty cached value counts as enabled, so quick pay is allowed until some other type
        // is cached.
        String qp = PayTypeCache.getCachedPayType(activity);
        if ("BANK_QUICKPAY".equalsIgnoreCase(qp) ||
                TextUtils.isEmpty(qp)) {
            return true;
        }
        return false;
    }

    /**
     * Entry point from the launcher. Each check below that fails reports result 1 and finishes,
     * and most also show a toast. Only a request that passes every check installs
     * PayActivityControl, whose onCreateControl continues the flow.
     */
    @Override
    public void run(ActivityHost activityHost, Intent param) {

        long callbackId = param.getLongExtra("callback_id", 0);


        // activity is not assigned yet at this point, so the host is cast directly for the failure
        // report.
        if (!CallbackRegistry.contains(callbackId)) {
            ((ActivityControlHost) activityHost).execCallback(QiHooPayHelper.getResultMessage(1));
            ((Activity) activityHost).finish();
            return;
        }

        activity = (Activity) activityHost;
        mIntent = param;

        if (TextUtils.isEmpty(param.getStringExtra("access_token"))) {
            ToastUtil.showToastWithGravity(activity, "支付参数ACCESS_TOKEN为空，无法调用支付",
                    Toast.LENGTH_LONG, 80);
            PayLogger.debug("Pay", "支付参数ACCESS_TOKEN为空，无法调用支付");
            ((ActivityControlHost)activity).execCallback(QiHooPayHelper.getResultMessage(1));
            activity.finish();

            return;
        }

        //check user has been logined
        boolean canBind = ChannelConfig.isLoggedIn();
        if (!canBind) {
            ToastUtil.showToastWithGravity(activity, "请登录后，再支付", Toast.LENGTH_LONG, 80);
            PayLogger.debug("Pay", "用户未登录，QT为空，无法调用支付");
            ((ActivityControlHost)activity).execCallback(QiHooPayHelper.getResultMessage(1));
            activity.finish();

            return;
        }
        String qihooId = param.getStringExtra("qihoo_user_id");
        if (TextUtils.isEmpty(qihooId)) {
            ToastUtil.showToastWithGravity(activity, "支付参数QIHOO_USER_ID为空，无法调用支付",
                    Toast.LENGTH_LONG, 80);
            PayLogger.debug("Pay", "支付参数QIHOO_USER_ID为空，无法调用支付");
            ((ActivityControlHost)activity).execCallback(QiHooPayHelper.getResultMessage(1));
            activity.finish();
            return;
        }

        // With no stored user id, the caller's id is adopted. With a stored id the two must be
        // equal, otherwise the payment is refused.
        if (TextUtils.isEmpty(ChannelConfig.getUserId())) {
            ChannelConfig.setUserId(qihooId);
        } else if (!qihooId.equals(ChannelConfig.getUserId())) {
            ToastUtil.showToastWithGravity(activity, "支付QIHOO_USER_ID与登录用户不一致，无法调用支付",
                    Toast.LENGTH_LONG, 80);
            PayLogger.debug("Pay", "支付参数QIHOO_USER_ID与登录用户不一致，无法调用支付");
            ((ActivityControlHost)activity).execCallback(QiHooPayHelper.getResultMessage(1));
            activity.finish();
            return;
        }



        ((ActivityControlHost) activity).setActivityControl(new PayActivityControl(activityHost));

    }

    //登录态校验通过之后，再执行预取数据逻辑
    private void verifyTokenAndPay() {
        // In qiku mode with the login manager enabled, payment waits for an asynchronous token
        // check. A failed check reports result 1 and finishes. A negative result clears pending
        // state as onNewIntentControl does and shows the login-expired dialog with 4010201. A
        // positive result continues to prepareAndPay, which otherwise runs at once.
        if (ChannelConfig.isQikuMode() && ZalreLorLoginManager.getInstance().isEnabled()) {
            PayLogger.debug("Pay", "check qiku token before pay!");
            ZalreLorLoginManager.getInstance().checkQikuToken(activity, new QikuTokenCallback() {
                @Override
                public void onCheckFailed(int i, String s) {
                    ToastUtil.showToast(activity, "校验奇酷token失败：" + i + " " + s);
                    ((ActivityControlHost)activity).execCallback(QiHooPayHelper.getResultMessage(1));
                    activity.finish();
                }

                @Override
                public void onCheckResult(boolean b) {
                    PayLogger.debug("Pay", "check qiku token res: ", Boolean.valueOf(b));
                    if (b) {
                        prepareAndPay();
                    } else {
                        PayCallback.INSTANCE.clear();

                        PayComponentManager.INSTANCE.hideLoading();
                        if (PayDialog.getCurrent() != null) {
                            PayDialog.getCurrent().dismiss();
                        }
                        if (mPayTypeView != null) {
                            mContentView.removeAllViews();
                        }
                        showExitDialog(false, 4010201);
                    }
                }
            });
        } else {
            prepareAndPay();
        }
    }


    private void prepareAndPay() {
        // Selecting quick pay first lets the three checks below decide whether bind cards must be
        // fetched. If any check fails, the flow goes straight to the coupon query.
        selectPayType(true);
        //快钱支付
        boolean isTypeSelected = isPayTypeSelected(true);
        boolean bankPayEnable = isBankQuickPayEnabled();
        boolean isWithinBalance = isAmountWithinBalance();
        if (isTypeSelected
                && bankPayEnable
                && isWithinBalance) {
            // Cards already fetched successfully are reused; otherwise they are fetched behind a
            // loading dialog.
            if (CreditManager.isBindQuerySucc()) {
                PayLogger.debug("Pay", "预取数据成功");
                queryCouponAndBalance();
            } else {
                PayLogger.debug("Pay", "预取数据...");
                PayComponentManager.INSTANCE.showLoading(activity,
                        "正在打开支付,请稍候...");
                CreditManager.getBindCards(activity, ChannelConfig.getUserId(),
                        mIntent.getStringExtra("access_token"), "user_query",
                        new BaseTask.Callback<BindCardsTask.BindCardsResult>() {
                            @Override
                            public void onResult(int status, String msg, BindCardsTask.BindCardsResult info) {
                                // The flow continues once the loading dialog reports ready. It
                                // ignores the fetch status and isReady, so a failed card query
                                // still reaches the coupon query.
                                PayComponentManager.INSTANCE
                                        .dismissLoading(new PayComponentManager.Listener() {
                                            @Override
                                            public void onReady(boolean isReady) {
                                                PayLogger.debug("Pay", "预取数据成功");
                                                queryCouponAndBalance();
                                            }
                                        });
                            }
                        });
            }
        } else {
            queryCouponAndBalance();
        }

    }

    private void queryCouponAndBalance() {
        // The steps run strictly one after another through nested callbacks: coupons; then the
        // balance, outside qiku mode; then the pay-password state when its stored switch is 2;
        // then proceedPay.
        PayComponentManager.INSTANCE.showLoading(activity, "正在进入...");
        new CouponTask(activity, new BaseTask.Callback<CouponTask.CouponResult>() {
            @Override
            public void onResult(int arg0, String arg1, CouponTask.CouponResult resultObj) {
                // 1. 进入界面loading
                // 2. 优惠券查询
                // 3. 余额-结果
                // 4. pay Passwd -结果
                if (resultObj != null) {
                    // A null result keeps any earlier coupon list.
                    couponl = resultObj.getCoupons();
                    PayLogger.debug("Pay", new Object[]{"QueryCouponTask get couponList.size:" + couponl.size()});
                }
                // A balance task from an earlier round is cancelled before a new one starts.
                if (mBalanceTask != null) {
                    mBalanceTask.cancel(true);
                }

                if (!ChannelConfig.isQikuMode()) {
                    mBalanceTask =
                            new BalanceTask(activity,new BaseTask.Callback<BalanceTask.BalanceResult>() {
                                @Override
                                public void onResult(int taskStatus, String msg,
                                               BalanceTask.BalanceResult info) {
                                    // Reset to the unknown marker, so each failure branch leaves
                                    // it there.
                                    balance = -999999999L;
                                    if (taskStatus != 0) {
                                        ToastUtil.showToastWithGravity(activity,
                                                ResourceStrings
                                                        .getString(ResourceStrings.StringKey.network_not_connected),
                                                Toast.LENGTH_SHORT, 80);
                                    } else if (info == null) {
                                        PayLogger.debug("Pay",
                                                "360币余额查询失败, HttpResp is null!");
                                        ToastUtil.showToast(activity,
                                                ResourceStrings
                                                        .getString(ResourceStrings.StringKey.qib_query_fail));
                                    } else if (info.isSuccess()) {
                                        balance = info.getBalance();
                                        PayLogger.debug("Pay", new Object[]{"Amount:" + balance
                                        });
                                        // The balance is scaled by 100 unless it equals the
                                        // marker. Example: 12 becomes 1200, which proceedPay then
                                        // compares directly with the amount.
                                        if (balance != -999999999L) {
                                            balance *= 100L;
                                        }
                                    } else {
                                        PayLogger.debug("Pay",
                                                "360币余额查询失败, ErrCode: " + info.getErrorCode());
                                        ToastUtil
                                                .showToast(
                                                        activity,
                                                        ResourceStrings
                                                                .getString(ResourceStrings.StringKey.qib_query_fail));
                                    }
                                    // Written on every outcome, so proceedPay sees this round's
                                    // value, which may be the marker.
                                    mIntent.putExtra("qihoo_amount",
                                            String.valueOf(balance));
                                    //pay pwd query
                                    int paySwitch = PrefsHelper.getInt(activity, "pay_pwd_switch");
                                    // Only a stored switch of 2 triggers the password query. A
                                    // successful reply rewrites both switches to 0 or 1, so a
                                    // later round skips the query unless the switch is set to 2
                                    // again. A failed query leaves the stored values untouched,
                                    // and proceedPay runs either way.
                                    if (paySwitch == 2) {
                                        PayPwdTask pt = new PayPwdTask(activity, new BaseTask.Callback<PayPwdTask.PayPwdResult>() {
                                            @Override
                                            public void onResult(int taskStatus, String msg,
                                                           PayPwdTask.PayPwdResult info){
                                                if(info != null && info.isSuccess()){
                                                    PayConfig.setHasMobilePwd(info.hasMobilePwd()?1:0);
                                                    PayConfig.setHasQcoinPwd(info.hasQcoinPwd()?1:0);
                                                    PrefsHelper.putInt(activity, "pay_pwd_switch",info.hasMobilePwd()?1:0);
                                                    PrefsHelper.putInt(activity, "qcoin_pwd_switch",info.hasQcoinPwd()?1:0);
                                                }
                                                proceedPay();
                                            }


                                        });
                                        pt.execute(new String[]{ChannelConfig.getUserId()});
                                    } else {
                                        proceedPay();
                                    }
                                }
                            });
                    mBalanceTask.execute(new String[]{ChannelConfig.getUserId(),
                            ChannelConfig.getToken()});
                }else {
                    // In qiku mode the balance and password steps are skipped, so qihoo_amount
                    // keeps whatever value the intent already held.
                    proceedPay();
                }


            }

        }).execute(new String[]{ChannelConfig.getUserId(),
                ChannelConfig.getToken(), "1", "1", "0"});
    }


    private void proceedPay(){
        // checkPayAvailable has already finished the activity when it returns false.
        if (!checkPayAvailable()) return;
        // 解析优惠券信息
        String amount = "";
        String minAmount = "";
        // Only the first coupon is considered.
        if (couponl != null && !couponl.isEmpty()) {
            PayCoupon info = (PayCoupon) couponl
                    .get(0);
            info.getId();
            amount = ((PayCoupon) couponl.get(0)).getAmount();
            minAmount = ((PayCoupon) couponl.get(0)).getMinAmount();
        }
        long paySMSAmount = AppInfoUtils.parseLong(mIntent.getStringExtra("amount"));
        long qPayAmount = AppInfoUtils.parseLong(mIntent
                .getStringExtra("qihoo_amount"));
        // Example: amount 1000, coupon minimum 500 and coupon value 300. Since 500 <= 1000,
        // couponsAmount is 300; with a minimum of 2000 it would be 0.
        long couponMinAmount = TextUtils.isEmpty(minAmount) ? 0L : AppInfoUtils.parseLong(minAmount);
        //如果不存在优惠券或者优惠券不可使用,则为0，否则则为优惠券的金额
        long couponsAmount = !TextUtils.isEmpty(amount) && couponMinAmount <= paySMSAmount
                ? AppInfoUtils.parseLong(amount) : 0L;

        // Picks the 360bi type. isPayTypeSelected(false) and isAmountWithinBalance below read this
        // choice.
        selectPayType(false);
        boolean isRecharge = mIntent.getBooleanExtra(
                "isRecharge", false);

        // 360币余额加优惠券足够支付，或只指定了360币支付时，展示支付界面
        if (!"1".equals(mIntent.getStringExtra("order_source"))
                && (!isRecharge && isPayTypeSelected(false) && isAmountWithinBalance()
                        && qPayAmount > 0L && couponsAmount + qPayAmount >= paySMSAmount
                || isPayTypeSelected(false) && isBiOnly())) {
            // Reached only when order_source is not "1" and one of two cases holds. Either a
            // non-recharge order has 360bi selected within that type's balance, a positive queried
            // balance, and balance plus coupon covering the amount, or 360bi is selected and the
            // request is bi-only. Example: balance 800 plus coupon 300 covers 1000.
            showPayView();
        } else if (isBiOnly()) {
            // A bi-only request that did not qualify above has no other type to fall back to, so
            // the flow ends with result 1.
            ToastUtil.showToast(activity, "360币支付通道已下线，暂时不能支付");
            ((ActivityControlHost)activity).execCallback(QiHooPayHelper.getResultMessage(1));
            activity.finish();
        } else {
            // Falls back to quick pay. The pay-type view is shown directly only when quick pay
            // passes all three checks and at least one bound card is available; otherwise the pay
            // center opens through the activity config.
            selectPayType(true);
            if (isPayTypeSelected(true) &&
                    isBankQuickPayEnabled() &&
                    isAmountWithinBalance()) {
                boolean exists = false;
                // Iterates the card list returned by copyBindCards and stops at the first
                // available card.
                Iterator it = CreditManager.copyBindCards().iterator();
                while (it.hasNext()) {
                    if (((BindCard) it.next()).isAvailable()) {
                        exists = true;
                        break;
                    }
                }
                if (exists) {
                    showPayView();
                    return;
                }
            }
            fetchActivityConfig(true, 0L);
        }
    }

    private PayAmountSelectorGrid mValueGrid = null;
    private PayDialog mAmountSelectorDialog = null;
    private LinearLayout mAmountSelectorLayout;
    private Button mPayButton = null;

    private void showAmountSelector() {

        // The layout, grid, button and dialog are each built once and reused when the selector
        // reopens from the exit dialog.
        if (mAmountSelectorLayout == null) {
            mAmountSelectorLayout = new LinearLayout(activity);
            mAmountSelectorLayout
                    .setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
            mAmountSelectorLayout.setOrientation(LinearLayout.VERTICAL);
            mAmountSelectorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        if (mValueGrid == null) {
            mValueGrid = new PayAmountSelectorGrid(
                    activity);
            mValueGrid.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mValueGrid.setPadding(0, AppInfoUtils.dip2px(activity, 10F),
                    0, AppInfoUtils.dip2px(activity, 15F));

            String amountArray[] = {"1000", "5000", "10000", "30000",
                    "50000", "其他"};
            mValueGrid.setUnit("元");
            mValueGrid.setPayAmountDataArray(amountArray);
            mAmountSelectorLayout.addView(mValueGrid);

        }
        // The edit-done listener is attached again on every call. It applies the same checks as
        // the pay button: a zero amount or no network only shows a toast and keeps the dialog
        // open.
        mValueGrid
                .setEditViewDoneListener(new ViewListener() {
                    @Override
                    public void onEvent(int action, View w, Object[] args) {
                        int payAmount = mValueGrid.getEditPayAmount();
                        PayLogger.debug("Pay", new Object[]{"mValueGrid.getEditPayAmount():" + payAmount});
                        if (payAmount == 0) {
                            ToastUtil.showToast(activity, "请选择支付金额");
                        } else if (!ConnectivityUtils.isNetworkAvailable(activity)) {
                            ToastUtil.showToast(activity, "网络环境不通");
                        } else {
                            // The chosen amount replaces the intent's amount before the flow
                            // restarts at verifyTokenAndPay. This path does not apply
                            // onCreateControl's multiple-of-100 check.
                            mIntent.putExtra("amount", "" + payAmount);

                            if (mAmountSelectorDialog != null
                                    && mAmountSelectorDialog.isShowing()) {
                                mAmountSelectorDialog.dismiss();
                            }

                            verifyTokenAndPay();
                        }
                    }
                });
        if (mPayButton == null) {
            mPayButton = new Button(activity);

            mPayButton.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    AppInfoUtils.dip2px(activity, 40f)));
            mPayButton.setText("立即支付");
            // White text when enabled and light grey when disabled.
            mPayButton.setTextColor(
                    new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_enabled},
                                    new int[]{-android.R.attr.state_enabled}
                            },
                            new int[]{
                                    0xffffffff,
                                    0xfff3f3f3
                            }
                    ));
            DrawableManager.getInstance(activity).setStateBackground(mPayButton, -1073741695, -1073741693, -1073741694);
            mPayButton
                    .setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(activity, 14F));
            mPayButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int payAmount = mValueGrid.getEditPayAmount();
                    PayLogger.debug("Pay", new Object[]{"mValueGrid.getEditPayAmount():" + payAmount});
                    if (payAmount == 0) {
                        ToastUtil.showToast(activity,
                                "请选择支付金额");
                    } else if (!ConnectivityUtils
                            .isNetworkAvailable(activity)) {
                        ToastUtil.showToast(activity,
                                "网络环境不通");
                    } else {
                        // Same steps as the edit-done listener: store the amount, close the
                        // selector if it is showing, then restart the payment flow.
                        mIntent.putExtra("amount", "" + payAmount);

                        if (mAmountSelectorDialog != null
                                && mAmountSelectorDialog.isShowing()) {
                            mAmountSelectorDialog.dismiss();
                        }

                        verifyTokenAndPay();
                    }

                }
            });
            mAmountSelectorLayout.addView(mPayButton);
        }

        if (mAmountSelectorDialog == null) {
            mAmountSelectorDialog = new PayDialog(activity);
            mAmountSelectorDialog.setStyle(65281);
            mAmountSelectorDialog.setTitle("请选择支付金额");
            mAmountSelectorDialog.setBackground(-1073741729);
            mAmountSelectorDialog.setContentPadding(AppInfoUtils.dip2px(activity, 10F), 0,
                    AppInfoUtils.dip2px(activity, 10F),
                    AppInfoUtils.dip2px(activity, 10F));
            mAmountSelectorDialog.setCanceledOnTouchOutside(false);
            // Outside touches do not cancel the selector; any other cancel opens the confirm-exit
            // dialog, which reports -1 if the user exits.
            mAmountSelectorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showExitDialog(true, -1);
                }
            });

            mAmountSelectorDialog
                    .setContentView(mAmountSelectorLayout);
        }
        mAmountSelectorDialog.show();
    }
}
