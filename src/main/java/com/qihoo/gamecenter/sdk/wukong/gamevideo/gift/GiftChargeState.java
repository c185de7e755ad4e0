package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 送礼面板的余额：向服务器取油桃与金币余额并显示在每个面板上；充值走功能码2089，
 * 从充值页回来（returnedFromCharge）后重新取余额。
 */
public class GiftChargeState {

    public static boolean returnedFromCharge = false;

    private static Context appContext;
    private static final List<SendGiftView> views = new ArrayList<SendGiftView>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static int generation = 0;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void requestBalance(SendGiftView view) {
        if (!views.contains(view)) {
            views.add(view);
        }
        updateBalance(view);
    }

    /** 重新取余额，view为null时更新所有面板。 */
    public static void updateBalance(final SendGiftView view) {
        final Context context = appContext;
        final int gen = generation;
        if (context == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                PeachBalance balance = null;
                try {
                    balance = GiftRequest.fetchPeachBalance(context);
                } catch (Throwable e) {
                    WukongLog.error("GiftChargeState", "fetch balance error: ", e);
                }
                final PeachBalance result = balance;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null || gen != generation) {
                            return;
                        }
                        if (view != null) {
                            view.setBalance(result.getPeach(), result.getCoins());
                        } else {
                            updateBalance(null, result.getPeach(), result.getCoins());
                        }
                    }
                });
            }
        }).start();
    }

    /** 余额变动后显示在所有面板上（同一账号）；view为送礼的面板。 */
    public static void updateBalance(SendGiftView view, int peach, int coins) {
        // a balance read before this one is out of date
        generation++;
        for (SendGiftView v : views) {
            v.setBalance(peach, coins);
        }
        if (view != null && !views.contains(view)) {
            view.setBalance(peach, coins);
        }
    }

    /** 打开充值页（2089），回来后刷新余额。 */
    public static void recharge(Context context) {
        Intent intent = new Intent();
        intent.putExtra("function_code", 2089);
        intent.putExtra("screen_orientation",
                context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        returnedFromCharge = true;
        Matrix.invokeActivity(context, intent, null);
    }

    public static void reset() {
        views.clear();
        generation++;
        returnedFromCharge = false;
    }
}
