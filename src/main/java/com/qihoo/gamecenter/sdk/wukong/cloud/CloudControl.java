/*
 * Fetches remote configuration on a background thread and stores it in preferences under the
 * WukongSDKPre name, with getters that read it back. fetchCloudControl makes up to three attempts;
 * on success it saves the server time gap, the video pull base URL, the package category and three
 * ad switches, plus three ad texts, URLs and package names when the share object is present, then
 * posts an image zip update to the calling thread. The time gap and category are also cached in
 * static fields, loaded from preferences on first read and replaced whenever the fetch writes
 * them, while the ad getters read preferences on every call.
 */
package com.qihoo.gamecenter.sdk.wukong.cloud;

import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.http.SdkSettings;
import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;
import com.qihoo.gamecenter.sdk.wukong.api.WukongUrls;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.util.ZipDownloader;

import org.json.JSONObject;

public class CloudControl {

    // 服务器与本地时间差值
    private static String serverLocalTimeGap = null;
    // 视频拉流基地址
    private static String videoPullBaseUrl = null;
    // 当前包分类
    private static String currentPackageCate = null;

    /**
     * 获取广告开关
     *
     * @return String
     */
    public static String getAdOpen(Context context, String sKey) {
        // Reads the key ad_open followed by sKey, for example ad_opens1 for s1, and returns an
        // empty string when nothing was stored.
        String sValue = PrefsHelper.getStringFrom(context, "ad_open" + sKey, "", "WukongSDKPre");

        WukongLog.info("WukongCloudControl", "getADOpen: sKey=" + sKey + ", value=" + sValue);
        return sValue;
    }

