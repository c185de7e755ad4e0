/*
 * Holds process-wide static state for the quit dialog and for switches sent by the server. init
 * builds the cache paths from an MD5 of the package name and runs QuitInfoTask. Its callback picks
 * an entry from the returned list, works out the following one, stores the shown entry in prefs
 * and fills the static fields that the getters return. doPrefetch runs PrefetchTask, stores its
 * switches in prefs, passes its data to the caller and then calls init on success and on failure,
 * so every prefetch also reloads the quit info.
 */
package com.qihoo.gamecenter.sdk.support.config;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;
import com.qihoo.gamecenter.sdk.support.popup.DownLoadImageTask;
import com.qihoo.gamecenter.sdk.support.popup.PrefetchTask;
import com.qihoo.gamecenter.sdk.support.popup.QuitAdsTask;
import com.qihoo.gamecenter.sdk.support.popup.QuitInfoTask;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.List;

public class SupportConfig {

    public static void init(Context context) {
    	String md5 = Md5Util.getMd5(context.getPackageName());
        // cachePath is the file the quit picture is downloaded to, and getCachePath returns it to
        // readers.
        cachePath = context.getCacheDir() + "/" + md5 + "";
        newsPath = context.getCacheDir() + "/" + md5 + "_news";
        // loaded is reset before the task starts, so getLoaded reports false until a successful
        // result arrives.
        loaded = false;
        
        BaseTask.Callback callback = new BaseTask.Callback() {

            public void onQuitInfoResult(int callId, String stateMsg, QuitInfoTask.QuitInfoResult quitInfoResult) {

                // Success needs a result, errno 0 and at least one item; anything else goes to the
                // else branch.
                if (quitInfoResult != null && quitInfoResult.getErrno() == 0 && quitInfoResult.getItems().size() > 0) {

                    loaded = true;

                    List list = quitInfoResult.getItems();
                    int arrLen = list.size();

                    QuitInfoTask.QuitInfoItem quitInfo = null;
                    // Prefs remember the entry shown last, identified by its content together with
                    // its weight.
                    String currentID = PrefsHelper.getString(context, "quit_show_activity_id");
                    int currentWeight = PrefsHelper.getInt(context, "quit_show_current_weight");
                    Logger.debug("SupportConfig", "本地current currentID："
                            + (TextUtils.isEmpty(currentID) ? "null" : currentID));
                    Logger.debug("SupportConfig", "本地current currentWeight："
                            + currentWeight);

                    if (TextUtils.isEmpty(currentID)) {
                        quitInfo = (QuitInfoTask.QuitInfoItem) list.get(0);
                    } else {
                        // The loop does not break, so if several items match both content and
                        // weight, the last match wins.
                        for (QuitInfoTask.QuitInfoItem overlay: (List<QuitInfoTask.QuitInfoItem>) list) {
                            Logger.debug("SupportConfig", "quitInfo.getWeight:" + overlay.getWeight());

                            if (currentID.equals(overlay.getContent())
                                && currentWeight == overlay.getWeight()) {
                                quitInfo = overlay;
                            }
                        }
                    }

                    // A saved entry that is no longer in the list, or a mismatched weight, falls
                    // back to the first item.
                    if (quitInfo == null) {
                        quitInfo = (QuitInfoTask.QuitInfoItem) list.get(0);
                    }

                    // The next entry to show follows the current one, wrapping around to the first
                    if (arrLen == 1) {
                        currentQuit = quitInfo;
                    } else {
                        int index = list.indexOf(quitInfo);

                        // Example: with items A, B, C and saved entry B, index is 1 and
                        // currentQuit becomes C; with saved entry C, index 2 equals arrLen - 1, so
                        // currentQuit wraps to A.
                        if (index == arrLen - 1) {
                            currentQuit = (QuitInfoTask.QuitInfoItem) list.get(0);
                        } else {
                            currentQuit = (QuitInfoTask.QuitInfoItem) list.get(index + 1);
                        }
                    }

                    // The entry shown now is saved here, not currentQuit. Unless saveQuitState
                    // runs, the next init picks this same entry again.
                    PrefsHelper.putString(context, "quit_show_activity_id", quitInfo.getContent());
                    PrefsHelper.putInt(context, "quit_show_current_weight", quitInfo.getWeight());
                    quitText = quitInfo.getLabel();
                    quitTag = quitInfo.getUrl();
                    quitUrl = quitInfo.getUrl();
                    quitTags = quitInfo.getNotices();

                    if (!TextUtils.isEmpty(quitInfo.getPicture())) {
                        // The picture is fetched in the background into cachePath, and only when
                        // the item has one.
                        downloadImage(quitInfo.getPicture(), cachePath);
                    }

                    quitMessage = quitInfoResult.getCustomerService();
                } else {
                    loaded = false;
                    if (quitInfoResult != null)
                    	quitMessage = quitInfoResult.getCustomerService();
                }

            }

            public void downloadImage(String type, String cachePath) {
                if (!TextUtils.isEmpty(type)) {
                    Logger.debug("SupportConfig", "quit window picture Path: ", cachePath);
                    DownLoadImageTask downloadImageTask = new DownLoadImageTask(context);
                    downloadImageTask.execute(new String[] {type, cachePath});

                }
            }

			@Override
			public void onResult(int callId, String stateMsg, Object obj) {
				// A null obj passes the cast and ends in the failure branch; any other type throws
				// ClassCastException.
				QuitInfoTask.QuitInfoResult quitInfoResult = (QuitInfoTask.QuitInfoResult)obj;
				onQuitInfoResult(callId,stateMsg,quitInfoResult);
			}
        };

        QuitInfoTask quitInfoTask = new QuitInfoTask(context, callback);
        quitInfoTask.execute(new String[]{""});
    }

