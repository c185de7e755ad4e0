package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.subview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.GiftChargeState;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.SendGiftView;

/**
 * 送礼面板顶部：油桃与金币余额，"充值"打开充值页。
 */
public class MoneyAndRechangeView extends LinearLayout {

    private final TextView balanceText;
    private final SendGiftView owner;

    public MoneyAndRechangeView(final Context context, int viewType, SendGiftView owner) {
        super(context);
        this.owner = owner;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = AppInfoUtils.dip2px(context, 8.0F);
        setPadding(padding, 0, padding, 0);
        balanceText = new TextView(context);
        balanceText.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
        balanceText.setTextColor(viewType == 0 ? 0xffffffff : 0xff4a4a4a);
        balanceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(context, 12.0F));
        addView(balanceText);
        TextView recharge = new TextView(context);
        recharge.setTextColor(0xffe73031);
        recharge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(context, 12.0F));
        recharge.setText("充值");
        recharge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftChargeState.recharge(context);
            }
        });
        addView(recharge);
        setBalance(0, 0);
    }

    public void setBalance(int peach, int coins) {
        balanceText.setText("油桃：" + peach + "  金币：" + coins);
    }

    /** 重新取余额。 */
    public void refresh() {
        GiftChargeState.updateBalance(owner);
    }
}
