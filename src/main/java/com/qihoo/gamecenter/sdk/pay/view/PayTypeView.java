package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.config.CreditManager;
import com.qihoo.gamecenter.sdk.pay.model.BindCard;
import com.qihoo.gamecenter.sdk.pay.paytype.ViewListener;

import java.util.ArrayList;

/**
 * 确认支付界面：360币余额够付（或只许用360币）时确认用360币支付，有可用的绑定银行卡时确认用那张卡；
 * 不限定360币时可去收银台换别的方式（ViewListener 65286，参数为金额）。下单、支付与回答由PayFlow完成。
 */
public class PayTypeView {

    private final Activity activity;
    private final PayType payType;
    private final PayFlow flow;
    private final LinearLayout view;
    private ViewListener viewListener;
    private ArrayList coupons;

    public PayTypeView(Activity activity, Intent intent, PayType payType, boolean biOnly) {
        this.activity = activity;
        this.payType = payType;
        flow = new PayFlow(activity, intent);
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        final long amount = AppInfoUtils.parseLong(intent.getStringExtra("amount"));
        addText("确认支付");
        addText("商品：" + intent.getStringExtra("product_name"));
        addText("金额：" + PayFlow.yuan(amount) + "元");
        if ("360bi".equalsIgnoreCase(payType.getType())) {
            addText("360币余额：" + PayFlow.yuan(AppInfoUtils.parseLong(intent.getStringExtra("qihoo_amount"))) + "元");
        } else {
            for (Object card : CreditManager.copyBindCards()) {
                if (((BindCard) card).isAvailable()) {
                    addText("银行卡：" + ((BindCard) card).getTitle());
                    break;
                }
            }
        }
        Button pay = new Button(activity);
        pay.setText(payType.getActionText());
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flow.pay(PayTypeView.this.payType.getType(), amount, PayFlow.usableCoupon(coupons, amount));
            }
        });
        view.addView(pay);
        if (!biOnly) {
            TextView other = addText("其他支付方式");
            other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewListener != null) {
                        viewListener.onEvent(65286, v, new Object[]{Long.valueOf(amount)});
                    }
                }
            });
        }
    }

    private TextView addText(String text) {
        TextView line = new TextView(activity);
        line.setText(text);
        line.setPadding(0, AppInfoUtils.dip2px(activity, 5F), 0, AppInfoUtils.dip2px(activity, 5F));
        view.addView(line);
        return line;
    }

    /** 65281竖屏，65282横屏：横屏时两边留白 */
    public void setScreenOrientation(int orientation) {
        int side = AppInfoUtils.dip2px(activity, orientation == 65282 ? 60F : 15F);
        view.setPadding(side, AppInfoUtils.dip2px(activity, 15F), side, AppInfoUtils.dip2px(activity, 15F));
    }

    public void setViewListener(ViewListener listener) {
        this.viewListener = listener;
    }

    public void setCoupons(ArrayList coupons) {
        this.coupons = coupons;
    }

    public View getView() {
        return view;
    }

    public void onResume() {
        flow.onResume();
    }

    public void onPause() {
        // 确认界面没有要在暂停时保存的状态
    }

    /** 界面在显示时：返回即取消支付（等外部支付结果时为进行中） */
    public void onBackPressed() {
        if (view.getParent() != null && flow.onBack()) {
            flow.answer(-1, null);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        flow.onActivityResult(requestCode, resultCode, data);
    }
}
