package com.qihoo.gamecenter.sdk.pay.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 快捷支付绑定的银行卡：绑定号、银行、卡尾号与是否可用。
 */
public class BindCard {
    private String bindId;
    private String bankCode;
    private String bankName;
    private String cardTail;
    private boolean available;

    /** 服务器的一条绑卡记录，缺绑定号或银行时为null */
    public static BindCard fromJson(JSONObject json) {
        if (json == null || TextUtils.isEmpty(json.optString("bind_id")) || TextUtils.isEmpty(json.optString("bank_code"))) {
            return null;
        }
        BindCard card = new BindCard();
        card.bindId = json.optString("bind_id");
        card.bankCode = json.optString("bank_code");
        card.bankName = json.optString("bank_name");
        card.cardTail = json.optString("card_tail");
        card.available = json.optInt("available", 1) == 1;
        return card;
    }

    /** 界面上显示的卡：银行与尾号 */
    public String getTitle() {
        return bankName + "（尾号" + cardTail + "）";
    }

    public boolean isAvailable() {
        return available;
    }

    @Override
    public String toString() {
        return "BindCard{" + bindId + "," + bankCode + "," + bankName + " *" + cardTail + (available ? "" : ",unavailable") + "}";
    }
}
