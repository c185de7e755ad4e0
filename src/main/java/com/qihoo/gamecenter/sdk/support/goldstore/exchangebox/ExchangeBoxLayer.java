package com.qihoo.gamecenter.sdk.support.goldstore.exchangebox;

import android.view.View;

import com.qihoo.gamecenter.sdk.support.goldstore.GoldBaseLayer;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.GiftInfo;

/**
 * 2077：兑换结果框（exchange_ok、gift_name、gift_type、gift_code）：虚拟礼品显示兑换码。
 */
public class ExchangeBoxLayer extends GoldBaseLayer {

    @Override
    protected String getTitle() {
        return "兑换结果";
    }

    @Override
    protected void onCreateContent() {
        String name = intent.getStringExtra("gift_name");
        if (!intent.getBooleanExtra("exchange_ok", false)) {
            addText(content, "兑换失败：" + name, 16);
        } else if (intent.getIntExtra("gift_type", GiftInfo.TYPE_VIRTUAL) == GiftInfo.TYPE_PHYSICAL) {
            addText(content, "兑换成功：" + name + "，礼品将寄送到您填写的地址", 16);
        } else {
            addText(content, "兑换成功：" + name, 16);
            addText(content, "兑换码：" + intent.getStringExtra("gift_code"), 15);
        }
        addButton(content, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }
}
