package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import com.qihoo.gamecenter.sdk.support.goldstore.GoldBaseLayer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 2080：赚金币的方法，每项的名字、可得的金币和说明。
 */
public class EarnGoldLayer extends GoldBaseLayer {

    @Override
    protected String getTitle() {
        return "赚金币";
    }

    @Override
    protected void onCreateContent() {
        request("earn");
    }

    @Override
    protected void onData(String api, JSONObject data) {
        JSONArray list = data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            addText(content, item.optString("name") + "  +" + item.optLong("gold") + "金币", 15);
            addText(content, item.optString("desc"), 13);
        }
    }
}