    /**
     * 获取悟空云控
     *
     */
    public static void fetchCloudControl(final Context context) {
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread; the zip update later runs on that thread.
        final android.os.Handler handler = new android.os.Handler();

        Thread t = new Thread(new java.lang.Runnable() {
            @Override
            public void run() {
                boolean bOK = false;
                int nTryCount = 0;
                // Tries at most three times: failed attempts are followed by sleeps of 1, 2 and
                // then 3 seconds, so three failures take about six seconds of waiting before the
                // thread ends with nothing stored.
                while (nTryCount < 3) {
                    try {
                        WukongLog.info("WukongCloudControl", "try count: ", nTryCount);
                        String url = WukongUrls.getConfigUrl(context);
                        WukongLog.info("WukongCloudControl", "url: ", url);
                        String res = SdkSettings.getInstance(context).request(url);
                        WukongLog.info("WukongCloudControl", "res: ", res);
                        // Any exception here, including a missing content object or a response
                        // that isn't JSON, is caught below and counts as a failed attempt.
                        JSONObject resJson = new JSONObject(res).getJSONObject("content");
                        if (resJson.optInt("errno", -1) == 0) {
                            // bOK is raised as soon as errno is 0, so an exception while reading
                            // data afterwards still ends the retries, and whatever was stored
                            // before it is kept.
                            bOK = true;
                            JSONObject dataJson = resJson.getJSONObject("data");
                            // 结果
                            long timeGap = dataJson.getLong("time");
                            long now = System.currentTimeMillis();
                            WukongLog.info("WukongCloudControl", "now: ", now);
                            // The local clock is cut to whole seconds before subtracting: time
                            // 5000 with now at 4990500 ms gives 4990 and a gap of 10.
                            setServerLocalTimeGap(context, timeGap - now / 1000);

                            String pullBaseUrl = dataJson.optString("pull_base_url", "");
                            setVideoPullBaseUrl(context, pullBaseUrl);

                            String cate = dataJson.optString("cate", "");
                            setCurrentPackageCate(context, cate);

                            // 广告开关
                            setAdOpen(context, "s1", dataJson.optString("s1", ""));
                            setAdOpen(context, "s2", dataJson.optString("s2", ""));
                            setAdOpen(context, "s3", dataJson.optString("s3", ""));

                            JSONObject shareJson = dataJson.optJSONObject("share");
                            // Without a share object, the stored texts, URLs and package names
                            // keep their previous values.
                            if (null != shareJson) {
                                // 分享内容
                                setAdText(context, "s1", shareJson.optString("s1", ""));
                                setAdText(context, "s2", shareJson.optString("s2", ""));
                                setAdText(context, "s3", shareJson.optString("s3", ""));
                                // 广告地址
                                setAdUrl(context, "s1", shareJson.optString("s1_url", ""));
                                setAdUrl(context, "s2", shareJson.optString("s2_url", ""));
                                setAdUrl(context, "s3", shareJson.optString("s3_url", ""));
                                // 广告包名
                                setAdPname(context, "s1", shareJson.optString("p1", ""));
                                setAdPname(context, "s2", shareJson.optString("p2", ""));
                                setAdPname(context, "s3", shareJson.optString("p3", ""));
                            }

                            String imgZip = dataJson.optString("img_zip", "");
                            // Posted to the Handler so that ZipDownloader.updateZip runs on the
                            // thread that called fetchCloudControl, not on this worker.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ZipDownloader.updateZip(context, imgZip);
                                }
                            });

                            bOK = true;
                        }
                    } catch (Throwable e) {
                        WukongLog.error("WukongCloudControl", "fetchCloudControl error: ", e);
                    }
                    WukongLog.info("WukongCloudControl", "fetch ok: ", bOK);
                    if (bOK)
                        break;
                    try {
                        // An interrupted sleep is ignored and the loop goes on to the next
                        // attempt.
                        Thread.sleep((nTryCount + 1) * 1000);
                    } catch (Throwable e) {
                    }
                    ++nTryCount;
                }
            }
        });
        t.start();
    }

    /**
     * 获取服务器与本地时间差值
     *
     * @param context
     * @return long
     */
    public static long getServerLocalTimeGap(Context context) {
        // Lazily loads the cached string from preferences, with default "0", on the first call;
        // after that only setServerLocalTimeGap changes it.
        if (null == serverLocalTimeGap) {
            serverLocalTimeGap = PrefsHelper.getStringFrom(context, "server_local_time_gap", "0", "WukongSDKPre");
        }
        long ret = 0;
        try {
            // A value that doesn't parse as a long yields 0, the same result as when no fetch has
            // succeeded.
            ret = Long.parseLong(serverLocalTimeGap);
        } catch (Throwable e) {
        }

        return ret;
    }

    /**
     * 获取广告文案
     *
     * @return String
     */
    public static String getAdText(Context context, String sKey) {
        String sValue = PrefsHelper.getStringFrom(context, "ad_text" + sKey, "", "WukongSDKPre");

        WukongLog.info("WukongCloudControl", "getADText: sKey=" + sKey + ", value=" + sValue);
        return sValue;
    }

    /**
     * 获取广告地址
     *
     * @return String
     */
    public static String getAdUrl(Context context, String sKey) {
        String sValue = PrefsHelper.getStringFrom(context, "ad_url" + sKey, "", "WukongSDKPre");

        WukongLog.info("WukongCloudControl", "getADUrl: sKey=" + sKey + ", value=" + sValue);
        return sValue;
    }

    /**
     * 获取广告包名
     *
     * @return String
     */
    public static String getAdPname(Context context, String sKey) {
        String sValue = PrefsHelper.getStringFrom(context, "ad_pname" + sKey, "", "WukongSDKPre");

        WukongLog.info("WukongCloudControl", "getADPName: sKey=" + sKey + ", value=" + sValue);
        return sValue;
    }

    /**
     * 获取当前包分类
     *
     * @return String
     */
    public static String getCurrentPackageCate(Context context) {
        // Cached after the first read, so preference changes made other than through
        // setCurrentPackageCate are not seen.
        if (null == currentPackageCate) {
            currentPackageCate = PrefsHelper.getStringFrom(context, "current_package_cate", "", "WukongSDKPre");
        }
        return currentPackageCate;
    }

    private static void setServerLocalTimeGap(Context context, long timeGap) {
        WukongLog.info("WukongCloudControl", "setServerLocalTimeGap: ", timeGap);
        // Updates the in-memory copy along with preferences so that getServerLocalTimeGap sees the
        // new gap without rereading them.
        serverLocalTimeGap = "" + timeGap;
        PrefsHelper.putString(context, "server_local_time_gap", "" + timeGap, "WukongSDKPre");
    }

    private static void setVideoPullBaseUrl(Context context, String url) {
        WukongLog.info("WukongCloudControl", "setVideoPullBaseUrl: ", url);
        videoPullBaseUrl = url;
        PrefsHelper.putString(context, "video_pull_base_url", url, "WukongSDKPre");
    }

    private static void setCurrentPackageCate(Context context, String cate) {
        WukongLog.info("WukongCloudControl", "setCurrentPackageCate: ", cate);
        currentPackageCate = cate;
        PrefsHelper.putString(context, "current_package_cate", cate, "WukongSDKPre");
    }

    private static void setAdOpen(Context context, String sKey, String value) {
        WukongLog.info("WukongCloudControl", "setADOpen: sKey=" + sKey + ", value=" + value);
        // The key is the prefix plus sKey, matching what getAdOpen reads; setAdText, setAdUrl and
        // setAdPname follow the same pattern with their own prefixes.
        PrefsHelper.putString(context, "ad_open" + sKey, value, "WukongSDKPre");
    }

    private static void setAdText(Context context, String sKey, String value) {
        WukongLog.info("WukongCloudControl", "setADText: sKey=" + sKey + ", value=" + value);
        PrefsHelper.putString(context, "ad_text" + sKey, value, "WukongSDKPre");
    }

    private static void setAdUrl(Context context, String sKey, String value) {
        WukongLog.info("WukongCloudControl", "setADUrl: sKey=" + sKey + ", value=" + value);
        PrefsHelper.putString(context, "ad_url" + sKey, value, "WukongSDKPre");
    }

    private static void setAdPname(Context context, String sKey, String value) {
        WukongLog.info("WukongCloudControl", "setADPName: sKey=" + sKey + ", value=" + value);
        PrefsHelper.putString(context, "ad_pname" + sKey, value, "WukongSDKPre");
    }
}
