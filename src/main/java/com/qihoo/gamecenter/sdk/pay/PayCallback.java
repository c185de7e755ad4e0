package com.qihoo.gamecenter.sdk.pay;

/**
 * 支付结果：状态与监听者。INSTANCE保存当前这笔支付的监听者，登录失效等中止支付时clear。
 */
public enum PayCallback {
    INSTANCE;

    public enum PayStatus {
        SUCCESS, FAILURE, ORDER_FAILURE, LOCERROR, TOKEN_INVALID, QT_INVALID, ONGOING
    }

    public interface Listener {
        void onResult(PayStatus status, String orderId, String msg);

        void onPrepared(boolean prepared, String msg);
    }

    private Listener listener;

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized Listener getListener() {
        return listener;
    }

    public synchronized void clear() {
        listener = null;
    }
}
