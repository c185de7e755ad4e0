package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.pay.component.PayComponentManager;
import com.qihoo.gamecenter.sdk.pay.modules.Pay;
import com.qihoo.gamecenter.sdk.pay.paytype.PayLogger;

/**
 * 支付模块的分发器：SocialDispatcher把带0x400位的功能码交给它。1032（QiHooPayHelper.startPay也发它）打开支付界面；
 * 1028（QiHooPayHelper.openCheckedMenu）也打开支付界面，收银台预选checked_menu里的支付方式。
 */
public class DispatcherPay implements Dispatcher {

    public static final int FUNC_PAY = 1032;
    public static final int FUNC_CHECKED_MENU = 1028;

    @Override
    public void execute2(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
        if (callback != null) {
            callback.onFinished(JsonUtils.buildResult(-1, "unknown function code: " + functionCode, null));
        }
    }

    @Override
    public void startOutSDK(ActivityHost host, int functionCode, Intent intent) {
        PayLogger.debug("DispatcherPay", "startOutSDK ", functionCode);
        if (functionCode == FUNC_PAY || functionCode == FUNC_CHECKED_MENU) {
            new Pay().run(host, intent);
        } else {
            ((Activity) host).finish();
        }
    }

    /** 支付结束（登录失效退出）：丢掉等待中的支付结果，关掉加载框。 */
    public static void release() {
        PayCallback.INSTANCE.clear();
        PayComponentManager.INSTANCE.release();
    }
}
