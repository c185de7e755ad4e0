/*
 * A RelativeLayout that shows a gift picker together with the user's balance. It stacks three
 * children: the content layout, a loading overlay and a reload overlay; showLoading, showContent
 * and showError choose which is visible. initView must run first to build the children, either for
 * type 0 (balance bar above a GiftPanelView) or type 1 (balance bar between two dividers, above a
 * GiftScrollView). loadGifts then shows loading, stores the room and user ids, registers with
 * GiftDataManager, which later calls showGifts or showReload, and asks GiftChargeState for the
 * balance. peachNum and coinNum hold the local balance; setBalance replaces them and the deduct
 * methods lower them.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.LoadingView;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.ReloadView;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.subview.GiftPanelView;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.subview.GiftScrollView;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.subview.MoneyAndRechangeView;

import java.util.List;

public class SendGiftView extends RelativeLayout
{
    /**
     * Stays null until initView runs. refreshBalance and both deduct methods do nothing while it
     * is null.
     */
    private MoneyAndRechangeView moneyView;
    private LinearLayout contentLayout;
    private GiftPanelView giftPanel;
    private GiftScrollView giftScroll;
    /**
     * Set to this in initView and passed to the panel or scroll view with the gift data.
     */
    private SendGiftView owner;
    private int peachNum = 0;
    private int coinNum = 0;
    /**
     * Chosen in initView. 0 builds the panel layout and white loading text; 1 builds the scroll
     * layout. It is also reused by the reload callback.
     */
    private int viewType = 0;
    private String roomId = "";
    private String userId = "";

    private int giftIconSize = 0;

    /**
     * Both constructors initialise GiftChargeState and GiftDataManager, so the manager's worker
     * thread exists before loadGifts registers this view.
     */
    public SendGiftView(Context context)
    {
        super(context);

        GiftChargeState.init(context);
        GiftDataManager.init(context);
    }

    public SendGiftView(Context context, AttributeSet attributeset) {
        super(context, attributeset);

        GiftChargeState.init(context);
        GiftDataManager.init(context);
    }

    static Handler emptyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Adding the view also schedules a debounced gift list fetch, whose result comes back through
     * showGifts or showReload.
     */
    private void registerView(Context context)
    {
        GiftDataManager.addView(this);
    }

    /**
     * Takes coins first but passes peach first to GiftChargeState.updateBalance. It does nothing
     * until initView has created the balance bar.
     */
    private void refreshBalance(int coinNum, int peachNum)
    {
        if (moneyView != null) {
            GiftChargeState.updateBalance(this, peachNum, coinNum);
        }
    }

    private void loadGiftData(Context context) {
        GiftChargeState.requestBalance(this);
    }

    /**
     * Builds a full-size overlay, or returns null without a context. Text colour -1 is opaque
     * white and is applied only for type 0, so initView must set viewType before calling this.
     */
    protected View createLoadingView()
    {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                -1, -1);
        loadingView = new LoadingView(context);
        loadingView.setLayoutParams(layoutparams);
        if (viewType == 0) {
            loadingView.setTextColor(-1);
        }
        return loadingView;
    }

    /**
     * Replaces both counts, then forwards them to the balance bar if it exists.
     */
    public void setBalance(int peach, int coins)
    {
        coinNum = coins;
        peachNum = peach;
        Log.e("aaa", "mCoinNum3===" + String.valueOf(coinNum));
        if (moneyView != null)
            moneyView.setBalance(peach, coins);
    }

    public void initView(int viewtype, Context context)
    {
        owner = this;

        contentLayout = new LinearLayout(context);
        Object obj = new RelativeLayout.LayoutParams(-1, -1);
        contentLayout.setLayoutParams(((android.view.ViewGroup.LayoutParams)(obj)));
        // 1 is LinearLayout.VERTICAL, so the children stack top to bottom.
        contentLayout.setOrientation(1);
        viewType = viewtype;
        if (viewtype == 0)
        {
            // 竖屏时
            moneyView = new MoneyAndRechangeView(context, 0, this);
            obj = new LinearLayout.LayoutParams(-1, AppInfoUtils.dip2px(context, 35F));
            moneyView.setLayoutParams(((android.view.ViewGroup.LayoutParams)(obj)));
            contentLayout.addView(moneyView);
            ImageView imageview1 = new ImageView(context);
            obj = new LinearLayout.LayoutParams(-1, AppInfoUtils.dip2px(context, 1.0F));
            imageview1.setLayoutParams(((android.view.ViewGroup.LayoutParams)(obj)));
            // White with alpha 0x4C, used for a thin divider line.
            imageview1.setBackgroundColor(0x4CFFFFFF);
            contentLayout.addView(imageview1);
            giftPanel = new GiftPanelView(context);
            contentLayout.addView(giftPanel);
        }
        else if (viewtype == 1) {
            // 横屏时
            obj = new LinearLayout.LayoutParams(-1, AppInfoUtils.dip2px(getContext(), 1.0F));
            ImageView imageview = new ImageView(context);
            imageview.setLayoutParams(((android.view.ViewGroup.LayoutParams)(obj)));
            imageview.setBackgroundColor(-0x111112);
            contentLayout.addView(imageview);
            moneyView = new MoneyAndRechangeView(context, 1, this);
            LinearLayout.LayoutParams layoutparams1 = new LinearLayout.LayoutParams(-1, AppInfoUtils.dip2px(context, 35F));
            moneyView.setLayoutParams(layoutparams1);
            contentLayout.addView(moneyView);
            ImageView imageview2 = new ImageView(context);
            imageview2.setLayoutParams(((android.view.ViewGroup.LayoutParams)(obj)));
            imageview2.setBackgroundColor(-0x111112);
            contentLayout.addView(imageview2);
            giftScroll = new GiftScrollView(context);
            contentLayout.addView(giftScroll);
        }
        // Added in this order, so the loading and reload overlays draw above the content.
        addView(contentLayout);
        addView(createLoadingView());
        addView(createReloadView());
    }

    /**
     * showLoading runs first, so the overlay stays up until GiftDataManager delivers. The ids are
     * stored before registering, so the reload callback can reuse them.
     */
    public void loadGifts(Context context, int viewtype, String roomId, String userId)
    {
        showLoading();
        this.roomId = roomId;
        this.userId = userId;
        registerView(context);
        loadGiftData(context);
    }


    /**
     * 扣除相应的游戏币。
     * @param giftItem
     */
    public void deductCoins(GiftItem giftItem) {
        Log.e("aaa", "mCoinNum1===" + String.valueOf(coinNum));
        if (moneyView != null && giftItem != null) {
            this.coinNum -= giftItem.getNum();
            Log.e("aaa", "mCoinNum2===" + String.valueOf(coinNum));
            refreshBalance(this.coinNum, this.peachNum);
        }
    }

    /**
     * showContent first resets both overlays. Then the reload overlay is shown with the message
     * and the content is hidden (8 is GONE).
     */
    protected void showError(String message) {
        showContent();
        if (reloadView != null) {
            reloadView.setVisibility(VISIBLE);
            reloadView.showMessage(message);
        }
        if (contentLayout != null) {
            contentLayout.setVisibility(8);
        }
    }

    /**
     * Called on the main thread by GiftDataManager. Only the child built for this viewType is
     * non-null, so only that child receives the list.
     */
    public void showGifts(List giftlist) {
        showContent();
        if (giftPanel != null) {
            giftPanel.setGiftData(giftlist, viewType, owner);
        }
        if (giftScroll != null) {
            giftScroll.setGiftData(giftlist, viewType, owner);
        }
    }

    /**
     * The reload callback calls loadGifts again with the stored type and ids. The re-registration
     * adds no duplicate, because addView checks contains, and it schedules a new fetch.
     */
    protected View createReloadView()
    {
        final Context context = getContext();
        if (context == null) {
            return null;
        }
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                -1, -1);
        reloadView = new ReloadView(context, new ReloadView.ReloadListener() {
            @Override
            public void onReload() {
                loadGifts(context, viewType, roomId, userId);
            }
        });
        reloadView.setLayoutParams(layoutparams);
        return reloadView;
    }

    /**
     * The price must be integer text: peachNum 50 with price "20" leaves 30, while an empty or
     * non-numeric price makes Integer.valueOf throw NumberFormatException.
     */
    public void deductPeach(GiftItem giftitem)
    {
        if (moneyView != null && giftitem != null)
        {
            peachNum -= Integer.valueOf(giftitem.getPrice()).intValue();
            refreshBalance(coinNum, peachNum);
        }
    }

    /**
     * Starts from showContent, then shows the loading overlay and hides the content.
     */
    protected void showLoading() {
        showContent();
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
            loadingView.show();
        }
        if (contentLayout != null) {
            contentLayout.setVisibility(8);
        }
    }

    /**
     * Base state: both overlays hidden and reset, content visible (0 is VISIBLE, 8 is GONE).
     */
    protected void showContent() {
        if (loadingView != null) {
            loadingView.hide();
            loadingView.setVisibility(8);
        }
        if (reloadView != null) {
            reloadView.reset();
            reloadView.setVisibility(8);
        }
        if (contentLayout != null) {
            contentLayout.setVisibility(0);
        }
    }

    /**
     * Shows the reload overlay with an empty message.
     */
    public void showReload()
    {
        showError("");
    }

    /**
     * Created by createLoadingView during initView; the show methods skip these overlays while
     * they are null.
     */
    private LoadingView loadingView = null;
    private ReloadView reloadView = null;

    public int getPeachNum()
    {
        return peachNum;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUserId() {
        return userId;
    }

    public int getGiftIconSize() {
        return giftIconSize;
    }

    public void refreshMoneyView() {
        if (moneyView != null) {
            moneyView.refresh();
        }
    }

    public void setGiftIconSize(int giftIconSize) {
        this.giftIconSize = giftIconSize;
    }
}
