package com.qihoo.gamecenter.sdk.wukong.api;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.cloud.CloudControl;

import java.util.HashMap;
import java.util.Map;

/**
 * 悟空接口地址。每个请求带公共参数（appkey、qid、token、channel、按服务器时间校正的ts）和签名；
 * 设置了sdk.server.url时地址指向该服务器（HttpUtils.normalizeUrl）。
 */
public class WukongUrls {

    private static final String BASE_URL = "http://api.wukong.example";

    /** 接口根地址，末尾不带"/"。 */
    public static String getBaseUrl() {
        return HttpUtils.normalizeUrl(BASE_URL);
    }

    public static String getConfigUrl(Context context) {
        return build(context, "/sdk/config/get?", null);
    }

    public static String getRmdAdsUrl(Context context) {
        return build(context, "/sdk/slide/list?", null);
    }

    public static String getLiveListMultiCateUrl(Context context) {
        return build(context, "/sdk/live/multicate?", null);
    }

    public static String getLiveListUrl(Context context, String page, String size, String keyword, String order) {
        return getLiveListByCateUrl(context, page, size, keyword, order, null);
    }

    public static String getLiveListByCateUrl(Context context, String page, String size, String keyword, String order, String cate) {
        HashMap params = new HashMap();
        params.put("page", page);
        params.put("size", size);
        params.put("kw", keyword);
        params.put("order", order);
        params.put("cate", cate);
        return build(context, cate == null ? "/sdk/live/list?" : "/sdk/live/cate?", params);
    }

    public static String getRoomInfoUrl(Context context, String roomId) {
        return build(context, "/room/info/get?", one("roomid", roomId));
    }

    public static String getPullAddrUrl(Context context, String roomId) {
        return build(context, "/room/stream/pull?", one("roomid", roomId));
    }

    public static String getViewReportUrl(Context context, String roomId, String channel, boolean reload) {
        HashMap params = one("roomid", roomId);
        params.put("channel", channel);
        params.put("reload", reload ? "1" : "0");
        return build(context, "/room/view/report?", params);
    }

    public static String getChatAuthUrl(Context context, String roomId) {
        return build(context, "/chat/auth/get?", one("roomid", roomId));
    }

    /** 发送聊天消息（POST，参数用signParamsMap签名）。 */
    public static String getChatSendUrl() {
        return getBaseUrl() + "/chat/msg/send?";
    }

    public static String getFollowUrl(Context context, String uid) {
        return build(context, "/user/follow/add?", one("uid", uid));
    }

    public static String getUnfollowUrl(Context context, String uid) {
        return build(context, "/user/follow/del?", one("uid", uid));
    }

    public static String getProfileUrl(Context context, String uid) {
        return build(context, "/user/profile/get?", one("uid", uid));
    }

    public static String getReportUrl(Context context, String uid) {
        return build(context, "/user/report/add?", one("uid", uid));
    }

    /** 公共参数加params，按键排序后签名："k=v&...&sign=..."。 */
    public static String signParamString(Context context, Map params) {
        return AppInfoUtils.buildSignedQuery(commonParams(context, params), AppInfoUtils.getSignSecret(context));
    }

    /** 公共参数加params，并放入sign。 */
    public static HashMap signParamsMap(Context context, HashMap params) {
        HashMap map = commonParams(context, params);
        String query = AppInfoUtils.buildSignedQuery(map, AppInfoUtils.getSignSecret(context));
        map.put("sign", query.substring(query.lastIndexOf("sign=") + 5));
        return map;
    }

    private static HashMap commonParams(Context context, Map params) {
        HashMap map = new HashMap();
        map.put("appkey", AppInfoUtils.getAppKey(context));
        map.put("qid", ChannelConfig.getCurrentQid());
        map.put("token", ChannelConfig.getAccessToken());
        map.put("channel", ChannelConfig.getChannel());
        map.put("ts", String.valueOf(System.currentTimeMillis() / 1000 + CloudControl.getServerLocalTimeGap(context)));
        if (params != null) {
            map.putAll(params);
        }
        return map;
    }

    private static HashMap one(String key, String value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }

    private static String build(Context context, String path, Map params) {
        return getBaseUrl() + path + signParamString(context, params);
    }
}
