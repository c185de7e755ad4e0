/*
 * Builds the overlay drawn over a full-screen video room: a title bar at the top, a bottom bar
 * with a chat prompt, a danmu on/off toggle and a gift button, a lazily built gift panel, and an
 * optional danmu layer. The constructor stores the listeners and ids and then calls initViews, so
 * the room and user ids must be set before any child is created. The danMuOpen flag is shared by
 * the toggle icon and the danmu layer, and updateDanMuToggle keeps the two in step. The gift panel
 * is created on the first tap of the gift button, sized to the screen, and starts hidden.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stat.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.SendGiftView;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.wukong.util.DrawableFactory;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.util.WukongUtils;

public class FullScreenTopBottomView
  extends FrameLayout
{
  /**
   * Optional; when set, it is told whether the gift panel is visible after each tap on the gift
   * button.
   */
  private ChatActionListener chatListener;
  private View chatInputView = null;
  private FrameLayout giftContainer;
  private SendGiftView giftView;
  /**
   * Starts true, so the first updateDanMuToggle shows the open icon and opens the danmu layer.
   */
  private boolean danMuOpen = true;
  private FrameLayout bottomBar;
  /**
   * Non-null only between showDanMu and removeDanMu; both use it to create or tear down the layer
   * at most once.
   */
  private DanMuView danMuView = null;
  
  /**
   * Quietly skips a null child, which lets the create methods return null when there is no
   * context.
   */
  protected void addChildIfNotNull(ViewGroup parent, View child)
  {
    if ((parent != null) && (child != null)) {
      parent.addView(child);
    }
  }
  
  protected void initViews()
  {
    // FrameLayout stacks children in the order they are added, so the gift container sits above
    // the top bar and below the bottom bar.
    addChildIfNotNull(this, createTopBar());
    addChildIfNotNull(this, createGiftContainer());
    addChildIfNotNull(this, createBottomBar());
    setClickableViews();
  }
  
  protected View createBottomBar()
  {
    Context context = getContext();
    if (context == null) {
      return null;
    }
    // One variable is reused for three kinds of layout params, so each use casts it to the type
    // assigned just before.
    Object params = new FrameLayout.LayoutParams(-1, -2);
    ((LayoutParams)params).gravity = 80;
    this.bottomBar = new FrameLayout(context);
    this.bottomBar.setBackgroundColor(-872415232);
    this.bottomBar.setLayoutParams((ViewGroup.LayoutParams)params);
    int hPadding = AppInfoUtils.dipToPx(context, 12.0F);
    int vPadding = AppInfoUtils.dipToPx(context, 10.0F);
    this.bottomBar.setPadding(hPadding, vPadding, hPadding, vPadding);
    params = new FrameLayout.LayoutParams(-1, -2);
    ((FrameLayout.LayoutParams)params).rightMargin = AppInfoUtils.dipToPx(context, 89.0F);
    LinearLayout chatInput = new LinearLayout(context);
    chatInput.setOrientation(0);
    chatInput.setGravity(16);
    chatInput.setLayoutParams((ViewGroup.LayoutParams)params);
    ResourceLoader.getInstance(context).setBackgroundResource(chatInput, 12583763);
    this.bottomBar.addView(chatInput);
    params = new LinearLayout.LayoutParams(0, -2);
    ((LinearLayout.LayoutParams)params).weight = 1.0F;
    ((LinearLayout.LayoutParams)params).topMargin = AppInfoUtils.dipToPx(context, 8.0F);
    ((LinearLayout.LayoutParams)params).leftMargin = AppInfoUtils.dipToPx(context, 8.0F);
    ((LinearLayout.LayoutParams)params).bottomMargin = AppInfoUtils.dipToPx(context, 8.0F);
    TextView chatText = new TextView(context);
    chatText.setLayoutParams((ViewGroup.LayoutParams)params);
    chatText.setTextColor(-4934476);
    chatText.setText("快来发弹幕吐槽～");
    chatText.setTextSize(1, AppInfoUtils.scaleTextSize(context, 13.0F));
    chatInput.addView(chatText);
    chatInput.setOnClickListener(new OnClickListener()
    {
      public void onClick(View v)
      {
        // The dialog gets the room id captured at construction; the send result is only logged.
        InputDialog dialog = new InputDialog(context, FullScreenTopBottomView.this.roomId, true);
        dialog.setSendListener(new InputDialog.SendResultListener()
        {
          public void onSendResult(int errorCode, String errorMessage)
          {
            WukongLog.info("FullScreenTopBottomView", "errorCode=" + errorCode + ", text=" + errorMessage);
          }
        });
        dialog.show();
        ErrorReporter.reportEvent(context, "360sdk_wukong_chat_input_fullscreen_play");
      }
    });
    params = new FrameLayout.LayoutParams(AppInfoUtils.dipToPx(context, 24.0F), AppInfoUtils.dipToPx(context, 24.0F));
    ((LayoutParams)params).gravity = 21;
    ((LayoutParams)params).rightMargin = AppInfoUtils.dipToPx(context, 39.0F);
    this.danMuToggle = new ImageView(context);
    this.danMuToggle.setLayoutParams((ViewGroup.LayoutParams)params);
    this.danMuToggle.setScaleType(ImageView.ScaleType.FIT_XY);
    this.danMuToggle.setOnClickListener(new OnClickListener()
    {
      public void onClick(View danmu)
      {
        // Flips the shared flag first, so updateDanMuToggle reads the new state for both the icon
        // and the danmu layer.
        FullScreenTopBottomView.this.danMuOpen = (!FullScreenTopBottomView.this.danMuOpen);
        FullScreenTopBottomView.this.updateDanMuToggle();
        if (!FullScreenTopBottomView.this.danMuOpen) {
          ErrorReporter.reportEvent(context, "360sdk_wukong_close_danmu_fullscreen_play");
        } else {
          ErrorReporter.reportEvent(context, "360sdk_wukong_open_danmu_fullscreen_play");
        }
      }
    });
    this.bottomBar.addView(this.danMuToggle);
    ImageView giftImg = new ImageView(context);
    params = new FrameLayout.LayoutParams(AppInfoUtils.dipToPx(context, 23.0F), AppInfoUtils.dipToPx(context, 27.0F));// 23dp/27dp
    ((LayoutParams)params).gravity = 21;
    giftImg.setLayoutParams((ViewGroup.LayoutParams)params);
    StateListDrawable selector = new StateListDrawable();
    Drawable normal = com.qihoo.gamecenter.sdk.common.res.ResourceLoader.loadDrawable(context, "360sdk_res/res_468_8.dat", 4195161);
    Drawable pressed = com.qihoo.gamecenter.sdk.common.res.ResourceLoader.loadDrawable(context, "360sdk_res/res_468_8.dat", 4195162);
    Drawable focused = com.qihoo.gamecenter.sdk.common.res.ResourceLoader.loadDrawable(context, "360sdk_res/res_468_8.dat", 4195162);
    // A StateListDrawable uses the first entry that matches, so the two-state combinations come
    // before the single states and the empty set comes last as the fallback.
    selector.addState(new int[] { 16842910, 16842908 }, focused);
    selector.addState(new int[] { 16842919, 16842910 }, pressed);
    selector.addState(new int[] { 16842908 }, focused);
    selector.addState(new int[] { 16842919 }, pressed);
    selector.addState(new int[] { 16842910 }, normal);
    selector.addState(new int[0], normal);

    giftImg.setImageDrawable(selector);
    this.bottomBar.addView(giftImg);
    giftImg.setOnClickListener(new OnClickListener()
    {
      public void onClick(View v)
      {
        // Builds the panel before the network check, so a first tap with no network still creates
        // it, hidden.
        FullScreenTopBottomView.this.ensureGiftView();
        // When this returns false, nothing is toggled and the listener is not called.
        if (!WukongUtils.showNetworkErrorToast(context)) {
          return;
        }
        if (FullScreenTopBottomView.this.giftView != null)
        {
          if (FullScreenTopBottomView.this.giftView.getVisibility() == 8)
          {
            ErrorReporter.reportEvent(FullScreenTopBottomView.this.getContext(), "360sdk_wukong_full_screen_gift_btn_click");

            FullScreenTopBottomView.this.giftView.setVisibility(0);
            // Opening the gift panel also shows the top and bottom bars, even if
            // setPanelVisible(false) had hidden them.
            FullScreenTopBottomView.this.setPanelVisibility(0);
          }
          else
          {
            FullScreenTopBottomView.this.giftView.setVisibility(8);
          }
          if (FullScreenTopBottomView.this.chatListener != null) {
            // Reports the visibility after the toggle: true when the panel has just been opened.
            FullScreenTopBottomView.this.chatListener.onPanelToggled(FullScreenTopBottomView.this.giftView.getVisibility() == 0);
          }
        }
      }
    });
    return this.bottomBar;
  }
  
  private FrameLayout createGiftContainer()
  {
    this.giftContainer = new FrameLayout(getContext());

    FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(-2,-2);
    // Anchors the wrap-content container to the bottom-right, so the gift panel's margins place it
    // above the bottom bar.
    layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
    this.giftContainer.setLayoutParams(layoutParams);
    
    return this.giftContainer;
  }
  
  @SuppressWarnings("deprecation")
  private void ensureGiftView()
  {
    // Runs at most once: it returns early if the container is missing or the panel already exists.
    if ((this.giftContainer == null) || (this.giftView != null)) {
      return;
    }
    // Fallback size, kept if the screen measuring below throws.
    int gifWidth = AppInfoUtils.dipToPx(getContext(), 267.0F);// 267dp
    int gifHeight = AppInfoUtils.dipToPx(getContext(), 219.0F);// 219dp
    try
    {
      DisplayMetrics dm = new DisplayMetrics();
      // If the context is not an Activity, the cast throws, the exception is swallowed and the
      // 267x219dp fallback stays.
      Activity activity = (Activity)this.getContext();
      activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
      int statusHeight = 0;
      // The status bar height is taken off the usable height only when the window is not full
      // screen.
      if (!WukongUtils.isFullScreen(activity)) {
        statusHeight = WukongUtils.getStatusBarHeight(activity);
      }
      //获取屏幕的宽和高
      int mWinWidth = dm.widthPixels;
      int mWinHeight = dm.heightPixels;
      int width = mWinWidth - AppInfoUtils.dipToPx(this.getContext(), 40);
      // Width is the smaller of 267dp and the screen width minus 40dp; at density 2 a 720px screen
      // gives min(534, 640) = 534px, and a 480px screen gives 400px.
      gifWidth = width > AppInfoUtils.dipToPx(this.getContext(), 267.0F)
              ? AppInfoUtils.dipToPx(this.getContext(), 267.0F)
              : mWinWidth - AppInfoUtils.dipToPx(this.getContext(), 40);
      // Height is the smaller of 219dp and the screen height minus the status bar minus 134dp.
      int height = mWinHeight - statusHeight - AppInfoUtils.dipToPx(this.getContext(), 134);
      gifHeight = height > AppInfoUtils.dipToPx(this.getContext(), 219.0F)
              ? AppInfoUtils.dipToPx(this.getContext(), 219.0F)
              : mWinHeight - statusHeight - AppInfoUtils.dipToPx(this.getContext(), 134);
    }
    catch (Exception e) {}
      this.giftView = new SendGiftView(getContext());

    LayoutParams lay = new FrameLayout.LayoutParams(gifWidth,
            gifHeight);
    // The 62dp bottom margin lifts the panel above the bottom bar inside the bottom-right
    // container.
    lay.bottomMargin = AppInfoUtils.dipToPx(getContext(), 62.0F);// 62dp
    lay.rightMargin = AppInfoUtils.dipToPx(getContext(), 9.0F);// 9dp
    lay.topMargin = AppInfoUtils.dipToPx(getContext(), 9.0F);// 9dp
    lay.leftMargin = AppInfoUtils.dipToPx(getContext(), 9.0F);// 9dp
    this.giftView.setLayoutParams(lay);
    
    int radius = AppInfoUtils.dipToPx(getContext(), 2.0F);
    Drawable giftBg = DrawableFactory.createGradientDrawable(getContext(),
          -872415232, radius, radius, radius, radius);
    
    this.giftView.setBackgroundDrawable(giftBg);
    // 计算内部按钮尺寸，最大54
    int giftIconSize = (gifHeight - AppInfoUtils.dipToPx(this.getContext(), 130.0F)) / 2 > AppInfoUtils.dipToPx(
            this.getContext(), 54.0F) ? AppInfoUtils.dipToPx(this.getContext(), 54.0F) : (gifHeight - AppInfoUtils.dipToPx(
            this.getContext(), 130.0F)) / 2;
    this.giftView.setGiftIconSize(giftIconSize);

    this.giftView.initView(0, getContext());
    // Gifts are loaded with the room and user ids given to the constructor.
    this.giftView.loadGifts(getContext(), 0, this.roomId, this.userId);
    
    // The panel starts hidden; the gift button's click handler shows it.
    this.giftView.setVisibility(View.GONE);
    this.giftContainer.addView(this.giftView);
  }

  public void release()
  {
    // The danmu layer is torn down, so a later show() builds a new one.
    removeDanMu();
    setVisibility(View.GONE);
  }

  public FullScreenTopBottomView(Context context)
  {
    // Passes no click or chat listener, empty room and user ids and no chat callback.
    this(context, null, "", "", null);
  }

  protected void setClickableViews()
  {
    // Each view is checked for null because the create methods return null without a context.
    if (this.topBar != null) {
      this.topBar.setClickable(true);
    }
    if (this.giftView != null) {
      this.giftView.setClickable(true);
    }
    if (this.bottomBar != null) {
      this.bottomBar.setClickable(true);
    }
  }
  
  protected View createDanMuView()
  {
    Context context = getContext();
    if (context == null) {
      return null;
    }
    DanMuView ret = new DanMuView(context);
    // Fills the overlay except for 50dp at the top and bottom, so messages stay clear of most of
    // the bars.
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
    lp.topMargin = AppInfoUtils.dipToPx(context, 50.0F);
    lp.bottomMargin = AppInfoUtils.dipToPx(context, 50.0F);
    ret.setLayoutParams(lp);
    
    this.danMuView = ret;
    
    return ret;
  }
  
  protected View createTopBar()
  {
    Context context = getContext();
    if (context == null) {
      return null;
    }
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, AppInfoUtils.dipToPx(context, 42.0F));
    lp.gravity = 48;
    LinearLayout ret = new LinearLayout(context);
    ret.setOrientation(0);
    ret.setLayoutParams(lp);
    ret.setBackgroundColor(-872415232);
    ret.setGravity(16);
    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-2, -1);
    FrameLayout chatInput = new FrameLayout(context);
    chatInput.setLayoutParams(iconParams);
    ret.addView(chatInput);
    // The listener passed to the constructor handles this tap; isChatInputView lets it tell which
    // view was tapped.
    chatInput.setOnClickListener(this.clickListener);
    this.chatInputView = chatInput;
    FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(AppInfoUtils.dipToPx(context, 11.0F), AppInfoUtils.dipToPx(context, 20.0F));
    iconLp.leftMargin = AppInfoUtils.dipToPx(context, 11.0F);
    iconLp.rightMargin = AppInfoUtils.dipToPx(context, 11.0F);
    iconLp.gravity = 16;
    ImageView icon = new ImageView(context);
    icon.setLayoutParams(iconLp);
    icon.setScaleType(ImageView.ScaleType.FIT_XY);
    ResourceLoader.getInstance(context).setImageStateResources(icon, 4195213, 4195215, 4195213);
    
    chatInput.addView(icon);
    LinearLayout.LayoutParams textItem = new LinearLayout.LayoutParams(0, -2);
    textItem.leftMargin = AppInfoUtils.dipToPx(context, 18.0F);
    // Weight 1 with zero width lets the title take all the width the icon frame leaves.
    textItem.weight = 1.0F;
    TextView titleText = new TextView(context);
    titleText.setLayoutParams(textItem);
    titleText.setTextColor(-3287850);
    titleText.setTextSize(1, AppInfoUtils.scaleTextSize(context, 16.0F));
    
    this.titleView = titleText;
    ret.addView(this.titleView);
    
    this.topBar = ret;
    return ret;
  }
  
  private TextView titleView = null;
  private ImageView danMuToggle = null;
  private OnClickListener clickListener = null;
  private String roomId;
  private String userId;

  protected void updateDanMuToggle()
  {
    Context context = getContext();
    if (context == null) {
      return;
    }
    // The toggle shows one image when danmu is open and another when it is closed.
    int imgId = this.danMuOpen ? 4195160 : 4195159;
    ResourceLoader.getInstance(context).setImageResource(this.danMuToggle, imgId);
    // Before showDanMu the layer does not exist, so only the icon changes.
    if (this.danMuView != null) {
      this.danMuView.setDanMuOpen(this.danMuOpen);
    }
  }
  
  protected void showDanMu()
  {
    // Guard against adding a second danmu layer when show() is called again.
    if (this.danMuView != null) {
      return;
    }
    // Added after the bars, so the layer is drawn above them.
    addChildIfNotNull(this, createDanMuView());
  }
  
  protected void removeDanMu()
  {
    if (this.danMuView == null) {
      return;
    }
    // The layer is released before it is detached, and the field is cleared so showDanMu can build
    // a new one.
    this.danMuView.release();
    removeView(this.danMuView);
    this.danMuView = null;
  }
  
  public FullScreenTopBottomView(Context context, OnClickListener listener, String roomId, String userId, ChatActionListener listener2)
  {
    super(context);
    this.clickListener = listener;
    this.roomId = roomId;
    this.userId = userId;
    this.chatListener = listener2;
    // Runs last, because the create methods read roomId, userId and clickListener.
    initViews();
  }
  
  private View topBar = null;
  
  protected void setPanelVisibility(int visibility)
  {
    if (this.topBar != null) {
      this.topBar.setVisibility(visibility);
    }
    if (this.bottomBar != null) {
      this.bottomBar.setVisibility(visibility);
    }
  }
  
  /**
   * Records the last value passed to setPanelVisible; nothing else in the class reads it.
   */
  private boolean panelVisible = true;
  
  public boolean isChatInputView(View v)
  {
    // Compares by identity with the frame built in createTopBar.
    return (this.chatInputView == v);
  }
  
  public boolean isGiftVisible()
  {
    // False before the gift button's first tap, since the panel does not exist yet.
    if (this.giftView != null) {
      return this.giftView.getVisibility() == 0;
    }
    return false;
  }
  
  public void setPanelVisible(boolean visible)
  {
    // Only the top and bottom bars change; the gift panel and danmu layer keep their own
    // visibility.
    this.panelVisible = visible;
    if (this.panelVisible) {
      setPanelVisibility(0);
    } else {
      setPanelVisibility(8);
    }
  }
  
  public void setTitle(String title)
  {
    // Null or empty titles are ignored, so the previous title stays.
    if (TextUtils.isEmpty(title)) {
      return;
    }
    if (this.titleView != null) {
      this.titleView.setText(title);
    }
  }
  
  public void show()
  {
    setVisibility(View.VISIBLE);
    // The danmu layer is created before the toggle is updated, so the new layer gets the current
    // open state.
    showDanMu();
    updateDanMuToggle();
  }
  
  public void setGiftHidden(boolean isHidden)
  {
    // Does nothing until the panel has been created by a tap on the gift button; unlike that
    // button, it does not notify chatListener.
    if (this.giftView != null) {
      this.giftView.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }
  }
}
