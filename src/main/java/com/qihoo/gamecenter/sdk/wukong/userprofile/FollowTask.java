/*
 * Sends follow and unfollow requests for a user id off the main thread and reports the outcome on
 * the main thread. followAsync and unfollowAsync each start a new thread running doFollow or
 * doUnfollow, which build the URL, send the request through SdkSettings and pass the JSON reply to
 * FollowResult.parseResponse. The result is then posted to the callback through a main-looper
 * Handler. Failures are caught rather than thrown and leave success false.
 */
package com.qihoo.gamecenter.sdk.wukong.userprofile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.http.SdkSettings;
import com.qihoo.gamecenter.sdk.wukong.api.WukongUrls;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;

import org.json.JSONObject;

public class FollowTask {
    private static final String TAG = "FollowTask";

    public static interface FollowCallback {
        public void onResult(FollowResult res);
    }

    public static class FollowResult {
        public boolean success = false;
        public String message = null;

        /**
         * Sets success only when both the outer error_code and the nested content errno are 0, and
         * message keeps the last code and text pair read; for example
         * {"error_code":0,"content":{"errno":3,"errmsg":"x"}} gives success false and message "3,
         * x". If error_code is 0 but content is missing, getJSONObject throws and message becomes
         * "error: " plus the exception text.
         */
        private void parseResponse(JSONObject jo) {
            try {
                int errorCode = jo.optInt("error_code", -1);
                message = errorCode + ", " + jo.optString("error_msg", "");
                if (errorCode == 0) {
                    JSONObject content = jo.getJSONObject("content");
                    int errno = content.optInt("errno", -1);
                    message = errno + ", " + content.optString("errmsg", "");
                    if (errno == 0) {
                        success = true;
                    }
                }
            } catch(Throwable t) {
                WukongLog.error(TAG, "formJSON error: ", t);
                success = false;
                message = "error: " + t.getLocalizedMessage();
            }
        }

        @Override
        public String toString() {
            return success + ", " + message;
        }
    }

    public static void followAsync(final Context ctx, final String uid, final FollowCallback callback) {
        // Binding the Handler to the main looper makes the callback run on the UI thread,
        // whichever thread called this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final FollowResult result = doFollow(ctx, uid);
                // With a null callback the request is still sent, but its result is dropped.
                if(callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Works the same way as followAsync, but runs doUnfollow on the worker thread.
     */
    public static void unfollowAsync(final Context ctx, final String uid, final FollowCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final FollowResult result = doUnfollow(ctx, uid);
                if(callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        }).start();
    }



    private static FollowResult doFollow(final Context ctx, String uid) {
        FollowResult result = new FollowResult();
        try {
            String url = WukongUrls.getFollowUrl(ctx, uid);
            WukongLog.info(TAG, "follow url: ", url);
            String res = SdkSettings.getInstance(ctx).request(url);
            WukongLog.info(TAG, "follow res: ", res);
            JSONObject jo = new JSONObject(res);
            result.parseResponse(jo);
        } catch(Throwable t) {
            // An exception from building the URL, the request or the JSON parsing returns the
            // default result, with success false and message null.
            WukongLog.error(TAG, "doFollow error: ", t);
        }
        return result;
    }

    private static FollowResult doUnfollow(final Context ctx, String uid) {
        FollowResult result = new FollowResult();
        try {
            String url = WukongUrls.getUnfollowUrl(ctx, uid);
            WukongLog.info(TAG, "unfollow url: ", url);
            String res = SdkSettings.getInstance(ctx).request(url);
            WukongLog.info(TAG, "unfollow res: ", res);
            JSONObject jo = new JSONObject(res);
            result.parseResponse(jo);
        } catch(Throwable t) {
            // As in doFollow, any failure here returns the default result, with success false and
            // message null.
            WukongLog.error(TAG, "doUnfollow error: ", t);
        }
        return result;
    }
}
