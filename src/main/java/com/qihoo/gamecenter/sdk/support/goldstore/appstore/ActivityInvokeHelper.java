/*
 * Launches other screens for the SDK and returns whether it could. Gift-store screens are opened
 * by putting a numeric "function_code" and "is_in_sdk_call" extra on an Intent and passing it to
 * HttpParams2.startPluginFunction. Game pages open either in an installed app-store package or in
 * a game-union package found through PackageUtils. The availability checks only test whether the
 * matching package lookup gives a non-empty name, and the start methods repeat that lookup
 * themselves. Browser links are resolved through PackageManager and sent to a preferred handler
 * when one is installed, otherwise to the first match; all methods are static and no mutable state
 * is kept.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.appstore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.zalrelor.ZalreLorLoginManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.GiftInfo;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.PackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 启动activity的相关帮助方法
 */
public class ActivityInvokeHelper {
    private static final String TAG = "ActivityInvokeHelper";

    /**
     * Package names that openBrowserUrl tries, in array order, before it falls back to the first
     * resolved handler; the first entry found among the resolved packages wins.
     */
    private static final String[] preferredPackages = {
        "",
        "",
        "",
        "",

    };

    /**
     * Runs the full package lookup, including its log line, on every call; true only when an app
     * store with a high enough version code is installed.
     */
    public static boolean isAppStoreAvailable(Context context) {
        return !TextUtils.isEmpty(getAvailableAppStorePkgName(context));
    }

    /**
     * Sends function 526 to the plugin host with "screen_orientation" set to false. Unlike the
     * other gift-store openers, it passes the caller's callback through to receive the plugin's
     * result.
     */
    public static void openAppStoreHome(final Context context, IDispatcherCallback callback) {
        Intent i = new Intent();
        i.putExtra("function_code", 526);
        i.putExtra("screen_orientation", false);
        i.putExtra("is_in_sdk_call", true);
        HttpParams2.startPluginFunction(context, i, callback);
    }

    /**
     * 启动appStore下载安装应用，并且跳转到应用详情
     *
     * @param context
     * @param packageName
     * @param isAutoDownload
     * @param startType
     */
    public static void startAppStoreToAppInfo(Context context, String packageName,
                                              boolean isAutoDownload, int startType) {
        // An empty package name or a missing store makes this return without doing anything and
        // without telling the caller, so startGamePageFromAppStore checks availability first.
        if (!TextUtils.isEmpty(packageName)) {
            String appstorePkgName = ActivityInvokeHelper.getAvailableAppStorePkgName(context);
            if (!TextUtils.isEmpty(appstorePkgName)) {
                PackageManager pm = context.getPackageManager();
                // Builds on the store's own launch intent. The extras carry the target package,
                // the auto-download flag, the caller's start type and this app's package name for
                // the store to read.
                Intent intent = pm.getLaunchIntentForPackage(appstorePkgName);
                intent.putExtra("from_out_side_start_type", startType);
                // NEW_TASK lets the start work when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("start_activity_index", 30);
                intent.putExtra("from_out_side", context.getPackageName());
                intent.putExtra("pkg_name", packageName);
                intent.putExtra("auto_download", isAutoDownload);

                context.startActivity(intent);
                Logger.info(TAG, "startAppStoreToAppInfo: ", appstorePkgName, " extras: ", intent.getExtras());
            }
        }
    }

    /**
     * A null context or gift is ignored silently. Otherwise the gift's id, name, type and icon are
     * copied into extras for function 2076, with no result callback.
     */
    public static void showGiftDetail(Context context, GiftInfo gift) {
        if (context == null || gift == null) return;

        Intent detailIntent = new Intent();
        detailIntent.putExtra("function_code", 2076);
        detailIntent.putExtra("is_in_sdk_call", true);
        detailIntent.putExtra("gift_id", gift.giftId);
        detailIntent.putExtra("gift_name", gift.giftName);
        detailIntent.putExtra("gift_type", gift.giftType);
        detailIntent.putExtra("gift_icon", gift.giftIcon);
        HttpParams2.startPluginFunction(context, detailIntent, null);
    }