    public static void doPrefetch(final Context context, String xml, boolean refresh, final IDispatcherCallback callback) {
        Logger.debug("SupportConfig", "doPrefetch, qid=" + xml);
        // With an empty or null argument no task runs and the callback is never invoked.
        if (!TextUtils.isEmpty(xml)) {
        	BaseTask.Callback callback2 = new BaseTask.Callback() {
				public void onPrefetchResult(int i, String s, PrefetchTask.PrefetchResult result) {
					// A status of 0 with a result counts as success; in every other case the
					// callback gets null.
					if (i == 0 && result != null) {
	    				if (callback != null)
	    					callback.onFinished(result.getData());
	
	                    PrefsHelper.putBoolean(context, "has_show_message", result.isShowMessage());
	                    PrefsHelper.putInt(context, "message_min_interval", result.getMessageMinInterval());
	                    PrefsHelper.putInt(context, "message_max_interval", result.getMessageMaxInterval());
	                    PrefsHelper.putBoolean(context, "has_show_memory_clear", result.isShowMemoryClear());
	                    PrefsHelper.putBoolean(context, "has_show_service", result.isShowService());
	                    PrefsHelper.putBoolean(context, "has_show_bbs", result.isShowBbs());
	                    // Stored under the same key that getPrefString reads.
	                    PrefsHelper.putString(context, "", result.getPrefString());
	                    PrefsHelper.putBoolean(context, "pay_pwd_limit_switch", result.isPayPwdLimitSwitchOn());
	                    // Both password switches are stored as the ints 1 and 0, not as booleans.
	                    PrefsHelper.putInt(context, "pay_pwd_switch", result.isPayPwdSwitchOn() ? 1 : 0);
	                    PrefsHelper.putInt(context, "qcoin_pwd_switch", result.isQcoinPwdSwitchOn() ? 1 : 0);
	                    PrefsHelper.putLong(context, "pay_pwd_limit", result.getPayPwdLimit());
	    			} else {
	    				if (callback != null)
	    					callback.onFinished(null);
	    			}
	    			// Runs on both branches, so the cache paths are rebuilt and quit info is
	    			// requested again after each prefetch.
	    			init(context);
				}
				@Override
				public void onResult(int i, String s, Object obj) {
					PrefetchTask.PrefetchResult result = (PrefetchTask.PrefetchResult)obj;
					onPrefetchResult(i,s,result);
				}
        	};
        	
            new PrefetchTask(context, callback2).execute(new String[]{xml});
        }
    }

    public static void setLoaded(boolean arrived) {
        loaded = arrived;
    }

    public static boolean getLoaded() {
        return loaded;
    }

    public static String getQuitText() {
        return quitText;
    }

    /**
     * Saving currentQuit makes the next init advance. Example: saved entry B gives currentQuit C;
     * after this call init shows C and sets currentQuit to A. Before any successful result
     * currentQuit is null and nothing is written.
     */
    public static void saveQuitState(Context context) {
        if (currentQuit != null) {
            PrefsHelper.putString(context, "quit_show_activity_id", currentQuit.getContent());
            PrefsHelper.putInt(context, "quit_show_current_weight", currentQuit.getWeight());
        }
    }

    public static String getCachePath() {
        return cachePath;
    }

    public static boolean shouldShowMessage(Context context) {
        // Defaults to true when the switch was never stored.
        return PrefsHelper.getBoolean(context, "has_show_message", true);
    }

    public static int getMessageMinInterval(Context context) {

        int mi = PrefsHelper.getInt(context, "message_min_interval");

        // A stored 0 means unset and gives 600 * 1000 = 600000 ms, ten minutes; an explicit 0 from
        // the server also becomes this default.
        return mi == 0 ? 600 * 1000 : mi;
    }

    public static String getNewsPath() {
        return newsPath;
    }

    public static int getMessageMaxInterval(Context context) {

        int mi = PrefsHelper.getInt(context, "message_max_interval");

        // The same rule with a default of 15 * 60 * 1000 = 900000 ms, fifteen minutes.
        return mi == 0 ? 15 * 60 * 1000 : mi;
    }

    public static String getQuitUrl() {
        return quitUrl;
    }

    public static boolean shouldShowMemoryClear(Context context) {
        return PrefsHelper.getBoolean(context, "has_show_memory_clear", true);
    }

    public static String[] getQuitTags() {
        // The stored array itself is returned, so changes made by a caller affect later reads.
        return quitTags;
    }

    public static String getQuitMessage() {
        return quitMessage;
    }
 
    public static boolean shouldShowService(Context context) {
        return PrefsHelper.getBoolean(context, "has_show_service", true);
    }

    public static String getPrefString(Context context) {
        return PrefsHelper.getString(context, "");
    }

    /**
     * These initial values are what the getters return before init runs or after only failed
     * results; newsPath stays "news" until init.
     */
    private static boolean loaded = false;
    private static String quitText = "";
    private static String cachePath = "";
    private static String newsPath = "news";
    private static String quitUrl = null;
    private static QuitAdsTask.NewsItem[] messages = null;
    private static String quitTag = null;
    private static String[] quitTags = null;
    private static String quitMessage = null;
    private static QuitInfoTask.QuitInfoItem currentQuit = null;
}
