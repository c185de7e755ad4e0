package com.qihoo.gamecenter.sdk.support.goldstore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 金币商城各界面（2075–2080）的共同部分：标题栏（关闭）和内容区；以登录用户的身份向金币商城服务器取数据
 * （请求方式同PrefetchTask），服务器拒绝时提示它的信息；关闭时回答调用方。
 */
public abstract class GoldBaseLayer implements ActivityLauncher.LaunchCallback {
    private static final String TAG = "GoldBaseLayer";
    private static final String GOLD_URL = "http://api.service.example/9/gold/";

    protected Activity activity;
    protected Intent intent;
    protected LinearLayout content;
    private boolean answered;

    @Override
    public void run(ActivityHost host, Intent intent) {
        activity = (Activity) host;
        this.intent = intent;
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ScreenUtils.setOrientation(intent.getBooleanExtra("screen_orientation", true), activity);
        ((ActivityControlHost) activity).setActivityControl(new BaseActivityControl(host) {
            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                super.onCreateControl(savedInstanceState);
                initView();
            }

            @Override
            public void onBackPressedControl() {
                close();
            }
        });
    }

    protected abstract String getTitle();

    /** 建立内容（加到content里），开始取数据。 */
    protected abstract void onCreateContent();

    /** 服务器回答成功时的data。 */
    protected void onData(String api, JSONObject data) {
    }

    protected void onError(String api, String errmsg) {
        ToastUtil.showToast(activity, errmsg);
    }

    private void initView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout titleBar = new LinearLayout(activity);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(Color.rgb(240, 240, 240));
        addButton(titleBar, "关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        addText(titleBar, getTitle(), 16);
        root.addView(titleBar, LayoutParams.MATCH_PARENT, dp(44));
        ScrollView scroll = new ScrollView(activity);
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(12), dp(6), dp(12), dp(12));
        scroll.addView(content);
        root.addView(scroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        activity.setContentView(root);
        onCreateContent();
    }

    protected int dp(float value) {
        return AppInfoUtils.dpToPx(activity, value);
    }

    protected TextView addText(ViewGroup parent, String text, float size) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(0xff333333);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        view.setPadding(0, dp(6), dp(8), 0);
        parent.addView(view);
        return view;
    }

    protected Button addButton(ViewGroup parent, String label, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(label);
        button.setOnClickListener(listener);
        parent.addView(button);
        return button;
    }

    /** 在后台请求金币商城的接口api，参数为名字、值交替；结果回到主线程的onData或onError。 */
    protected void request(final String api, final String... params) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = fetch(api, params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            onError(api, "网络异常，请稍后重试");
                        } else if (result.optInt("errno", -1) != 0) {
                            onError(api, result.optString("errmsg"));
                        } else {
                            onData(api, result.optJSONObject("data"));
                        }
                    }
                });
            }
        }).start();
    }

    private JSONObject fetch(String api, String[] params) {
        List<HttpParams2.NameValue> appParams = new ArrayList<HttpParams2.NameValue>();
        appParams.add(new HttpParams2.NameValue("appid", AppInfoUtils.getAppId(activity)));
        appParams.add(new HttpParams2.NameValue("nonce", HttpParams2.getNonce()));
        List<HttpParams2.NameValue> userParams = new ArrayList<HttpParams2.NameValue>();
        userParams.add(new HttpParams2.NameValue("access_token", AccountManager.getAccessToken()));
        userParams.add(new HttpParams2.NameValue("qid", AccountManager.getQid()));
        for (int i = 0; i + 1 < params.length; i += 2) {
            userParams.add(new HttpParams2.NameValue(params[i], params[i + 1]));
        }
        String desKey = HttpParams2.getDesKey();
        String url = HttpParams2.buildSignedUrl(GOLD_URL + api + "?", appParams, userParams, userParams, desKey);
        String result = HttpParams2.decryptResult(ServerAgentWrap.fetchResultWithValue(activity, url, desKey), desKey);
        Logger.info(TAG, api, " result=", result);
        try {
            return new JSONObject(result);
        } catch (Exception e) {
            return null;
        }
    }

    protected void close() {
        if (!answered) {
            answered = true;
            ((ActivityControlHost) activity).execCallback("{\"errno\":0,\"errmsg\":\"closed\"}");
        }
        activity.finish();
    }
}
