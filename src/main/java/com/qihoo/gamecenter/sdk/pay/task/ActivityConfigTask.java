package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询收银台的活动配置。execute(qid, token, scene)，结果为ActivityConfigResult：活动id与广告（图片、链接）。
 */
public class ActivityConfigTask extends PayServerTask {

    public ActivityConfigTask(Context context, BaseTask.Callback callback) {
        super(context, callback);
    }

    @Override
    protected String buildUrl(Context context, String... params) {
        TreeMap map = new TreeMap();
        map.put("app_key", AppInfoUtils.getAppKey(context));
        map.put("qid", params[0]);
        map.put("access_token", params[1]);
        map.put("scene", params[2]);
        return signedUrl(context, "activity_config.json", map);
    }

    @Override
    protected Object parseResponse(JSONObject json) {
        if (json.optInt("error_code", -1) != 0) {
            return null;
        }
        ActivityConfigResult result = new ActivityConfigResult();
        result.activityId = json.optString("activity_id");
        JSONArray array = json.optJSONArray("ads");
        result.ads = new Ad[array == null ? 0 : array.length()];
        for (int i = 0; i < result.ads.length; i++) {
            JSONObject ad = array.optJSONObject(i);
            result.ads[i] = ad == null ? null : new Ad(ad.optString("pic_url"), ad.optString("link_url"));
        }
        return result;
    }

    public static class ActivityConfigResult {
        private String activityId;
        private Ad[] ads;

        public String getActivityId() {
            return activityId;
        }

        public Ad[] getAds() {
            return ads;
        }
    }

    public static class Ad {
        private final String picUrl;
        private final String linkUrl;

        Ad(String picUrl, String linkUrl) {
            this.picUrl = picUrl;
            this.linkUrl = linkUrl;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
