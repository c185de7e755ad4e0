package com.zentero.qcoinpay.callback;

import com.zentero.qcoinpay.json.models.PayOrder;

/**
 * 支付面板的回调：用户确认用360币支付这笔订单。
 */
public interface PayCallback {

	void onPayConfirm(PayOrder order);
}
