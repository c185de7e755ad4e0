package com.qihoo.gamecenter.sdk.support.goldstore.homepage;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.support.goldstore.GoldBaseLayer;
import com.qihoo.gamecenter.sdk.support.goldstore.appstore.ActivityInvokeHelper;
import com.qihoo.gamecenter.sdk.support.goldstore.appstore.GoldImageUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 2075：金币商城首页，用户的金币和可兑换的礼品；点礼品打开它的详情（2079），另有兑换记录（2078）和赚金币（2080）。
 * ActivityInvokeHelper的方法名与功能号不一致，以功能号为准。
 */
public class GoldStoreHomeLayer extends GoldBaseLayer {
    private TextView goldView;
    private LinearLayout giftList;

    @Override
    protected String getTitle() {
        return "金币商城";
    }

    @Override
    protected void onCreateContent() {
        goldView = addText(content, "我的金币：--", 15);
        LinearLayout entries = new LinearLayout(activity);
        addButton(entries, "兑换记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityInvokeHelper.openMyGifts(activity);
            }
        });
        addButton(entries, "赚金币", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityInvokeHelper.openExchangeRecords(activity);
            }
        });
        content.addView(entries);
        giftList = new LinearLayout(activity);
        giftList.setOrientation(LinearLayout.VERTICAL);
        content.addView(giftList);
        request("user");
        request("gifts");
    }

    @Override
    protected void onData(String api, JSONObject data) {
        if ("user".equals(api)) {
            goldView.setText("我的金币：" + data.optLong("gold"));
            return;
        }
        JSONArray gifts = data.optJSONArray("list");
        for (int i = 0; gifts != null && i < gifts.length(); i++) {
            addGift(gifts.optJSONObject(i));
        }
    }

    private void addGift(JSONObject json) {
        final GiftInfo gift = GiftInfo.fromJson(json);
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(activity);
        row.addView(icon, dp(48), dp(48));
        GoldImageUtils.showImage(activity, gift.giftIcon, icon);
        addText(row, gift.giftName, 15);
        addText(row, json.optLong("price") + "金币", 13);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2079：礼品详情
                ActivityInvokeHelper.openExchangeLog(activity, gift.giftId, false);
            }
        });
        giftList.addView(row);
    }
}
