/*
 * Shows an activity popup in a floating system window, driven by a JSON payload, and limits how
 * often it appears for each user id, app key and 24-hour span using one shared preferences file.
 * showPlanning parses the payload, stores the per-day limit and directUrl, and calls
 * showPlanningView, which asks shouldDisplay before adding the view.
 * showPlanningViewIgnoreDisplayCount skips that check. The view's buttons remove the window,
 * unregister the broadcast receiver and dismiss the bulletin; the info button first sends
 * directUrl to a bulletin handler, a plugin check or a web page. PlanningHandler dismisses the
 * system message 100 ms after a confirm click or a payload without an activity.
 */
package com.qihoo.gamecenter.sdk.support.planning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ListenerHub;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinUtils;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPluginManager;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageHelper;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;
import com.qihoo.gamecenter.sdk.common.stat.ErrorReporter;
import com.qihoo.stat.QHStatDo;

import java.lang.ref.WeakReference;

import org.json.JSONObject;


public class PlanningManager {

    /**
     * Used for preferences, the window service, receiver registration and launching pages.
     */
    private Context context;

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    private PlanningView planningView;

    private PlanningHandler handler;

    /**
     * Singleton; the first caller's context is kept, and later getInstance arguments are ignored.
     */
    private static PlanningManager instance = null;

    private BroadcastReceiver screenReceiver;

    private ListenerHub.ListenerCallback listener;

    /**
     * Set by showPlanning before shouldDisplay runs, then compared with and written to the stored
     * record.
     */
    private String qid = "";

    /**
     * True while planningView is added to the window manager; stops a second addView and is
     * cleared in hidePlanningView2.
     */
    private boolean displayed = false;

    /**
     * Set from the payload in showPlanning; read by onInfoClick and by the bulletin-event check in
     * showPlanningView.
     */
    private String directUrl;

    /**
     * Sent as the screen_orientation extra when the info click opens a web page.
     */
    private boolean landscape;

