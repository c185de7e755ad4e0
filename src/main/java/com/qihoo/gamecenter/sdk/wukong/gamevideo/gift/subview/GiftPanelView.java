package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.subview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.GiftIconLoader;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.GiftItem;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.GiftManager;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.GiftPager;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.SendGiftView;

import java.util.List;

/**
 * 全屏播放时的礼物面板：每页8个（两行四个），页横向排列。
 */
public class GiftPanelView extends HorizontalScrollView {

    private final LinearLayout pages;

    public GiftPanelView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.HORIZONTAL);
        addView(pages);
    }

    public void setGiftData(List<GiftItem> gifts, int viewType, SendGiftView owner) {
        pages.removeAllViews();
        GiftPager pager = new GiftPager(gifts);
        List page;
        while ((page = pager.nextPage()) != null) {
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            LinearLayout row = null;
            for (int i = 0; i < page.size(); i++) {
                if (i % 4 == 0) {
                    row = new LinearLayout(getContext());
                    column.addView(row);
                }
                row.addView(createGiftItem(getContext(), (GiftItem) page.get(i), viewType, owner));
            }
            pages.addView(column);
        }
    }

    /** 一个礼物：图标、名称、价格，点击送出。 */
    static View createGiftItem(Context context, final GiftItem item, int viewType, final SendGiftView owner) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(AppInfoUtils.dipToPx(context, 64.0F),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        int size = owner.getGiftIconSize() > 0 ? owner.getGiftIconSize() : AppInfoUtils.dipToPx(context, 40.0F);
        ImageView icon = new ImageView(context);
        icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        icon.setImageDrawable(GiftIconLoader.loadGiftIcon(context, String.valueOf(item.getId()), 4195161));
        layout.addView(icon);
        int color = viewType == 0 ? 0xffffffff : 0xff4a4a4a;
        String[] texts = { item.getName(), item.getLabel() };
        for (String text : texts) {
            TextView tv = new TextView(context);
            tv.setTextColor(color);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(context, 10.0F));
            tv.setText(text);
            layout.addView(tv);
        }
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftManager.sendGift(owner, item);
            }
        });
        return layout;
    }
}