    public static void openMyGifts(Context context) {
        Intent i = new Intent();
        i.putExtra("function_code", 2078);
        i.putExtra("screen_orientation", false);
        i.putExtra("is_in_sdk_call", true);
        HttpParams2.startPluginFunction(context, i, null);
    }

    /**
     * Reports an exchange outcome through function 2077; the gift's name and type go with the
     * success flag, and the code string is passed as given.
     */
    public static void sendExchangeResult(Context context, boolean isSuccess, GiftInfo gift, String code) {
        if (context == null || gift == null) return;

        Intent i = new Intent();
        i.putExtra("function_code", 2077);
        i.putExtra("is_in_sdk_call", true);
        i.putExtra("exchange_ok", isSuccess);
        i.putExtra("gift_name", gift.giftName);
        i.putExtra("gift_type", gift.giftType);
        i.putExtra("gift_code", code);
        HttpParams2.startPluginFunction(context, i, null);
    }

    /**
     * The gotoExchangeLog flag travels as "is_exchange_log" and chooses the view inside function
     * 2079; giftId is not checked.
     */
    public static void openExchangeLog(Context context, String giftId, boolean gotoExchangeLog) {
        Intent i = new Intent();
        i.putExtra("function_code", 2079);
        i.putExtra("gift_id", giftId);
        i.putExtra("is_exchange_log", gotoExchangeLog);
        i.putExtra("is_in_sdk_call", true);
        HttpParams2.startPluginFunction(context, i, null);
    }

    public static void openExchangeRecords(Context context) {
        Intent i = new Intent();
        i.putExtra("function_code", 2080);
        i.putExtra("screen_orientation", false);
        i.putExtra("is_in_sdk_call", true);
        HttpParams2.startPluginFunction(context, i, null);
    }

    /**
     * 从AppStore中启动游戏页面
     *
     * @param context
     * @param packageName
     * @return 是否启动成功
     */
    public static boolean startGamePageFromAppStore(Context context, String packageName) {
        Logger.info(TAG, "startGamePageFromAppStore entry!, pkg: ", packageName);
        // Becomes true only when the availability check passes and the store launch returns
        // without throwing. The launch uses start type 107 with auto-download off, and any
        // exception is logged and turns into false.
        boolean isStarted = false;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                if (ActivityInvokeHelper.isAppStoreAvailable(context)) {
                    ActivityInvokeHelper.startAppStoreToAppInfo(
                            context, packageName, false, 107);
                    isStarted = true;
                }
            } catch (Throwable e) {
                Logger.error(TAG, "start game page in appstore error!",
                        e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        return isStarted;
    }

    /**
     * 获取可用的应用商店packagename
     * @param context
     * @return
     */
    public static String getAvailableAppStorePkgName(Context context) {
        // Only one candidate is checked: the hard-coded store package, accepted when its version
        // code is at least 199801. Otherwise null is returned, which every caller treats as "no
        // store".
        String result = null;
        if (TextUtils.isEmpty(result)
                && PackageUtils.getVersionCode(context, "com.qihoo.appstore") >= 199801) {
            result = "com.qihoo.appstore";
        }
        Logger.info(TAG, "getAvaliableAppStorePkgNameForGamePage : ", result);
        return result;
    }

    /**
     * True when at least one activity resolves ACTION_VIEW for the URI. Any exception while
     * building or querying the intent is caught and yields false.
     */
    public static boolean canOpenUri(Context context, String uriString) {
        boolean ok = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uriString));
            PackageManager manager = context.getPackageManager();
            List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
            if (infos != null && !infos.isEmpty()) {
                ok = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ok;
    }

