package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 支付界面共用的加载框：同一时间只有一个；release在离开支付界面或转到外部支付时关掉它。
 */
public enum PayComponentManager {
    INSTANCE;

    public interface Listener {
        void onReady(boolean isReady);
    }

    private ProgressDialog loading;

    public void showLoading(Activity activity, String message) {
        hideLoading();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        loading = new ProgressDialog(activity);
        loading.setMessage(message);
        loading.setCancelable(false);
        loading.show();
    }

    public void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        loading = null;
    }

    /** 关掉加载框后通知listener */
    public void dismissLoading(Listener listener) {
        hideLoading();
        if (listener != null) {
            listener.onReady(true);
        }
    }

    public void release() {
        hideLoading();
    }
}
