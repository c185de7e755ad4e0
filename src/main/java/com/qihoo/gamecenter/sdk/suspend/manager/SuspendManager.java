/*
 * Runs the floating icon and its menu inside a host Activity, using one lazily created instance.
 * init2 stores the context and activity, starts the asynchronous forum-address lookup and the
 * manifest check, and builds the icon views. It then initialises the bitmap cache on a worker
 * thread and returns to the calling thread to create the icon callback, queue the first show
 * request and register the login receiver. Show, reload, hide and reset requests travel as
 * messages through handler, so they run one after another on its thread. A show waits three
 * seconds, then loads the menu items through FloatWindowManager and displays them if menuShowing
 * is still true.
 */
package com.qihoo.gamecenter.sdk.suspend.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.stat.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatWindowManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatingIconCallbackImpl;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatIconManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatMenuCallback;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatMenuListener.FloatMenuItem;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao.FloatIconHongbaoManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.wukong.WuKongIconManager;
import com.qihoo.gamecenter.sdk.suspend.imagecache.BitmapCache;
import com.qihoo.gamecenter.sdk.suspend.personal.ReceiverRegistrar;
import com.qihoo.gamecenter.sdk.suspend.settings.FloatSettings;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.wukong.WukongSdk;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SuspendManager {

    /**
     * 黑名单
     */
    private static Set blockedPackages = new HashSet();
    /**
     * 白名单
     */
    private static Set trustedPackages = new HashSet();

    /**
     * Cleared by destroy, so the next getInstance call after destroy builds a fresh manager.
     */
    private static SuspendManager instance = null;

    /**
     * These fields are static, so they are shared by every instance and survive destroy. showFloat
     * sets menuShowing to true; hideFloatMenu and resetFloatMenu set it to false. showFloatMenu
     * displays nothing while it is false.
     */
    private static boolean menuShowing = false;
    private static List floatMenuItems = null;
    /**
     * Prevents delayed loads from stacking: while a three-second load is pending, further show
     * requests only set menuShowing.
     */
    private static boolean showScheduled = false;

    /**
     * init2 sets these only from non-null arguments, so a later init2 call with null keeps the
     * earlier values.
     */
    private Context context = null;
    private Activity activity = null;

    /**
     * Implemented by floatCallback below and handed to the hongbao and Wukong managers when they
     * are constructed.
     */
    public static interface FloatCallback {
        WindowManager.LayoutParams getLayoutParams();

        void onFloatHidden();

        void onTextAction(boolean hongbao, String tip);

        void onShowRequested();
    }

    /**
     * 消息处理Handler, 用来保证消息处理代码串行化.
     * <p/>
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each Exception and Error is caught and logged, so one failing message does not
            // propagate out of handleMessage.
            try {
                switch (msg.what) {
                    // 显示浮窗
                    case ON_SHOW_FLOAT_MSG: {
                        DebugLog.log("QAppCheck", "receive " + " ON_SHOW_FLOAT_MSG");
                        // Each message type except RESET_FLOAT_MENU_ITEM carries a
                        // FloatShowRequest in obj.
                        FloatShowRequest request = (FloatShowRequest) msg.obj;
                        showFloat(request);
                        break;
                    }

                    case RELOAD_FLOAT_MENU_ITEM_CONF: {
                        DebugLog.log("QAppCheck", "RELOAD_FLOAT_MENU_ITEM_CONF");
                        FloatShowRequest request = (FloatShowRequest) msg.obj;
                        reloadFloatMenu(request);
                        break;
                    }
                    case HIDE_UI_WITH_RUN_GAME: {
                        DebugLog.log("QAppCheck", "HIDE_UI_WITH_RUN_GAME");
                        FloatShowRequest request = (FloatShowRequest) msg.obj;
                        hideFloatMenu(request);
                        break;
                    }

                    case RESET_FLOAT_MENU_ITEM: {
                        resetFloatMenu();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                DebugLog.log("QAppCheck", "ex: " + ex.toString());
            } catch (Error err) {
                err.printStackTrace();
                DebugLog.log("QAppCheck", "err: " + err.toString());
            }
        }
    };

    private FloatingIconCallbackImpl floatWindow = null;

    private List pendingItems = null;


    /**
     * Message codes matched by handler's switch.
     */
    private static final int ON_SHOW_FLOAT_MSG = 1;
    private static final int RESET_FLOAT_MENU_ITEM = 2;
    private static final int RELOAD_FLOAT_MENU_ITEM_CONF = 3;
    private static final int HIDE_UI_WITH_RUN_GAME = 4;

    private boolean started = true;

    /**
     * Registered in init2 after floatWindow exists, and unregistered in destroy.
     */
    BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                boolean loginSuccess = intent.getBooleanExtra("login_success", false);
                String loginInfo = AccountManager.getLoginInfo();
                // Requires both the success extra and non-empty stored login info. It then queues
                // a show, drops the Wukong float, rebuilds the hongbao float and checks the daily
                // reminder.
                if (loginSuccess && !TextUtils.isEmpty(loginInfo)) {
                    sendShowFloatMessage();
                    hideWebFloat();
                    refreshHongbaoFloat();
                    checkWukongRemind(context);
                }
            }
        }
    };


    private SuspendManager() {
    }

    public static SuspendManager getInstance() {
        if (instance == null) {
            instance = new SuspendManager();
        }
        return instance;
    }

    /**
     * Runs on msgQueue's thread. It shows the message as a toast, then throws it as a
     * RuntimeException 2000 ms later so the toast can appear first.
     */
    private void showConfigError(Handler msgQueue, final String msg) {
        msgQueue.post(new Runnable() {

            @Override
            public void run() {
                ToastUtil.showToastForDuration(context,
                        msg,
                        1);
                // 提示后故意崩溃, 以暴露配置错误
                msgQueue.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        throw new RuntimeException(msg);
                    }

                }, 2000);
            }

        });
    }

    /**
     * Ignores a null request. Otherwise it clears menuShowing, hides the menu and re-initialises
     * FloatWindowManager with no items callback, so that load shows no menu.
     */
    private void hideFloatMenu(FloatShowRequest request) {
        if (request != null) {
            menuShowing = false;
            if (context != null) {
                FloatIconManager.getInstance(activity).hideMenu();
                FloatWindowManager.getInstance().init(context, request, null);
            }
        }
    }

    /**
     * Example: three show messages within three seconds each set menuShowing but schedule one
     * load, and that load uses the first request; the later requests are dropped.
     */
    private void showFloat(final FloatShowRequest request) {
        if (context == null || request == null) {
            return;
        }
        menuShowing = true;
        if (!showScheduled) {
            showScheduled = true;
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadFloatMenu(request);
                    // Cleared only after the load has started, so the next show request schedules
                    // a new delayed load.
                    showScheduled = false;
                }
            }, 3000);
        }
    }

    /**
     * Loads at once, with no delay and no change to menuShowing; the menu appears only if
     * menuShowing is already true.
     */
    private void reloadFloatMenu(final FloatShowRequest request) {
        if (context != null) {
            loadFloatMenu(request);
        }
    }

    private void releaseResources() {
    }

    private void sendShowFloatMessage() {
        Message opMsg = new Message();
        opMsg.what = ON_SHOW_FLOAT_MSG;
        // The current time in milliseconds serves as the request id, so two requests made in the
        // same millisecond share an id.
        String uid = "" + System.currentTimeMillis();
        FloatShowRequest request = new FloatShowRequest();
        // This can be null when getTopActivityPackage fails.
        request.setPackageName(getTopActivityPackage());
        request.setRequestId(uid);
        opMsg.obj = request;
        handler.sendMessage(opMsg);
    }

    /**
     * Acts only when the remind setting is positive and hasRemindToday is false. It then sets the
     * red-point and live flags for this app's package and shows a tip whose text is that package
     * name. Any Throwable is swallowed.
     */
    protected void checkWukongRemind(Context context) {
        if (context == null) {
            return;
        }

        try {
            final int wukongRemind = FloatSettings.getWukongRemindOpen(context);
            final boolean liveToday = FloatSettings.hasRemindToday(context);

            DebugLog.log("QAppCheck", "checkWukongRemind remind=" + wukongRemind + ", todayShowed=" + liveToday);

            if (wukongRemind > 0 && !liveToday) {
                FloatSettings.setRedPointShown(context, getAppPackageName(), true);
                FloatSettings.setLiveFlag(context, getAppPackageName(), true);
                showFloatTip(getAppPackageName());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run on a thread with a Looper, because the Handlers created here, in
     * checkManifestConfig and in fetchBbsUrlAsync bind to it. Clearing destroyed lets the refresh
     * methods work again after a destroy.
     */
    public void init2(Context ctx, Activity act) {
        DebugLog.log("QAppCheck", " come to QAppCheck init().");

        if (ctx != null) {
            context = ctx;
        }

        if (act != null) {
            activity = act;
        }

        destroyed = false;
        // Receives the stored activity, which comes from an earlier call if act is null.
        WukongSdk.init(activity);

        // 获取后台的BBS地址
        fetchBbsUrl();

        // 检测配置
        checkManifestConfig();

        // 创建各个View
        FloatIconManager.getInstance(activity);

        // Starts from a hidden, empty menu before the first show.
        resetFloatMenu();

        final Handler mainHandler = new Handler();
        new Thread(new Runnable() {

            @Override
            public void run() {

                // The bitmap cache is initialised off the calling thread. Creating the icon
                // callback, the first show and the receiver registration all wait for it to
                // finish.
                BitmapCache.init(context);

                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        floatWindow = new FloatingIconCallbackImpl(context);
                        sendShowFloatMessage();
                        // Registered only after floatWindow is assigned, so any show triggered by
                        // a login finds the callback already set.
                        ReceiverRegistrar.register(context, loginReceiver);
                    }
                });
            }
        }).start();

        DebugLog.log("QAppCheck", "---------  init  end -------------.");
    }

    /**
     * The callback stores the loaded items in the shared static list, hides the old menu and calls
     * showFloatMenu. Because showFloatMenu checks menuShowing, a hide or reset that runs during
     * loading stops the display.
     */
    public void loadFloatMenu(final FloatShowRequest request) {
        FloatWindowManager.getInstance().init(context, request, new FloatMenuCallback() {
            @Override
            public void onItemsLoaded(List items, FloatShowRequest request) {
                floatMenuItems = items;
                FloatIconManager.getInstance(activity).hideMenu();
                showFloatMenu(request);
            }
        });
    }

    public void setPendingItems(List items) {
        this.pendingItems = items;
    }

    /**
     * 是否是黑名单包
     */
    public boolean isPackageBlocked(String packageName) {
        // A null or empty name is never reported as blocked.
        return !TextUtils.isEmpty(packageName) && blockedPackages.contains(packageName);
    }

    /**
     * 检测Manifest中是否仍配置了不应存在的组件, 有则提示错误
     */
    public void checkManifestConfig() {
        // Created on the calling thread so that the error toast and the crash run there, not on
        // the worker.
        final Handler msgQueue = new Handler();
        final String EMPTY = "";
        new Thread(new Runnable() {

            @Override
            public void run() {
                String errorItem = EMPTY;
                try {
                    PackageManager pm = context.getPackageManager();
                    if (pm != null) {
                        // 7 = GET_ACTIVITIES | GET_RECEIVERS | GET_SERVICES
                        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 7);
                        if (pi != null) {
                            ServiceInfo[] services = pi.services;
                            ActivityInfo[] activities = pi.activities;
                            ActivityInfo[] recvs = pi.receivers;
                            errorItem = EMPTY;

                            // Services are checked first, then activities, then receivers. Only
                            // the first match is reported, because later groups are skipped once
                            // errorItem is set.
                            if (services != null && services.length > 0) {
                                for (ServiceInfo info : services) {
                                    if (info != null) {
                                        if ("com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService".equals(info.name)) {
                                            errorItem = "检测到com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService！";
                                            break;
                                        } else if ("com.qihoo.gamecenter.sdk.suspend.local.QLocalService".equals(info.name)) {
                                            errorItem = "检测到com.qihoo.gamecenter.sdk.suspend.local.QLocalService！";
                                            break;
                                        }
                                    }
                                }
                            }

                            if (TextUtils.isEmpty(errorItem) && activities != null
                                    && activities.length > 0) {
                                for (ActivityInfo info : activities) {
                                    if (info != null && "com.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity".equals(info.name)) {
                                        errorItem = "检测到com.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity！";
                                        break;
                                    }
                                }
                            }

                            if (TextUtils.isEmpty(errorItem) && recvs != null && recvs.length > 0) {
                                for (ActivityInfo info : recvs) {
                                    if (info != null && "com.qihoo.gamecenter.sdk.suspend.local.QBootReceiver".equals(info.name)) {
                                        errorItem = "检测到com.qihoo.gamecenter.sdk.suspend.local.QBootReceiver！";
                                        break;
                                    }
                                }
                            }

                        }
                    }

                } catch (Throwable e) {
                    // Failures are only logged. A match found before the failure is still reported
                    // below.
                    e.printStackTrace();
                    Logger.error("QAppCheck", "checkManifestCfg error!", e.getLocalizedMessage());
                }

                if (!TextUtils.isEmpty(errorItem)) {
                    showConfigError(msgQueue, "SDK配置错误：" + errorItem + "\n" + "需要去掉Manifest中如下组件的相关配置：\n"
                            + "com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService\n"
                            + "com.qihoo.gamecenter.sdk.suspend.local.QLocalService\n"
                            + "com.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity\n"
                            + "com.qihoo.gamecenter.sdk.suspend.local.QBootReceiver");
                }
            }
        }).start();
    }

    /**
     * Needs menuShowing and a non-empty item list. The items go to the icon manager together with
     * an extra entry flagged isMore, and floatWindow serves as the callback.
     */
    public void showFloatMenu(FloatShowRequest request) {
        if (isMenuShowing() && isFloatAvailable()) {
            if (context != null) {
                if (floatMenuItems != null && floatMenuItems.size() > 0) {
                    FloatMenuItem moreItem = new FloatMenuItem();
                    moreItem.title = "更多";
                    moreItem.isMore = true;
                    try {
                        FloatIconManager.getInstance(activity).showMenu(floatMenuItems,
                                moreItem,
                                floatWindow);
                        if (context != null) {
                            ErrorReporter.report(context, "360sdk_support_base_floaticon_show");
                        }
                    } catch (Throwable e) {
                        // Any failure while showing becomes a toast instead of propagating.
                        ToastUtil.showToast(context, "由于activity初始化未完成，导致浮窗无法显示!");
                    }
                }
            }
        }
    }

    /**
     * Does nothing until init2 has supplied an Activity.
     */
    public void showFloatTip(String tip) {
        if (activity != null) {
            FloatIconManager.getInstance(activity).showTip(tip);
        }
    }

    /**
     * 获取当前APP的包名
     */
    public String getAppPackageName() {
        // Returns an empty string, not null, when no context is set.
        String packageName = "";
        if (context != null) {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    public List getPendingItems() {
        return pendingItems;
    }

    /**
     * 获取正在显示的包名
     */
    public String getTopActivityPackage() {
        // Returns an empty string when context is unset and the app's own package when no task is
        // reported. It returns null when the lookup throws, for example on a null ActivityManager
        // or a null topActivity.
        String packageName = "";
        if (context != null) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Asks only for the single top task.
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                packageName = tasks.isEmpty() ? context.getPackageName() : tasks.get(0).topActivity.getPackageName();
            } catch (Exception e) {
                DebugLog.logError("QAppCheck", e);
                packageName = null;
            }
        }
        return packageName;
    }


    /**
     * Created on demand by showHongbaoFloat and showWebFloat and reset to null by the matching
     * hide methods, so every refresh builds a fresh manager.
     */
    FloatIconHongbaoManager hongbaoFloat = null;
    WuKongIconManager webFloat = null;

    /**
     * Shared by both float managers. Each method that touches the icon manager first checks that
     * activity is set.
     */
    private FloatCallback floatCallback = new FloatCallback() {
        @Override
        public void onFloatHidden() {
            if (activity != null) {
                FloatIconManager.getInstance(activity).hideMenu();
            }
        }

        @Override
        public void onTextAction(boolean isHonagBao, String id) {
            if (!TextUtils.isEmpty(id)) {
                if (id.compareToIgnoreCase("hongbao") == 0) {
                    if (!isHonagBao) {
                        // 同时显示悟空
                        refreshWebFloat();
                    }
                }
            }
        }

        @Override
        public void onShowRequested() {
            sendShowFloatMessage();
        }

        @Override
        public WindowManager.LayoutParams getLayoutParams() {
            WindowManager.LayoutParams p = null;
            if (activity != null) {
                p = FloatIconManager.getInstance(activity).getLayoutParams();
            }
            return p;
        }
    };

    /**
     * Set by destroy and cleared by init2. refreshHongbaoFloat and refreshWebFloat return early
     * while it is true; the show methods do not check it.
     */
    boolean destroyed = false;

    public void refreshHongbaoFloat() {
        if (destroyed) {
            return;
        }

        // Hiding first destroys the old manager before a new one is created and asked to request
        // data.
        hideHongbaoFloat();
        showHongbaoFloat();
    }

    public void showHongbaoFloat() {
        if (hongbaoFloat == null) {
            // Uses the activity current at first use; a later change of Activity takes effect only
            // after the hide method clears this field.
            hongbaoFloat = new FloatIconHongbaoManager(activity, floatCallback);
        }
        hongbaoFloat.requestHongbao();
    }

    protected void hideHongbaoFloat() {
        if (hongbaoFloat != null) {
            hongbaoFloat.destroy();
            hongbaoFloat = null;
        }
    }

    public void refreshWebFloat() {
        if (destroyed) {
            return;
        }

        hideWebFloat();
        showWebFloat();
    }

    public void showWebFloat() {
        if (webFloat == null) {
            webFloat = new WuKongIconManager(activity, floatCallback);
        }
        webFloat.requestNotice();
    }

    protected void hideWebFloat() {
        if (webFloat != null) {
            webFloat.destroy();
            webFloat = null;
        }
    }

    protected void fetchBbsUrl() {
        if (context != null) {
            BbsUrlRequest.fetchBbsUrlAsync(context, new BbsUrlRequest.BbsCallback() {
                @Override
                public void onResult(BbsUrlRequest.BbsResult s) {
                    if (context != null) {
                        if (s != null) {
                            if (!TextUtils.isEmpty(s.bbsUrl)) {
                                // A null or empty address is not stored, so the value saved
                                // earlier in FloatSettings stays in place.
                                FloatSettings.setBbsUrl(context, s.bbsUrl);
                            }
                        }
                    }
                }
            });
        }
    }

    public boolean isFloatAvailable() {
        return isMenuShowing();
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /**
     * 释放浮窗并注销登录广播接收器
     */
    public void destroy() {
        // The floats are torn down and the menu hidden while activity is still set. Nulling
        // instance makes getInstance build a new manager; the static menu fields keep the values
        // resetFloatMenu gave them.
        hideHongbaoFloat();
        hideWebFloat();
        resetFloatMenu();
        releaseResources();
        WukongSdk.destroy();
        if (context != null) {
            ReceiverRegistrar.unregister(context, loginReceiver);
        }
        instance = null;
        destroyed = true;
    }

    public void resetFloatMenu() {
        menuShowing = false;
        if (floatMenuItems != null) {
            // The list is cleared in place before the reference is dropped, so any other holder of
            // the same list object, such as the code that passed it to onItemsLoaded, sees it
            // empty.
            floatMenuItems.clear();
        }
        floatMenuItems = null;
        FloatIconManager.getInstance(activity).hideMenu();
    }

}
