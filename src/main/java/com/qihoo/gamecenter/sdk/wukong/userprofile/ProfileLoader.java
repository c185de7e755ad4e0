package com.qihoo.gamecenter.sdk.wukong.userprofile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.http.SdkSettings;
import com.qihoo.gamecenter.sdk.wukong.api.WukongUrls;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;

import org.json.JSONObject;

/**
 * 在子线程取主播资料，结果回到主线程。
 */
public class ProfileLoader {

    public static interface ProfileCallback {
        public void onResult(ProfileResult result);
    }

    public static class ProfileResult {
        private int errorCode = -1;
        private String errorMessage = "";
        private UserProfile profile;

        public boolean isSuccess() {
            return profile != null;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public UserProfile getProfile() {
            return profile;
        }
    }

    public static void fetch(final Context ctx, final String qid, final ProfileCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ProfileResult result = new ProfileResult();
                try {
                    JSONObject jo = new JSONObject(SdkSettings.getInstance(ctx).request(WukongUrls.getProfileUrl(ctx, qid)));
                    result.errorCode = jo.optInt("error_code", -1);
                    result.errorMessage = jo.optString("error_msg", "");
                    JSONObject content = jo.optJSONObject("content");
                    if (result.errorCode == 0 && content != null) {
                        result.errorCode = content.optInt("errno", -1);
                        result.errorMessage = content.optString("errmsg", "");
                        if (result.errorCode == 0) {
                            result.profile = UserProfile.parse(content.getJSONObject("data"));
                        }
                    }
                } catch (Throwable t) {
                    WukongLog.error("ProfileLoader", "fetch error: ", t);
                    result.errorMessage = "请求失败，请稍后再试~";
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }).start();
    }
}
