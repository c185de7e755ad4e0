/*
 * Singleton that checks for a newer build of the app and, if one exists, launches the update
 * screen with its details. startUpdate posts to a main-looper handler, which configures the update
 * library and starts the check. The check's result is posted back to the same handler, and a new
 * version leads startUpdateActivity to dispatch an intent with function code 2085 carrying the
 * AppInfo and force flag. The updating flag is raised on dispatch and cleared in the dispatcher's
 * onFinished callback, so isUpdating reports whether that screen is outstanding.
 */
package com.qihoo.gamecenter.sdk.support.gameupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.appstore.updatelib.AppInfo;
import com.qihoo.appstore.updatelib.UpdateManager;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.DebugConfig;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

public class GameUpdateManager {

    private static final GameUpdateManager INSTANCE = new GameUpdateManager();

    private boolean updating;

    /**
     * Bound to the main looper, so library setup, the check start and the screen launch run on the
     * UI thread regardless of the caller's or the library's thread.
     */
    private Handler handler;

    private GameUpdateManager() {
        handler = new Handler(Looper.getMainLooper());
        updating = false;
    }

    public static GameUpdateManager getInstance() {
        return INSTANCE;
    }

    private void startUpdateActivity(final Activity activity, AppInfo info, boolean forceUpdate) {
        // 启动游戏更新界面
        Intent intent = new Intent();
        intent.putExtra("function_code", 2085);
        intent.putExtra("screen_orientation", activity.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("must_execute_callback", true);
        intent.putExtra("force_update", forceUpdate); // 强制更新
        intent.putExtra("update_info", info);
        // Set on the main thread just before dispatch. Only onFinished clears it, so it stays true
        // if that callback never arrives.
        updating = true;
        HttpParams2.dispatch(activity, intent, new IDispatcherCallback() {

            @Override
            public void onFinished(String result) {
                updating = false;
            }
        });
    }

    private void checkUpdate(final Activity activity, final boolean forceUpdate) {
        Logger.d("GameUpdate", "checkUpdate entry! ", forceUpdate);
        try {
            UpdateManager.checkUpdate(activity.getApplicationContext(), new UpdateManager.CheckUpdateListener() {
                @Override
                public void onResult(final boolean success, final Bundle data) {
                    Logger.d("GameUpdate", "checkUpdate onResult: ", success, " data: ", data);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Nothing is launched when the check fails, the bundle has no update
                            // info, or the reported build is not new.
                            if (success) {
                                AppInfo info = GameUpdateUtils.getUpdateInfo(data);
                                if (info != null && info.isNewVersion) {
                                    startUpdateActivity(activity, info, forceUpdate);
                                }
                            }
                        }
                    });
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.e("GameUpdate", "checkUpdate error: ", t);
        }
    }

    private void initUpdateSdk() {
        Logger.d("GameUpdate", "init entry!");
        try {
            // This setup is repeated on every startUpdate call, just before each check.
            UpdateManager.setDebug(DebugConfig.isDebug());
            UpdateManager.setTestMode(0);
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.e("GameUpdate", "init error: ", t);
        }
    }

    /**
     * Can be called from any thread. The work is deferred to the main looper, so this returns
     * before setup or the check begins.
     */
    public void startUpdate(final Activity activity, final boolean forceUpdate) {
        Logger.d("GameUpdate", "start entry!");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // init first
                initUpdateSdk();
                // check update
                checkUpdate(activity, forceUpdate);
            }
        });
    }

    public boolean isUpdating() {
        return updating;
    }
}
