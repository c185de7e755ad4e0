package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.pay.model.BindCard;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询快捷支付绑定的银行卡。execute(token, seckey, scene)，结果为BindCardsResult（status 0为成功）。
 */
public class BindCardsTask extends PayServerTask {

    public BindCardsTask(Context context, BaseTask.Callback callback) {
        super(context, callback);
    }

    @Override
    protected String buildUrl(Context context, String... params) {
        TreeMap map = new TreeMap();
        map.put("app_key", AppInfoUtils.getAppKey(context));
        map.put("token", params[0]);
        map.put("seckey", params[1]);
        map.put("scene", params[2]);
        return signedUrl(context, "bind_cards.json", map);
    }

    @Override
    protected Object parseResponse(JSONObject json) {
        BindCardsResult result = new BindCardsResult();
        result.status = json.optInt("status", -1);
        JSONArray array = json.optJSONArray("cards");
        for (int i = 0; array != null && i < array.length(); i++) {
            BindCard card = BindCard.fromJson(array.optJSONObject(i));
            if (card != null) {
                result.cards.add(card);
            }
        }
        return result;
    }

    public static class BindCardsResult {
        private int status;
        private List cards = new ArrayList();

        public int getStatus() {
            return status;
        }

        public List getCards() {
            return cards;
        }
    }
}
