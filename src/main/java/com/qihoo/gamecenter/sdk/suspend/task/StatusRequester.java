package com.qihoo.gamecenter.sdk.suspend.task;

import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2.NameValue;
import com.qihoo.gamecenter.sdk.suspend.settings.FloatSettings;
import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 向服务器取浮窗开关（data.status，1为显示）及悟空菜单/提醒/个人中心的开关（存入FloatSettings）。
 * 在后台线程请求，结果回到发起请求的线程；出错时回调的result为本地缓存的开关。
 */
public class StatusRequester {

    private final Context context;
    private final StatusCallback callback;
    private final Handler handler = new Handler();
    private volatile boolean running = false;

    public StatusRequester(Context context, StatusCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public boolean isRunning() {
        return running;
    }

    public void request(final String pkg) {
        if (context == null || running) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = fetch(pkg);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        deliver(result);
                    }
                });
            }
        }).start();
    }

    private JSONObject fetch(String pkg) {
        try {
            List params = new ArrayList();
            params.add(new NameValue("appid", AppInfoUtils.getAppId(context)));
            params.add(new NameValue("nonce", HttpParams2.generateNonce()));
            List userParams = new ArrayList();
            userParams.add(new NameValue("access_token", AccountManager.getAccessToken()));
            userParams.add(new NameValue("sdkver", HttpParams2.getSdkVersion()));
            userParams.add(new NameValue("pkg", pkg));
            String key = HttpParams2.generateSecretKey();
            String url = HttpParams2.buildSignedUrl("http://api.gamebox.360.cn/10/popup/floatstatus?", params, userParams, userParams, key);
            String ret = ServerAgentWrap.fetchResultWithValue(context, url, key);
            DebugLog.log("FloatStatusTask", "ret = " + ret);
            return new JSONObject(HttpParams2.decryptResponse(ret, key));
        } catch (Exception e) {
            DebugLog.log("FloatStatusTask", e);
            return null;
        }
    }

    private void deliver(JSONObject result) {
        JSONObject data = result != null && result.optInt("errno", -1) == 0 ? result.optJSONObject("data") : null;
        if (callback == null) {
            return;
        }
        if (data == null) {
            int errno = result != null ? result.optInt("errno", -1) : -1;
            callback.onStatusResult(errno != 0 ? errno : -1, result != null ? result.optString("errmsg") : "网络错误",
                    FloatSettings.getFloatSwitch(context));
            return;
        }
        FloatSettings.setWukongMenuOpen(context, data.optInt("wukong_menu", 0));
        FloatSettings.setWukongRemindOpen(context, data.optInt("wukong_remind", 0));
        FloatSettings.setWukongPersonalOpen(context, data.optInt("wukong_personal", 0));
        callback.onStatusResult(0, result.optString("errmsg"), data.optInt("status", 1));
    }
}
