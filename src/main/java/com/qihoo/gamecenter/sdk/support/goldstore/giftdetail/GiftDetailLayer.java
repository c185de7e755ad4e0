package com.qihoo.gamecenter.sdk.support.goldstore.giftdetail;

import android.view.View;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.support.goldstore.GoldBaseLayer;
import com.qihoo.gamecenter.sdk.support.goldstore.appstore.ActivityInvokeHelper;
import com.qihoo.gamecenter.sdk.support.goldstore.appstore.GoldImageUtils;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.GiftInfo;

import org.json.JSONObject;

/**
 * 2079：一件礼品（gift_id）的详情和兑换。虚拟礼品直接兑换，结果框（2077）显示兑换码；实物礼品先填收货地址（2076）。
 * is_exchange_log为true时转到兑换记录（2078）。
 */
public class GiftDetailLayer extends GoldBaseLayer {
    private GiftInfo gift;

    @Override
    protected String getTitle() {
        return "礼品详情";
    }

    @Override
    protected void onCreateContent() {
        if (intent.getBooleanExtra("is_exchange_log", false)) {
            ActivityInvokeHelper.openMyGifts(activity);
            close();
            return;
        }
        request("gift", "gift_id", intent.getStringExtra("gift_id"));
    }

    @Override
    protected void onData(String api, JSONObject data) {
        if ("exchange".equals(api)) {
            ActivityInvokeHelper.sendExchangeResult(activity, true, gift, data.optString("gift_code"));
            return;
        }
        gift = GiftInfo.fromJson(data);
        ImageView icon = new ImageView(activity);
        content.addView(icon, dp(96), dp(96));
        GoldImageUtils.showImage(activity, gift.giftIcon, icon);
        addText(content, gift.giftName, 17);
        addText(content, "需要" + data.optLong("price") + "金币", 14);
        addText(content, data.optString("desc"), 13);
        addButton(content, "立即兑换", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gift.giftType == GiftInfo.TYPE_PHYSICAL) {
                    // 2076：填写收货地址
                    ActivityInvokeHelper.showGiftDetail(activity, gift);
                } else {
                    request("exchange", "gift_id", gift.giftId);
                }
            }
        });
    }
}
