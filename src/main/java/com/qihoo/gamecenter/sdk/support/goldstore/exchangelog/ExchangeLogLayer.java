package com.qihoo.gamecenter.sdk.support.goldstore.exchangelog;

import com.qihoo.gamecenter.sdk.support.goldstore.GoldBaseLayer;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.GiftInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 2078：用户兑换过的礼品，新的在前：虚拟礼品的兑换码，实物礼品的寄送地址。
 */
public class ExchangeLogLayer extends GoldBaseLayer {

    @Override
    protected String getTitle() {
        return "兑换记录";
    }

    @Override
    protected void onCreateContent() {
        request("log");
    }

    @Override
    protected void onData(String api, JSONObject data) {
        JSONArray list = data.optJSONArray("list");
        if (list == null || list.length() == 0) {
            addText(content, "还没有兑换过礼品", 14);
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            boolean physical = item.optInt("gift_type") == GiftInfo.TYPE_PHYSICAL;
            addText(content, item.optString("gift_name") + "  " + (physical ? "寄送至：" + item.optString("address")
                    : "兑换码：" + item.optString("gift_code")), 14);
        }
    }
}