    public static PlanningManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlanningManager(context);
        }
        return instance;
    }

    /**
     * handler is created before initView because the confirm click posts messages to it.
     */
    private PlanningManager(Context context) {

        this.context = context;
        handler = new PlanningHandler(this);
        initView();
    }

    /**
     * Holds the manager weakly, so it does nothing once the manager is collected; only what 100
     * acts, and every other code is ignored.
     */
    private class PlanningHandler extends Handler {
        private WeakReference managerRef;

        public PlanningHandler(PlanningManager manager) {
            managerRef = new WeakReference(manager);
        }

        @Override
        public void handleMessage(Message message) {
            PlanningManager manager = (PlanningManager) managerRef.get();
            if (manager != null) {
                switch (message.what) {
                case 100:
                    SystemMessageHelper.getInstance(context).dismiss();
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Stored under a key named like the file itself; getPerDayLimit reads it back, with 0 as the
     * default.
     */
    private void savePerDayLimit(int perday) {
        SharedPreferences spPerday = context.getSharedPreferences(
                "huodong_dispay_perday", Context.MODE_PRIVATE);

        spPerday.edit().putInt("huodong_dispay_perday", perday).commit();
    }

    /**
     * Builds the layout params and view once; each later show reuses the same centered,
     * translucent phone-type window.
     */
    private void initView() {

        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();


        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        layoutParams.gravity = Gravity.CENTER;

        layoutParams.format = PixelFormat.TRANSLUCENT;

        planningView = new PlanningView(context);
        planningView
                .setOnPlanningClickListener(new PlanningView.OnPlanningClickListener() {
                    @Override
                    public void onConfirmClick() {
                        // The window is removed first, then the system message is dismissed 100 ms
                        // later through the handler.
                        hidePlanningView2();
                        QHStatDo.event("360sdk_huodong_ok_btn_style2", null);
                        handler.sendEmptyMessageDelayed(100, 100);
                        BulletinManager.getInstance().dismiss();
                    }

                    @Override
                    public void onInfoClick() {
                        if (BulletinUtils.isBulletinUrl(directUrl)) {
                            // When the bulletin handler returns false, the method returns here, so
                            // the popup stays and no click event is sent.
                            if (!BulletinUtils.handleBulletin(context, directUrl)) {
                                return;
                            }

                            if (BulletinUtils.isWukongBulletin(directUrl)) {
                                ErrorReporter.reportEvent(context, "360sdk_wukong_clicked_in_bulletin");
                            }
                        } else if (GameUnionPluginManager.checkUrlForGameUnionPlugin(context, directUrl)) {
                            // The plugin check handles the URL itself; only the bulletin is
                            // dismissed here.
                            BulletinManager.getInstance().dismiss();
                        } else {
                            // Fallback: opens directUrl as a page, and the callback dismisses the
                            // bulletin when that page closes.
                            Intent intent = new Intent();
                            intent.putExtra("screen_orientation", landscape);
                            WukongLog.warning("PlanningManager", "isLandscape:" + landscape);

                            BbsLauncher.open(context, intent, directUrl, "huodong", new IDispatcherCallback() {
                                @Override
                                public void onFinished(String data) {
                                    Logger.info("PlanningManager",
                                            "huodong webview close data: ", data);
                                    BulletinManager.getInstance().dismiss();
                                }
                            });
                        }

                        // Every branch reaches this except the early return above.
                        hidePlanningView2();
                        QHStatDo.event("360sdk_huodong_info_btn_style2", null);
                    }
                });
    }

    /**
     * The getParent check makes removeView run only while the view is attached; receivers are
     * unregistered even when it is not.
     */
    private void hidePlanningView2() {

        Logger.info("PlanningManager", " --> hidePlanningView()");

        if (planningView != null && planningView.getParent() != null) {
            windowManager.removeView(planningView);

            displayed = false;
        }

        unregisterReceivers();
    }

    private void saveDisplayCount(int count) {
        SharedPreferences spCount = context.getSharedPreferences(
                "huodong_dispay_perday", Context.MODE_PRIVATE);

        spCount.edit()
                .putInt("huodong_dispay_count", count)
                .commit();
    }

    /**
     * Receivers are registered before the check, so they are also registered when shouldDisplay
     * returns false. The content is refreshed only with a non-empty title and content and an
     * available network, but the window is added whenever shouldDisplay allows it.
     */
    private void showPlanningView(String directUrl, String titie, String content) {

        registerReceivers();

        if (shouldDisplay()) {
            if (!TextUtils.isEmpty(titie) && !TextUtils.isEmpty(content)
                    && AppInfoUtils.isNetworkAvailable(context)) {

                planningView.update(titie, content, directUrl);
                BulletinManager.getInstance().show();

                // Reads the field, which showPlanning set to the same value as the parameter just
                // before this call.
                if (BulletinUtils.isWukongBulletin(this.directUrl)) {
                    ErrorReporter.reportEvent(context, "360sdk_wukong_show_in_bulletin");
                }
            }


            if (!displayed) {
                windowManager.addView(planningView, layoutParams);

                displayed = true;
            }
        }
    }

    /**
     * Starts a new record window: qid, app key and the current time, each written with its own
     * commit.
     */
    private void recordDisplay() {

        SharedPreferences spDisplay = context.getSharedPreferences(
                "huodong_dispay_perday", Context.MODE_PRIVATE);

        spDisplay.edit()
                .putString("huodong_display_qid", qid).commit();

        spDisplay
                .edit()
                .putString("huodong_display_appkey",
                        AppInfoUtils.getAppKey(context)).commit();

        spDisplay.edit()
                .putLong("huodong_display_time",
                        System.currentTimeMillis())
                .commit();
    }

    /**
     * With the default 0, a same-user, same-app record never passes the count test within 24
     * hours.
     */
    private int getPerDayLimit() {
        SharedPreferences spPerday = context.getSharedPreferences(
                "huodong_dispay_perday", Context.MODE_PRIVATE);

        return spPerday.getInt(
                "huodong_dispay_perday", 0);
    }

    private int getDisplayCount() {
        SharedPreferences spCount = context.getSharedPreferences("huodong_dispay_perday", Context.MODE_PRIVATE);

        return spCount.getInt("huodong_dispay_count", 0);
    }

    // Decides whether the popup may be shown now, limited per user, app and day.
    private boolean shouldDisplay() {
        Logger.info("PlanningManager", "isHuodongDisplay");

        SharedPreferences spDisplay = context.getSharedPreferences(
                "huodong_dispay_perday", Context.MODE_PRIVATE);

        String sp_qid = spDisplay.getString(
                "huodong_display_qid", "");

        String sp_appkey = spDisplay.getString(
                "huodong_display_appkey", "");

        Long sp_timestamp = spDisplay
                .getLong("huodong_display_time", 0);

        int sp_count = spDisplay
                .getInt("huodong_dispay_count", 0);

        int sp_perday = getPerDayLimit();

        Logger.info("PlanningManager", "sp_qid+sp_appkey = " + sp_qid + " "
                + sp_appkey);

        Logger.info("PlanningManager", "sp_count = " + sp_count);

        Long cur_time = System.currentTimeMillis();

        boolean result = false;

        // No stored record yet: show the popup and start the count at 1.
        if (TextUtils.isEmpty(sp_qid) || TextUtils.isEmpty(sp_appkey)) {
            result = true;

            recordDisplay();

            saveDisplayCount(1);

        } else {

            // Elapsed seconds since the record started; 86400 is 24 hours.
            Long farTime = (cur_time - sp_timestamp) / 1000;

            Logger.info("PlanningManager", "farTime = " + farTime);

            // Example with perday 3, where the same qid and app key were last recorded two hours
            // ago at count 1: farTime is 7200, 1 < 3, so it shows and the count becomes 2. The
            // next call makes it 3. After that, 3 < 3 fails and the else branch returns false
            // until 24 hours pass.
            if (sp_qid.equals(qid)
                    && sp_appkey.equals(AppInfoUtils.getAppKey(context))
                    && (farTime < 86400 && sp_count < sp_perday)) {
                result = true;
                saveDisplayCount(getDisplayCount() + 1);
            } else {
                if (sp_qid.equals(qid)
                        && sp_appkey.equals(AppInfoUtils.getAppKey(context))) {
                    // After 24 hours the record restarts at the current time with count 1, so the
                    // new day's first show is allowed.
                    if (farTime >= 86400) {
                        result = true;

                        recordDisplay();

                        saveDisplayCount(1);
                    }
                } else {
                    // A different qid or app key replaces the record, so switching users or apps
                    // always allows a show.
                    result = true;
                    recordDisplay();

                    saveDisplayCount(1);
                }
            }
        }

        // Each true result has already updated the stored count or record, so calling this counts
        // a display.
        return result;
    }

    /**
     * Both registrations are guarded by null checks, so repeated shows do not register twice.
     */
    private void registerReceivers() {

        if (screenReceiver == null) {
            screenReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    Logger.info("PlanningManager", "registerIntentReceivers = "
                            + intent.getAction());

                    if (planningView != null) {
                        // Shows or hides the popup as the app comes to the front or goes to the
                        // background, without removing it from the window.
                        if ("action_app_on_top"
                                .equals(intent.getAction())) {
                            if (planningView.getVisibility() == View.GONE)
                                planningView.setVisibility(View.VISIBLE);
                        } else if ("action_app_on_background"
                                .equals(intent.getAction())) {
                            if (planningView.getVisibility() == View.VISIBLE)
                                planningView.setVisibility(View.GONE);
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_app_on_top");
            filter.addAction("action_app_on_background");

            context.registerReceiver(screenReceiver, filter);
        }

        // When the hub fires, the listener field is cleared and the receiver unregistered, so the
        // next show registers both again.
        if (listener == null) {
            listener = new ListenerHub.ListenerCallback() {

                @Override
                public void onCallback() {
                    listener = null;
                    unregisterReceivers();
                }
            };

            ListenerHub.getInstance().register(listener);
        }
    }

    /**
     * If unregisterReceiver throws, the exception is logged and screenReceiver keeps its value, so
     * registerReceivers will not create a new one.
     */
    private void unregisterReceivers() {

        try {
            if (screenReceiver != null) {
                context.unregisterReceiver(screenReceiver);

                screenReceiver = null;
            }
        } catch (Exception e) {
            Logger.error("PlanningManager", e.toString());
        }
    }

    /**
     * Same flow as showPlanningView but without shouldDisplay, so no count or record is written
     * and no bulletin show event is reported.
     */
    public void showPlanningViewIgnoreDisplayCount(String directUrl, String titie, String content) {
        Logger.info("PlanningManager",
                "showPlanningViewIgnoreDisplayCount, url: ", directUrl,
                " title: ", titie, " content: ", content);

        registerReceivers();

        if (!TextUtils.isEmpty(titie) && !TextUtils.isEmpty(content)
                && AppInfoUtils.isNetworkAvailable(context)) {

            planningView.update(titie, content, directUrl);
            BulletinManager.getInstance().show();
        }

        if (!displayed) {
            windowManager.addView(planningView, layoutParams);

            displayed = true;
        }
    }

    public void showPlanning(String qid, JSONObject data) {
        Logger.info("PlanningManager", "showPlanning entry data = ", data, " qid = ", qid);

        // Stored first so that shouldDisplay compares against this call's user id.
        this.qid = qid;

        Boolean canShow = true;

        // false when data is null or has no isLandscape key; a null data does nothing further, not
        // even the dismiss message.
        landscape = data != null && data.optBoolean("isLandscape");
        if (data != null) {
            JSONObject jo = data.optJSONObject("data");

            if (jo != null) {
                Boolean hasHuodong = jo.optBoolean("has_hd");

                if (hasHuodong) {

                    JSONObject joHuodong = jo.optJSONObject("hd");

                    String title = joHuodong.optString("title");
                    String content = joHuodong.optString("description");
                    directUrl = joHuodong.optString("direct_url");

                    // optInt gives 0 when the key is absent, which stops repeat shows for the same
                    // user and app within a day.
                    int perday = joHuodong.optInt("display_perday");

                    savePerDayLimit(perday);

                    showPlanningView(directUrl, title, content);

                } else {

                    // No activity in the payload: only the system message is dismissed, after 100
                    // ms.
                    handler.sendEmptyMessageDelayed(100, 100);
                }
            } else {

                // A missing data object is handled like a payload without an activity.
                handler.sendEmptyMessageDelayed(100, 100);
            }
        }
    }
}
