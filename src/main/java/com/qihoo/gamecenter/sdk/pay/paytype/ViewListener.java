package com.qihoo.gamecenter.sdk.pay.paytype;

import android.view.View;

/**
 * 支付界面的事件（如65286：进入支付中心，参数为用户输入的金额）。
 */
public interface ViewListener {
    void onEvent(int action, View view, Object[] args);
}
