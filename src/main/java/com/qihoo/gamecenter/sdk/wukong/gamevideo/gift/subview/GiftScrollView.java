package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.subview;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.GiftItem;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.SendGiftView;

import java.util.List;

/**
 * 默认模式下的礼物条：一行横向滚动。
 */
public class GiftScrollView extends HorizontalScrollView {

    private final LinearLayout row;

    public GiftScrollView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setGiftData(List<GiftItem> gifts, int viewType, SendGiftView owner) {
        row.removeAllViews();
        if (gifts != null) {
            for (GiftItem item : gifts) {
                row.addView(GiftPanelView.createGiftItem(getContext(), item, viewType, owner));
            }
        }
    }
}
