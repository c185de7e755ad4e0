/*
 * Runs the activation-code screen inside a host activity. run casts the host to Activity and
 * installs ActivationCodeControl, whose onCreateControl builds the root layout and progress view
 * and then calls checkActivationState. If the server says the user is activated, the host gets
 * true and the activity finishes. If the user is not activated, fetchConfigAndShowInput loads an
 * optional web link and shows the input view, and submitActivationCode sends the typed code.
 * Request errors during the check open a cancel/retry dialog. notifyResult reports to the host
 * through execCallback at most once, and onDestroyControl reports false, which is ignored if a
 * result was already sent.
 */
package com.qihoo.gamecenter.sdk.login.plugin.activationcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher.LaunchCallback;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.ErrorTips;
import com.qihoo.gamecenter.sdk.login.plugin.ErrorTips.ErrorType;
import com.qihoo.gamecenter.sdk.login.plugin.activationcode.view.ActivationCodeInputView;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogListener;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.WhiteDialogViewWithShade;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2.NameValue;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActivationCodeLayer implements LaunchCallback {

    /**
     * Assigned in run; nearly every method dereferences it, so run must come before anything else
     * here.
     */
    private Activity activity;
    private Intent intent;
    private ManualLoginProgress loginProgress;
    private ResizeRelativeLayout rootLayout;
    private ActivationCodeInputView codeInputView;

    /**
     * Created lazily by showDialog and reused for every later message.
     */
    private WhiteDialogViewWithShade dialog = null;
    /**
     * Guards notifyResult so the host callback fires once. This matters because finishing after
     * success still leads to onDestroyControl, which calls notifyResult(false).
     */
    private boolean notified = false;

    /**
     * 构造检测激活码的接口
     */
    private String buildCheckCodeUrl(String signKey, String checkCode) {
        // appid and nonce go into the base list; access_token, sdkver and, when given, invitecode
        // go into the sign list, which is passed to buildUrl twice. A null code, used by the state
        // check, leaves invitecode out.
        List<NameValue> baseParams = new ArrayList<NameValue>();
        String appId = AppInfoUtils.getAppId(activity);
        String nonce = HttpParams2.getNonce();
        baseParams.add(new NameValue("appid", appId));
        baseParams.add(new NameValue("nonce", nonce));

        List<NameValue> signParams = new ArrayList<NameValue>();
        String token = AccountManager.getAccessToken();
        signParams.add(new NameValue("access_token", token));
        String sdkVer = HttpParams2.getSdkVersion();
        signParams.add(new NameValue("sdkver", sdkVer));
        if (!TextUtils.isEmpty(checkCode)) {
            signParams.add(new NameValue("invitecode", checkCode));
            LoginLog.logArgs("ActivationCodeLayer", "invitecode: ", checkCode);
        }

        String activateCodeCheckUrl =
                HttpParams2.buildUrl("https://api.service.example/10/user/chkinvitecode?", baseParams, signParams, signParams, signKey);

        LoginLog.logArgs("ActivationCodeLayer", "appid: ", appId);
        LoginLog.logArgs("ActivationCodeLayer", "nonce: ", nonce);
        LoginLog.logArgs("ActivationCodeLayer", "sdkver: ", sdkVer);
        // A non-empty token is logged as "***"; only an empty or null token appears as is.
        LoginLog.logArgs("ActivationCodeLayer", "access_token: ", TextUtils.isEmpty(token) ? token : "***");
        LoginLog.logArgs("ActivationCodeLayer", "url: ", activateCodeCheckUrl);

        return activateCodeCheckUrl;
    }

    /**
     * 打开容器
     */
    private void openWebUrl(Context context, String url) {
        try {
            // Targets the container activity by class name. Any Throwable, including an activity
            // that cannot be found, is logged and swallowed.
            Intent intent = new Intent();
            intent.putExtra("function_code", 2049);
            intent.putExtra("is_in_sdk_call", true);
            intent.putExtra("page_url", url);
            intent.putExtra("page_from", "jihuoma");
            intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
            LoginLog.logArgs("ActivationCodeLayer", "openWebUrl error: ", e);
        }

    }

    /**
     * 显示进度框
     */
    private void showProgress(String message) {
        // loginProgress exists only after onCreateControl, so earlier calls do nothing.
        if (loginProgress != null) {
            loginProgress.show(message);
            // Brings the progress view above the dialog or input view, which may have been added
            // after it.
            loginProgress.bringToFront();
        }
    }

    /**
     * 显示一个dialog
     */
    private void showDialog(String message, String leftText, String rightText, DialogListener listener) {
        // The dialog is added to rootLayout once at full size, which requires onCreateControl to
        // have run. Later calls only reset its text, buttons and listener.
        if (dialog == null) {
            dialog = new WhiteDialogViewWithShade(activity);
            rootLayout.addView(dialog, new RelativeLayout.LayoutParams(-1, -1));
        }
        dialog.getDialogView().setText(message);
        dialog.getDialogView().setLeftButtonText(leftText);
        dialog.getDialogView().setRightButtonText(rightText);
        dialog.getDialogView().setListener(listener);
        dialog.setVisibility(View.VISIBLE);
    }

    /**
     * 通知结果 true表示激活成功
     */
    private void notifyResult(boolean activated) {
        if (notified) {
            return;
        }
        notified = true;
        LoginLog.logArgs("ActivationCodeLayer", "notifyResult: ", activated);

        String ret;
        if (activated) {
            // The host receives either {"activated" : true} or {"activated" : false}.
            ret = "{\"activated\" : true}";
        } else {
            ret = "{\"activated\" : false}";
        }
        ((ActivityControlHost) activity).execCallback(ret);
    }

    /**
     * 检查激活状态
     */
    private void checkActivationState() {
        showProgress("正在检查激活状态...");

        new AsyncTask<Void, Void, String>() {
            // Both flags are written in doInBackground and read in onPostExecute on the UI thread.
            // showError starts true and is cleared only when the server returns errno 0 and the
            // data object parses.
            private boolean activated = false;
            private boolean showError = true;

            @Override
            protected String doInBackground(Void... params) {
                StringBuilder result = new StringBuilder();
                if (!HttpParams2.isNetworkConnected(activity)) {
                    // With no network, no request is made and showError stays true, so the error
                    // dialog shows this tip.
                    result.append(ErrorTips.getTip(ErrorType.network_not_connected));
                } else {
                    try {
                        String signKey = HttpParams2.getSignKey();
                        // Passing a null code asks for the current activation state without
                        // submitting a code.
                        String url = buildCheckCodeUrl(signKey, null);
                        String res = HttpParams2.parseResponse("ActivationCodeLayer", activity, ServerAgentWrap.fetchResultWithValue(activity, url, signKey), signKey, url).body;
                        LoginLog.logArgs("ActivationCodeLayer", "res: ", res);
                        try {
                            JSONObject resObj = new JSONObject(res);
                            int errorCode = resObj.optInt("errno", -1);
                            String errormsg = resObj.optString("errmsg", "");
                            // errno 0 with data.result 1 means activated. Any other result value
                            // means not activated, without error. A missing data object throws
                            // before showError is cleared, so it shows the error dialog.
                            if (errorCode == 0) {
                                JSONObject dataObj = resObj.getJSONObject("data");
                                int resultInt = dataObj.optInt("result", 0);
                                if (resultInt == 1) {
                                    activated = true;
                                    // Caches the activation for the current qid so
                                    // ActivationCodeHelper.isUserActivated can report it later.
                                    ActivationCodeHelper.setUserActivated(activity, AccountManager.getQid(), true);
                                }
                                showError = false;
                            } else {
                                result.append(errormsg);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            LoginLog.logWarnWithError("ActivationCodeLayer", "parse server ret error: ",
                                    t);
                            result.append("解析服务器返回结果异常：").append(t.getLocalizedMessage());
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        LoginLog.logWarnWithError("ActivationCodeLayer", "checkUserActivationState error: ", e);
                        result.append("请求发生异常： ").append(e.getLocalizedMessage());
                    }
                }
                return result.toString();
            }

            @Override
            protected void onPostExecute(String result) {
                hideProgress();
                // There are three outcomes: request failure opens the cancel/retry dialog,
                // confirmed activation reports true and closes, and not activated moves on to
                // loading the input screen.
                if (showError) {
                    StringBuilder errorMsg =
                            new StringBuilder().append("请求失败：").append(TextUtils.isEmpty(result) ? "未知错误" : result);
                    showDialog(errorMsg.toString(), "取消", "重试", new ActivationCodeDialogListener());
                } else {
                    if (activated) {
                        notifyResult(true);
                        activity.finish();
                    } else {
                        fetchConfigAndShowInput();
                    }
                }
            }
        }.execute();
    }

    /**
     * 检查失败对话框的按钮处理
     */
    private class ActivationCodeDialogListener implements DialogListener {

        @Override
        public void onCancel() {
            // Cancel and close both report false and finish. Retry only hides the dialog and
            // reruns the state check, leaving the result unreported.
            notifyResult(false);
            activity.finish();
        }

        @Override
        public void onRetry() {
            hideDialog();
            checkActivationState();
        }

        @Override
        public void onClose() {
            hideDialog();
            notifyResult(false);
            activity.finish();
        }

    }

    private void submitActivationCode(String code) {
        // When the network check fails, nothing else happens here. An empty code is rejected
        // locally with a toast and no request is sent.
        if (HttpParams2.checkNetwork(activity, ErrorTips.getTip(ErrorType.network_not_connected), null)) {
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showToast(activity, "请输入激活码");
            } else {
                showProgress("处理中...");

                new AsyncTask<Void, Void, String>() {

                    boolean success = false;

                    @Override
                    protected String doInBackground(Void... params) {
                        // This default message survives when errno is 0 but the data object is
                        // missing, so that case is shown as a failure.
                        String result = "请求失败，请稍后再试！";
                        try {
                            String signKey = HttpParams2.getSignKey();
                            String url = buildCheckCodeUrl(signKey, code);
                            String res = HttpParams2.parseResponse("ActivationCodeLayer", activity, ServerAgentWrap.fetchResultWithValue(activity, url, signKey), signKey, url).body;
                            LoginLog.logArgs("ActivationCodeLayer", "res: ", res);
                            JSONObject resObj = new JSONObject(res);
                            int errorCode = resObj.optInt("errno", -1);
                            if (errorCode == 0) {
                                JSONObject dataObj = resObj.optJSONObject("data");
                                if (dataObj != null) {
                                    int resultInt = dataObj.optInt("result", 0);
                                    if (resultInt == 1) {
                                        success = true;
                                        // A null result marks success; onPostExecute branches on
                                        // the success flag.
                                        result = null;
                                        ActivationCodeHelper
                                                .setUserActivated(activity, AccountManager.getQid(), true);
                                    } else {
                                        // The rejection message is read from the data object, not
                                        // from the top level; an empty one falls back to a fixed
                                        // text.
                                        String errormsg = dataObj.optString("errmsg", "");
                                        if (TextUtils.isEmpty(errormsg)) {
                                            errormsg = "激活码验证未通过！";
                                        }
                                        result = errormsg;
                                    }
                                }
                            } else {
                                String errormsg = resObj.optString("errmsg", "");
                                // For errmsg "bad" and errno 5 the message becomes "bad(5)".
                                result = errormsg + "(" + errorCode + ")";
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            LoginLog.logWarnWithError("ActivationCodeLayer", "submit error: ", e);
                            result = "请求发生异常：" + e.getLocalizedMessage() + " 请稍后再试！";
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        hideProgress();
                        if (success) {
                            QHStatDo.event("360sdk_activation_code_activate_success", null);
                            // Reports true before finishing, so the later false from
                            // onDestroyControl is dropped by the notified guard.
                            notifyResult(true);
                            ToastUtil.showToast(activity, "激活成功");
                            activity.finish();
                        } else {
                            if (TextUtils.isEmpty(result)) {
                                result = "验证失败";
                            }
                            Map<String, String> extMap = new HashMap<String, String>();
                            // The failure reason is attached to the stats event and shown as a
                            // toast, and the input view stays open for another attempt.
                            extMap.put("reason", result);
                            QHStatDo.event("360sdk_activation_code_activate_failed", extMap);
                            ToastUtil.showToast(activity, result);
                        }

                    }
                }.execute();
            }
        }
    }

    private void hideProgress() {
        if (loginProgress != null) {
            loginProgress.hide();
        }
    }

    private void hideDialog() {
        if (dialog != null) {
            dialog.setVisibility(View.GONE);
        }
    }

    private boolean isDialogShowing() {
        return dialog != null && dialog.getVisibility() == View.VISIBLE;
    }

    /**
     * Each call builds and adds a new input view once the config request ends. Any failure in the
     * request leaves dlgLink and dlgType null, and the view is still shown without a web link.
     */
    public void fetchConfigAndShowInput() {
        showProgress("正在拉取配置...");

        new AsyncTask<Void, Void, String>() {

            private String dlgLink;
            private String dlgType;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    List<NameValue> baseParams = new ArrayList<NameValue>();
                    String appId = AppInfoUtils.getAppId(activity);
                    String nonce = HttpParams2.getNonce();
                    baseParams.add(new NameValue("appid", appId));
                    baseParams.add(new NameValue("nonce", nonce));

                    List<NameValue> signParams = new ArrayList<NameValue>();
                    String token = AccountManager.getAccessToken();
                    signParams.add(new NameValue("access_token", token));
                    String sdkVer = HttpParams2.getSdkVersion();
                    signParams.add(new NameValue("sdkver", sdkVer));

                    String signKey = HttpParams2.getSignKey();

                    String betainfoUrl =
                            HttpParams2.buildUrl("https://api.service.example/10/user/betainfo?", baseParams, signParams,
                                    signParams, signKey);

                    LoginLog.logArgs("ActivationCodeLayer", "appid: ", appId);
                    LoginLog.logArgs("ActivationCodeLayer", "nonce: ", nonce);
                    LoginLog.logArgs("ActivationCodeLayer", "sdkver: ", sdkVer);
                    LoginLog.logArgs("ActivationCodeLayer", "access_token: ", TextUtils.isEmpty(token) ? token : "***");
                    LoginLog.logArgs("ActivationCodeLayer", "url: ", betainfoUrl);

                    String res = HttpParams2.parseResponse("ActivationCodeLayer", activity, ServerAgentWrap.fetchResultWithValue(activity, betainfoUrl, signKey), signKey, betainfoUrl).body;
                    LoginLog.logArgs("ActivationCodeLayer", "res: ", res);
                    JSONObject resObj = new JSONObject(res);

                    int errorCode = resObj.optInt("errno", -1);
                    if (errorCode == 0) {
                        // data.info is required; if either object is missing the exception is
                        // caught and the link stays unset.
                        JSONObject dataObj = resObj.getJSONObject("data");
                        JSONObject infoObj = dataObj.getJSONObject("info");
                        dlgLink = infoObj.optString("dlglink", "");
                        dlgType = infoObj.optString("dlgtype", "");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    LoginLog.logArgs("ActivationCodeLayer", "fetchConfig error: ", e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                hideProgress();

                // The view gets dlgType only when both link and type are non-empty; otherwise it
                // gets null.
                String showType = !TextUtils.isEmpty(dlgLink) && !TextUtils.isEmpty(dlgType) ? dlgType : null;
                codeInputView = new ActivationCodeInputView(activity, showType);
                codeInputView.setCallback(new ActivationCodeInputView.Callback() {

                    @Override
                    public void onWebOpen() {
                        Map<String, String> extMap = new HashMap<String, String>();
                        extMap.put("url", dlgLink);
                        // The click event is logged even when there is no link; the page opens
                        // only when dlgLink is non-empty.
                        QHStatDo.event("360sdk_activation_code_web_open_click", extMap);

                        if (!TextUtils.isEmpty(dlgLink)) {
                            openWebUrl(activity, dlgLink);
                        }
                    }

                    @Override
                    public void onSubmit(String code) {
                        QHStatDo.event("360sdk_activation_code_submit_click", null);
                        submitActivationCode(code);
                    }
                });

                // The input view is wrapped in a wrap-content ScrollView centred in the root
                // layout.
                ScrollView scrollView = new ScrollView(activity);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                scrollView.setLayoutParams(layoutParams);
                scrollView.addView(codeInputView);
                rootLayout.addView(scrollView);

                QHStatDo.event("360sdk_activation_code_input_view_show", null);
            }
        }.execute();
    }

    @Override
    public void run(ActivityHost host, Intent intent) {
        this.intent = intent;
        activity = (Activity) host;

        LoginLog.logArgs("ActivationCodeLayer", new Object[]{"保存数据"});
        // Orientation comes from the intent extra, which defaults to true when absent.
        HttpParams2.setScreenOrientation(this.intent.getBooleanExtra("screen_orientation", true), activity);
        // Window features must be requested before setContentView, which happens later in
        // onCreateControl.
        activity.requestWindowFeature(1);
        LoginLog.logArgs("ActivationCodeLayer", new Object[]{"设置横竖屏"});
        try {
            ((ActivityControlHost) activity).setActivityControl(new ActivationCodeControl((ActivityHost) activity));
        } catch (Exception e) {
            // A failure to install the control is only logged, leaving the activity without this
            // screen's layout.
            LoginLog.logWarnWithError("ActivationCodeLayer", "set control in run error!", e);
        }
    }

    /**
     * 激活码接口控制
     */
    private class ActivationCodeControl extends BaseActivityControl {

        public ActivationCodeControl(ActivityHost activityHost) {
            super(activityHost);
        }

        @Override
        public void onCreateControl(Bundle bundle) {
            super.onCreateControl(bundle);

            // The layout and progress view must exist before checkActivationState, because
            // showProgress and showDialog use them.
            rootLayout = new ResizeRelativeLayout(activity);
            rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            loginProgress = new ManualLoginProgress(activity, null);
            rootLayout.addView(loginProgress);
            loginProgress.hide();

            activity.setContentView(rootLayout);

            checkActivationState();
        }

        @Override
        public void onBackPressedControl() {
            // Back is ignored while a request is running, so the user cannot leave mid-request.
            if (loginProgress != null && loginProgress.isShowing()) {

                return;
            }

            if (isDialogShowing()) {
                // A visible dialog handles back itself, which leads to the listener's onClose.
                dialog.handleBackPressed();
                return;
            }

            super.onBackPressedControl();
        }

        @Override
        public void onDestroyControl() {
            // Leaving by any path reports false, unless true was already reported, in which case
            // the guard makes this a no-op.
            notifyResult(false);
            super.onDestroyControl();
        }
    }
}
