package com.qihoo.gamecenter.sdk.support.goldstore.homepage;

import org.json.JSONObject;

/**
 * 金币商城的一件礼品：虚拟礼品兑换后得到兑换码，实物礼品要填收货地址。
 */
public class GiftInfo {
    public static final int TYPE_VIRTUAL = 1;
    public static final int TYPE_PHYSICAL = 2;

    public String giftId;
    public String giftName;
    public int giftType;
    public String giftIcon;

    public static GiftInfo fromJson(JSONObject json) {
        GiftInfo gift = new GiftInfo();
        gift.giftId = json.optString("gift_id");
        gift.giftName = json.optString("gift_name");
        gift.giftType = json.optInt("gift_type", TYPE_VIRTUAL);
        gift.giftIcon = json.optString("gift_icon");
        return gift;
    }
}
