/*
 * Makes the gift HTTP calls: fetch the gift list, fetch the balance, and send a gift paid with
 * peach or with coins. The two GET requests append a signed parameter string to the URL. The two
 * sends POST a form-encoded, signed map to a URL with no query string. Responses go to
 * GiftListParser, to PeachBalanceParser, or into a GiftSendResult built from content.errno and
 * content.errmsg. Each call waits for SdkSettings to return the response text; GiftDataManager
 * calls fetchGiftList from its worker thread.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.http.SdkSettings;
import com.qihoo.gamecenter.sdk.wukong.api.WukongUrls;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;

public class GiftRequest
{
    /**
     * Joins the base URL and the path. Each path literal ends in "?", so the signed string
     * appended when requestType is true follows it directly.
     */
    private static String buildUrl(Context context, String requestUrl,
            boolean requestType)
    {
        StringBuilder sb = new StringBuilder(WukongUrls.getBaseUrl());
        sb.append(requestUrl);
        if (requestType) {
            Map map = null;
            // The map passed to the signer is null, so no request-specific parameters are added at
            // this point.
            sb.append(WukongUrls.signParamString(context, map));
        }
        return sb.toString();
    }

    public static List fetchGiftList(Context context) throws JSONException
    {
        WukongLog.warning("GiftSendRequest",
                "GiftSendRequest[getGiftEntityData]");
        String fetchUrl = buildUrl(context, "/pay/Charge/list?", true);
        WukongLog.warning("GiftSendRequest", "request url:" + fetchUrl);
        SdkSettings settings = SdkSettings.getInstance(context);
        // An empty result makes parseList return null, which GiftDataManager treats as a failed
        // load.
        String result = settings.doGet(fetchUrl);
        WukongLog.warning("GiftSendRequest", "request result:" + result);
        return GiftListParser.parseList(result);
    }

    public static PeachBalance fetchPeachBalance(Context context) throws JSONException
    {
        WukongLog.warning("GiftSendRequest",
                "GiftSendRequest[getUserProfileData]");
        String fetchUrl = buildUrl(context, "/user/profile/getpeach?", true);
        WukongLog.warning("GiftSendRequest", "request url:" + fetchUrl);
        SdkSettings settings = SdkSettings.getInstance(context);
        String result = settings.doGet(fetchUrl);
        WukongLog.warning("GiftSendRequest", "request result:" + result);
        PeachBalanceParser parser = new PeachBalanceParser();
        // parse(String) builds a JSONObject, so an empty or non-JSON result throws JSONException
        // to the caller. balance is null when content or data is missing.
        PeachBalance balance = (PeachBalance) parser.parse(result);
        if (balance != null) {
            WukongLog.warning("GiftSendRequest",
                    (new StringBuilder()).append("peach:")
                            .append(balance.getPeach()).append("")
                            .append(balance.getCoins()).toString());
        }
        return balance;
    }

    public static GiftSendResult sendGiftWithPeach(Context context,
            String itemId, String giftId, String roomId) throws JSONException
    {
        WukongLog.warning("GiftSendRequest",
                "GiftSendRequest[getSendRequestResult]");
        // false adds no query string; the parameters travel in the POST body instead.
        String sendThing = buildUrl(context, "/pay/Charge/send?", false);
        WukongLog.warning("GiftSendRequest", "request url:" + sendThing);
        HashMap map = new HashMap();
        map.put("type", itemId);
        map.put("giftid", giftId);
        map.put("roomid", roomId);
        // The signed map returned here is form-encoded as the request body.
        HashMap signParams = WukongUrls.signParamsMap(context, map);
        WukongLog.warning("GiftSendRequest", "[post params]: ", signParams);
        SdkSettings settings = SdkSettings.getInstance(context);
        String result = settings.doPost(HttpUtils.encodeParams(signParams), sendThing);
        WukongLog.warning("GiftSendRequest", (new StringBuilder()).append("[result]").append(result).toString());
        GiftSendResult giftSendResult = null;
        // An empty response returns null. A non-empty one must contain a content object, or
        // getJSONObject throws JSONException.
        if (!TextUtils.isEmpty(result))
        {
            JSONObject resultObj = new JSONObject(result);
            JSONObject contentObj = resultObj.getJSONObject("content");
            // optInt gives 0 when errno is missing.
            int errorCode = contentObj.optInt("errno");
            String message = contentObj.optString("errmsg");
            giftSendResult = new GiftSendResult(errorCode, message);
        }

        return giftSendResult;
    }

    /**
     * Same flow as sendGiftWithPeach, but it posts to a different path and sends the first
     * argument under "num" instead of "type".
     */
    public static GiftSendResult sendGiftWithCoins(Context context,
            String itemId, String giftId, String roomId) throws JSONException
    {
        WukongLog.warning("GiftSendRequest",
                "GiftSendRequest[getSendRequestResult]");
        String sendThing = buildUrl(context, "/gift/send/beach?", false);
        WukongLog.warning("GiftSendRequest", "request url:" + sendThing);
        HashMap map = new HashMap();
        map.put("num", itemId);
        map.put("giftid", giftId);
        map.put("roomid", roomId);
        HashMap signParams = WukongUrls.signParamsMap(context, map);
        WukongLog.warning("GiftSendRequest", "[post params]: ", signParams);
        SdkSettings settings = SdkSettings.getInstance(context);
        String result = settings.doPost(HttpUtils.encodeParams(signParams), sendThing);
        WukongLog.warning("GiftSendRequest", (new StringBuilder()).append("[result]").append(result).toString());
        GiftSendResult giftSendResult = null;
        if (!TextUtils.isEmpty(result))
        {
            JSONObject resultObj = new JSONObject(result);
            JSONObject contentObj = resultObj.getJSONObject("content");
            int errorCode = contentObj.optInt("errno");
            String message = contentObj.optString("errmsg");
            giftSendResult = new GiftSendResult(errorCode, message);
        }

        return giftSendResult;
    }
}
