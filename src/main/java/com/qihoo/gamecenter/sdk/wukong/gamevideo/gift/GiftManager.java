package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.util.WukongUtils;

/**
 * 送礼：有油桃价格的礼物用油桃送，否则用金币（数量num）送；在子线程请求，成功后扣减面板上的余额。
 */
public class GiftManager {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static int generation = 0;

    public static void sendGift(final SendGiftView owner, final GiftItem item) {
        final Context context = owner.getContext();
        if (item == null || !WukongUtils.showNetworkErrorToast(context)) {
            return;
        }
        final boolean withPeach = !TextUtils.isEmpty(item.getPrice());
        int cost = withPeach ? Integer.parseInt(item.getPrice()) : item.getNum();
        if ((withPeach ? owner.getPeachNum() : owner.getCoinNum()) < cost) {
            ToastUtil.showToast(context, withPeach ? "油桃不足" : "金币不足，请先充值");
            return;
        }
        final int gen = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                GiftSendResult result = null;
                try {
                    String giftId = String.valueOf(item.getId());
                    result = withPeach
                            ? GiftRequest.sendGiftWithPeach(context, item.getType(), giftId, owner.getRoomId())
                            : GiftRequest.sendGiftWithCoins(context, String.valueOf(item.getNum()), giftId, owner.getRoomId());
                } catch (Throwable e) {
                    WukongLog.error("GiftManager", "send gift error: ", e);
                }
                final boolean ok = result != null && result.getErrorCode() == 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation) {
                            return;
                        }
                        if (!ok) {
                            ToastUtil.showToast(context, "赠送失败，请稍后再试~");
                        } else {
                            ToastUtil.showToast(context, "赠送成功");
                            if (withPeach) {
                                owner.deductPeach(item);
                            } else {
                                owner.deductCoins(item);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /** 离开直播间：之后到达的送礼结果不再处理。 */
    public static void release() {
        generation++;
    }
}
