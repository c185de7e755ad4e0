package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayCallback;
import com.qihoo.gamecenter.sdk.pay.PayCoupon;
import com.qihoo.gamecenter.sdk.pay.alipay.AlipayPayer;
import com.qihoo.gamecenter.sdk.pay.alipay.WeixinPay;
import com.qihoo.gamecenter.sdk.pay.coinpay.CoinPayment;
import com.qihoo.gamecenter.sdk.pay.component.PayComponentManager;
import com.qihoo.gamecenter.sdk.pay.paytype.PayLogger;
import com.qihoo.gamecenter.sdk.pay.paytype.QiHooPayHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 收银台与确认界面共用的支付过程：按bank_code下单并调起支付宝、微信或360币，把PayStatus回答给调用方
 * （QiHooPayHelper.getResultMessage，有订单号时放在content.order_id）并关闭界面。支付宝以外的"进行中"
 * 等外部界面的结果：360币（请求码2）、汇付宝（262144）、微信网页支付回来时的onResume。
 */
class PayFlow implements PayCallback.Listener {

    static final int REQUEST_QCOIN = 2;
    static final int REQUEST_HEEPAY = 262144;

    private final Activity activity;
    private final Intent intent;
    private String bankCode;
    private String orderId;
    private boolean waiting;

    PayFlow(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    /** 金额（分）以元显示 */
    static String yuan(long fen) {
        return fen % 100 == 0 ? String.valueOf(fen / 100) : String.format("%.2f", fen / 100.0);
    }

    /** 第一张优惠券在金额达到其最低使用金额时可用，否则为null */
    static PayCoupon usableCoupon(List coupons, long amount) {
        PayCoupon coupon = coupons == null || coupons.isEmpty() ? null : (PayCoupon) coupons.get(0);
        return coupon != null && AppInfoUtils.parseLong(coupon.getMinAmount()) <= amount ? coupon : null;
    }

    void pay(String bankCode, long amount, PayCoupon coupon) {
        this.bankCode = bankCode;
        intent.putExtra("bank_code", bankCode);
        intent.putExtra("amount", String.valueOf(amount));
        intent.putExtra("coupon_id", coupon == null ? null : coupon.getId());
        intent.putExtra("coupon_amount", coupon == null ? null : coupon.getAmount());
        PayLogger.debug("PayFlow", "pay ", bankCode, " ", amount);
        if ("zfb".equals(bankCode) || "MOBILE_WEIXIN".equals(bankCode) || "360bi".equals(bankCode)) {
            PayCallback.INSTANCE.setListener(this);
            PayComponentManager.INSTANCE.showLoading(activity, "正在提交订单,请稍候...");
        }
        if ("zfb".equals(bankCode)) {
            new AlipayPayer().pay2(activity, QiHooPayHelper.buildPayUrl(activity, intent, false), this);
        } else if ("MOBILE_WEIXIN".equals(bankCode)) {
            new WeixinPay().requestPay(activity, QiHooPayHelper.buildPayUrl(activity, intent, false), this);
        } else if ("360bi".equals(bankCode)) {
            new CoinPayment(activity, intent, this).pay();
        } else {
            ToastUtil.showToast(activity, "暂不支持该支付方式，请选择其他支付方式");
        }
    }

    @Override
    public void onPrepared(boolean prepared, String msg) {
    }

    @Override
    public void onResult(PayCallback.PayStatus status, String orderId, String msg) {
        if (PayCallback.INSTANCE.getListener() != this) {
            return; // 支付已中止（登录失效）
        }
        PayComponentManager.INSTANCE.hideLoading();
        switch (status) {
        case SUCCESS:
            answer(0, orderId);
            break;
        case ONGOING:
            this.orderId = orderId;
            if ("zfb".equals(bankCode)) {
                answer(-2, orderId);
            } else {
                waiting = true;
            }
            break;
        case TOKEN_INVALID:
        case QT_INVALID:
            ToastUtil.showToast(activity, "登录已失效,请重新登录");
            answer(4010201, orderId);
            break;
        default:
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showToast(activity, msg);
            }
            answer(1, orderId);
        }
    }

    /** 360币与汇付宝界面的结果；不是它们的请求码时返回false */
    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_QCOIN && waiting) {
            String paid = data == null ? null : data.getStringExtra("order_id");
            answer(resultCode == Activity.RESULT_OK ? 0 : -1, TextUtils.isEmpty(paid) ? orderId : paid);
        } else if (requestCode == REQUEST_HEEPAY && waiting) {
            // 汇付宝不回传可校验的结果，支付结果以服务器通知为准
            answer(resultCode == Activity.RESULT_OK ? -2 : -1, orderId);
        } else {
            return false;
        }
        return true;
    }

    /** 从微信网页支付回来：结果以服务器通知为准 */
    void onResume() {
        if (waiting && PrefsHelper.getBoolean(activity, "weixin_wap_pay")) {
            PrefsHelper.putBoolean(activity, "weixin_wap_pay", false);
            answer(-2, orderId);
        }
    }

    /** 返回键：等外部支付结果时回答"进行中"并关闭，返回false；否则返回true（由界面回答取消） */
    boolean onBack() {
        if (waiting) {
            answer(-2, orderId);
            return false;
        }
        return true;
    }

    void answer(int code, String orderId) {
        PayCallback.INSTANCE.clear();
        waiting = false;
        String result = QiHooPayHelper.getResultMessage(code);
        if (!TextUtils.isEmpty(orderId)) {
            try {
                result = new JSONObject(result).put("content", new JSONObject().put("order_id", orderId)).toString();
            } catch (Exception e) {
                PayLogger.error("PayFlow", e.toString());
            }
        }
        ((ActivityControlHost) activity).execCallback(result);
        activity.finish();
    }
}