    /**
     * 从游戏联运中启动游戏页面
     *
     * @param context
     * @param packageName
     * @param runDownload
     * @return 是否启动成功
     */
    public static boolean startGamePageInGameUnion(Context context, String packageName, boolean runDownload) {
        Logger.info(TAG, "startGamePageInGameUnion entry!, pkg: ", packageName);
        // Becomes true after the first activity start that does not throw; stays false for an
        // empty package name or when no game-union package is available.
        boolean isStarted = false;
        if (!TextUtils.isEmpty(packageName)) {
            String gamePkgName = getAvailableGameUnionPackageName(context);
            if (!TextUtils.isEmpty(gamePkgName)) {
                // Two activity class names inside the game-union package are tried in order. If
                // the first is missing, startActivity throws, the error is logged and the second
                // is tried; if both throw, false is returned.
                String[] activityArray = {
                    ".activity.detailtab.detailmainactivity.GameDetailMianActivity",
                    ".activity.detail.GameDetailActivity"
                };
                for (String activityName : activityArray) {
                    // Both attempts use the same action, "<gamePkgName>.gamedetailactivity.open";
                    // only the component differs.
                    String intentAction = gamePkgName + ".gamedetailactivity.open";
                    try {
                        Intent intent = new Intent(intentAction);
                        ComponentName com;
                        com = new ComponentName(gamePkgName, gamePkgName + activityName);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(com);
                        intent.putExtra("apkid", packageName);
                        intent.putExtra("backtomain", 0);
                        // "apkid" names the game to show, and runDownload is sent as an int: 1 for
                        // true, 0 for false.
                        intent.putExtra("run_down", runDownload ? 1 : 0);
                        context.startActivity(intent);

                        isStarted = true;
                        break;
                    } catch (Throwable e) {
                        Logger.error(TAG, "start game page in game union error!",
                                e.getLocalizedMessage());
                    }
                }
            }
        }
        return isStarted;
    }

    public static boolean isGameUnionAvailable(Context context) {
        return !TextUtils.isEmpty(getAvailableGameUnionPackageName(context));
    }

    /**
     * 打开浏览器的链接
     *
     * @param context
     * @param url
     * @return
     */
    public static boolean openBrowserUrl(Context context, String url) {
        Logger.info(TAG, "open browser, url: ", url);
        // Set only after startActivity returns, so an exception from the launch still leaves false
        // to be returned.
        boolean isOpened = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                PackageManager manager = context.getPackageManager();
                List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
                if (infos != null && !infos.isEmpty()) {
                    // Collects the handlers' package names in the order PackageManager returned
                    // them.
                    List<String> pkgs = new ArrayList<String>();
                    for (ResolveInfo info : infos) {
                        pkgs.add(info.activityInfo.packageName);
                    }

                    for (String preferPkg : preferredPackages) {
                        if (pkgs.contains(preferPkg)) {
                            // setPackage pins the VIEW intent to this handler so no chooser is
                            // involved.
                            intent.setPackage(preferPkg);
                            context.startActivity(intent);
                            isOpened = true;
                            break;
                        }
                    }
                    if (!isOpened) {
                        // The list is known to be non-empty here, so index 0 is the first resolved
                        // handler.
                        intent.setPackage(pkgs.get(0));
                        context.startActivity(intent);
                        isOpened = true;
                    }
                }
            } catch (Throwable e) {
                Logger.error(TAG, "open browser error", e.getLocalizedMessage());
            }
        }
        return isOpened;
    }

    private static String getAvailableGameUnionPackageName(Context context) {
        String result = null;
        // The primary game-union package is considered only while ZalreLorLoginManager reports
        // enabled, and only if it is installed.
        if (ZalreLorLoginManager.getInstance().isEnabled()) {
            result = PackageUtils.getPrimaryGameUnionPackage();
            if (!PackageUtils.isPackageInstalled(context, result)) {
                result = null;
            }
        }
        // Fallback: the secondary package is used when its version code is at least 20411. For
        // example, with the manager disabled and the secondary package at 20410, the result is
        // null.
        if (TextUtils.isEmpty(result)) {
            String secondaryPkgName = PackageUtils.getSecondaryGameUnionPackage();
            if (PackageUtils.getVersionCode(context, secondaryPkgName) >= 20411) {
                result = secondaryPkgName;
            }
        }
        Logger.info(TAG, "getAvalibleGameUnionPackageNameForGamePage : ", result);
        return result;
    }
}
