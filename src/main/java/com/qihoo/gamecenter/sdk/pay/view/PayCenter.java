package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayCoupon;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.paytype.PayTypeCache;
import com.qihoo.gamecenter.sdk.pay.paytype.PayTypeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 收银台：商品、金额、可用的优惠券与支付方式（PayTypeUtils的列表中能在这里支付的支付宝、微信、360币，
 * 按pay_type_definition筛选；预选checked_menu，否则上次的方式，否则第一个）。点支付时检查这种方式的
 * 单笔限额，然后由PayFlow下单、支付并回答调用方。
 */
public class PayCenter extends LinearLayout {

    private static final List PAYABLE = Arrays.asList(new String[]{"zfb", "MOBILE_WEIXIN", "360bi"});

    private final Activity activity;
    private final Intent intent;
    private final ArrayList coupons;
    private final PayFlow flow;
    private final TextView amountView;
    private final CheckBox couponBox;
    private final RadioGroup typeGroup;
    private final Button payButton;
    private final List<PayType> types = new ArrayList<PayType>();
    private long amount;

    public PayCenter(Activity activity, Intent intent, ArrayList coupons) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        this.coupons = coupons;
        flow = new PayFlow(activity, intent);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = AppInfoUtils.dip2px(activity, 15F);
        setPadding(pad, pad, pad, pad);

        TextView product = new TextView(activity);
        product.setText("商品：" + intent.getStringExtra("product_name"));
        addView(product);
        amountView = new TextView(activity);
        addView(amountView);
        couponBox = new CheckBox(activity);
        couponBox.setChecked(true);
        addView(couponBox);
        typeGroup = new RadioGroup(activity);
        addView(typeGroup);
        payButton = new Button(activity);
        addView(payButton);

        String[] defined = intent.getStringArrayExtra("pay_type_definition");
        String checked = intent.getStringExtra("checked_menu");
        if (TextUtils.isEmpty(checked)) {
            checked = PayTypeCache.getCachedPayType(activity);
        }
        for (Object item : PayTypeUtils.loadPayTypes(activity, intent)) {
            PayType type = (PayType) item;
            if (!PAYABLE.contains(type.getType()) || !isDefined(defined, type.getType())) {
                continue;
            }
            RadioButton button = new RadioButton(activity);
            button.setId(types.size() + 1);
            button.setText(type.getName());
            typeGroup.addView(button);
            types.add(type);
            if (types.size() == 1 || type.getType().equalsIgnoreCase(checked)) {
                typeGroup.check(button.getId());
            }
        }
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                refresh();
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        setUserInputAmount(0L);
    }

    private static boolean isDefined(String[] defined, String type) {
        if (defined == null || defined.length == 0) {
            return true;
        }
        for (String name : defined) {
            if (type.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private PayType selectedType() {
        int id = typeGroup.getCheckedRadioButtonId();
        return id > 0 && id <= types.size() ? types.get(id - 1) : null;
    }

    /** 可用于所选方式的优惠券，没有时为null */
    private PayCoupon coupon() {
        PayType type = selectedType();
        return type != null && type.getCouponSwitch() == 1 ? PayFlow.usableCoupon(coupons, amount) : null;
    }

    private void refresh() {
        amountView.setText("金额：" + PayFlow.yuan(amount) + "元");
        PayCoupon coupon = coupon();
        couponBox.setVisibility(coupon == null ? GONE : VISIBLE);
        if (coupon != null) {
            couponBox.setText("使用优惠券抵扣" + PayFlow.yuan(AppInfoUtils.parseLong(coupon.getAmount())) + "元");
        }
        PayType type = selectedType();
        payButton.setText(type == null || TextUtils.isEmpty(type.getActionText()) ? "立即支付" : type.getActionText());
    }

    private void pay() {
        PayType type = selectedType();
        if (type == null) {
            ToastUtil.showToast(activity, "请选择支付方式");
        } else if (amount < type.getMinMoney() || amount > type.getMaxMoney()) {
            ToastUtil.showToast(activity, type.getName() + "单笔支付" + PayFlow.yuan(type.getMinMoney()) + "至"
                    + PayFlow.yuan(type.getMaxMoney()) + "元");
        } else {
            flow.pay(type.getType(), amount, couponBox.isChecked() ? coupon() : null);
        }
    }

    /** 用户在确认界面输入的金额（分），大于0时代替调用方给的金额 */
    public void setUserInputAmount(long inputAmount) {
        if (inputAmount > 0) {
            intent.putExtra("amount", String.valueOf(inputAmount));
        }
        amount = AppInfoUtils.parseLong(intent.getStringExtra("amount"));
        refresh();
    }

    public void onResume() {
        flow.onResume();
    }

    public void onPause() {
        // 收银台没有要在暂停时保存的状态
    }

    /** 返回true时可以退出（由Pay回答取消） */
    public boolean onBackPressed() {
        return flow.onBack();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        flow.onActivityResult(requestCode, resultCode, data);
    }
}
