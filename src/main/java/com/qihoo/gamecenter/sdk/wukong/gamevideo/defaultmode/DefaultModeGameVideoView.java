/*
 * Hosts a live game video together with its chat room and gift panel, and switches the video
 * between default, full-screen and simple display modes. Construction reads the video and author
 * ids from the channel event, builds the view tree, then fetches live info asynchronously and,
 * after an optional mobile-data prompt, starts playback. A single shared click listener routes
 * every button to a mode switch, a reload, a profile request or closing. Playback registers
 * network, audio-focus and activity-lifecycle listeners, and release undoes them. The host places
 * overlays and dialogs through LayoutCallback, which is null until setLayoutCallback is called.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.common.stat.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.wukong.WukongFloatManager;
import com.qihoo.gamecenter.sdk.wukong.dialogview.ConfirmDialogView2;
import com.qihoo.gamecenter.sdk.wukong.floatview.BaseFloatViewCtrl;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.VideoInfo;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.chatroom.ChatRoomView;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.GiftChargeState;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.GiftDataManager;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.GiftManager;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.SendGiftView;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.videoview.GameVideoView;
import com.qihoo.gamecenter.sdk.wukong.net.GameVideoStats;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.util.WukongUtils;

@SuppressLint("NewApi")
public class DefaultModeGameVideoView extends FrameLayout {

    /**
     * Only Default, FullScreen and Simple are assigned to modeType by the switch methods in this
     * class.
     */
    public static enum DisplayMode {
        Type_Mode_Default,
        Type_Mode_FullScreen,
        Type_Mode_Simple,
        Type_Mode_Folder
    }


    /**
     * Static, so one "keep watching on mobile data" answer covers every instance in the process
     * until resetMobileDataConfirmed clears it. While it is false, playback watches network
     * changes and asks again.
     */
    private static boolean mobileDataConfirmed = false;

    public static void resetMobileDataConfirmed() {
        mobileDataConfirmed = false;
    }

    private Activity activity;

    // video layout
    private LinearLayout contentContainer;
    private GameVideoView videoView;
    private DefaultModeCtrlView ctrlView;
    private FullScreenTopBottomView fullScreenBar;
    private SimpleModeTopBarView simpleTopBar;
    private FoldedModeView foldedView;
    private ConfirmDialogView2 confirmDialog;
    private SendGiftView giftView;
    // data
    private String videoId;
    private String authorId;
    private boolean isLiveStream;
    // event
    private BroadcastReceiver wifiStateReceiver = null;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = null;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;
    /**
     * True when the overlay controls are hidden. onVideoMaskClick reads it to decide whether a tap
     * shows or hides them.
     */
    private boolean controlsHidden = false;
    /**
     * The single pending auto-hide runnable. It is cancelled before a new one is posted, so at
     * most one hide is queued.
     */
    private Runnable hideControlsTask = null;
    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread that owns these views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by release. The async live-info and stream-url callbacks check it and return, so they
     * never touch views that release has nulled.
     */
    private boolean destroyed = false;
    // callback
    private BaseFloatViewCtrl.ViewCallback viewCallback;
    private BaseFloatViewCtrl.ViewEvent channelBundle;
    private LayoutCallback layoutCallback;

    /**
     * Package-visible current mode. Each switch method sets it at its end, and onVideoMaskClick
     * branches on it.
     */
    DisplayMode modeType = DisplayMode.Type_Mode_Default;

    private RelativeLayout videoLayout;
    private ChatRoomView chatRoomView;

    /**
     * Stores the activity and callbacks before init, because init reads channelBundle both to fill
     * the ids and to start loading.
     */
    public DefaultModeGameVideoView(Activity context, BaseFloatViewCtrl.ViewCallback viewCallback, BaseFloatViewCtrl.ViewEvent channelBundle) {
        super(context);
        activity = context;
        this.viewCallback = viewCallback;
        this.channelBundle = channelBundle;

        init (context);
    }

    private ImageView closeButton;



    /**
     * The order matters: loadChannelData must run first, because videoId and authorId are passed
     * to the full-screen bar, the gift panel and the chat room as they are built. bindVideoInfo
     * must come last, because it writes into ctrlView and fullScreenBar.
     */
    private void init(Context context) {
        loadChannelData();

        this.setBackgroundColor(Color.TRANSPARENT);
        contentContainer = new LinearLayout(context);
        contentContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        // Default-mode background; switchToDefaultMode applies the same resource again after the
        // other modes make the background transparent.
        ResourceLoader.getInstance(context).setBackgroundResource(contentContainer, 12583765);
        this.addView(contentContainer);

        // video part
        View videoLayout = createVideoLayout(context);
        contentContainer.addView(videoLayout);


        // Added to this FrameLayout rather than the vertical container, so it floats over the chat
        // area instead of taking a slot in the column.
        View giftPanel = createGiftView();
        this.addView(giftPanel);

        // chat room
        chatRoomView = new ChatRoomView(context, videoId, new ChatActionListener() {

            @Override
            public void onPanelToggled(boolean show) {
                // The gift panel toggles only when showNetworkErrorToast returns true and the
                // panel exists. The click event is reported only when the panel goes from hidden
                // to shown.
                if (WukongUtils.showNetworkErrorToast(getContext()) && giftView != null){
                    if (giftView.getVisibility() == View.GONE){
                        ErrorReporter.reportEvent(getContext(), "360sdk_wukong_default_mode_gift_btn_click");
                    }
                    giftView.setVisibility(giftView.getVisibility()==View.VISIBLE? View.GONE: View.VISIBLE);
                }
            }

            @Override
            public void onChatInput() {
                if (giftView != null)
                    giftView.setVisibility(View.GONE);
            }

        });
        // Zero height with weight 1 lets the chat room take all the vertical space left below the
        // 150dp video layout.
        LinearLayout.LayoutParams chatRoomLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        chatRoomLp.weight = 1;
        chatRoomView.setLayoutParams(chatRoomLp);
        contentContainer.addView(chatRoomView);

        // close button
        View closeV = createCloseButton(context);

        this.addView(closeV);

        // folded view
        foldedView = new FoldedModeView(context);
        // The folded view's image click goes through the shared listener, which switches to simple
        // mode.
        foldedView.setUnFoldClickListener(clickListener);

        if(channelBundle != null) {
            // Hides the channel entry while this view is up; closeVideo restores it with VISIBLE.
            channelBundle.callback.onVisibilityChanged(View.GONE);

            if (channelBundle.data != null && channelBundle.data instanceof VideoInfo)
                bindVideoInfo ((VideoInfo)channelBundle.data);
        }
        // Reports the view once per construction, with whatever videoId loadChannelData found,
        // which may be null.
        GameVideoStats.getInstance().reportView(context, videoId, ChannelConfig.getChannel());
    }

    /**
     * Registers the network receiver only while mobile data is unconfirmed, so a move from wifi to
     * mobile during playback pauses the video and asks. Audio focus and lifecycle hooks are
     * registered before playVideo, so pause and resume handling is in place once the stream
     * starts.
     */
    private void startPlayback(Context context, LiveInfoFetcher.LiveInfo liveInfo) {
        if (!mobileDataConfirmed) {
            registerWifiStateReceiver(context);
        }

        registerAudioFocusListener(context);
        registerLifecycleCallbacks();
        String url = liveInfo.streamUrl;
        WukongLog.info("DefaultModeGameVideoView", "videourl: ", url);
        videoView.playVideo(url);
    }

    /**
     * Shows a loading message and asks LiveInfoFetcher for the stream; the result arrives in the
     * callback below, which either shows a clickable error or proceeds to playback. It is
     * re-entered from the error click with the same context and id.
     */
    private void loadLiveInfo(final Context context, final String id) {
        videoView.showMessage("加载中...");

        LiveInfoFetcher.loadLiveInfo (context, id, new LiveInfoFetcher.LiveInfoCallback() {
            @Override
            public void onLiveInfoLoaded(final LiveInfoFetcher.LiveInfo liveInfo) {
                if (destroyed)
                    return;

                // One-element array so the anonymous click listener can read a flag set in this
                // method.
                final boolean canBeRetried[] = { false, };
                String err = null;
                // Null or failed result gives a retryable error with the error code appended when
                // there is a result; for example a failed result with code 5 shows the message
                // followed by "(5)", while a null result shows no code.
                if (liveInfo==null || !liveInfo.isSuccess()) {
                    err = "加载失败\n点击刷新" + (liveInfo != null ? "(" + liveInfo.getErrorCode() + ")" : "");
                    canBeRetried[0] = true;
                }
                else if (!"2".equals(liveInfo.status)) {
                    err = "主播不在\n稍后再试";
                }
                else if (TextUtils.isEmpty(liveInfo.streamUrl)) {
                    err = "加载错误\n点击刷新";
                }

                if (!TextUtils.isEmpty(err)) {
                    videoView.showReloadError(err, new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Every error click reloads. Only the failed-request case also reports
                            // a reload statistic.
                            loadLiveInfo(context, id);
                            if (canBeRetried[0])
                                GameVideoStats.getInstance().reportReload(getContext(), id, ChannelConfig.getChannel());
                        }
                    });
                }
                else {
                    // Overwrites the placeholder header that bindVideoInfo set from the channel
                    // data with the fresh live values.
                    if (ctrlView != null)
                        ctrlView.bind(liveInfo.videoName, liveInfo.personNum, liveInfo.hostName, liveInfo.avatar);
                    fullScreenBar.setTitle(liveInfo.videoName);
                    // isLiveStream takes its value from the transverse flag of the latest
                    // successful load.
                    isLiveStream = liveInfo.transverse;

                    // On a mobile connection the prompt is shown first. Playback starts only when
                    // the prompt is answered, through onCancel, or at once when on wifi or already
                    // confirmed.
                    if (WukongUtils.isMobileConnection(context) && !mobileDataConfirmed) {
                        // dialog
                        ErrorReporter.reportEvent(context, "360sdk_wukong_network_confirm_show");
                        showConfirmDialog(context,
                                "当前为非wifi网络，继续观看会消耗手机流量。",
                                "取消",
                                "继续观看",
                                new ConfirmDialogView2.ConfirmDialogView2Listener() {
                                    @Override
                                    public void onConfirm() {
                                        ErrorReporter.reportEvent(context, "360sdk_wukong_network_confirm_cancel_click");
                                        closeVideo();
                                    }
                                    @Override
                                    public void onCancel() {
                                        ErrorReporter.reportEvent(context, "360sdk_wukong_network_confirm_confirm_click");
                                        mobileDataConfirmed = true;
                                        dismissConfirmDialog();
                                        startPlayback (context, liveInfo);
                                    }
                                });
                    } else {
                        startPlayback (context, liveInfo);
                    }
                }
            }
        });
    }

    /**
     * Removes any current dialog first so only one is tracked. If no LayoutCallback is set yet,
     * the dialog is created but never shown.
     */
    private void showConfirmDialog(Context context, String content, String cancelTxt, String confirmTxt, ConfirmDialogView2.ConfirmDialogView2Listener listener) {
        if (confirmDialog != null)
            dismissConfirmDialog();
        confirmDialog = new ConfirmDialogView2(context);
        confirmDialog.setListener(listener);
        confirmDialog.setContent(content, cancelTxt, confirmTxt);
        if(layoutCallback != null) {
            layoutCallback.showDialog(confirmDialog);
        }
    }

    /**
     * Fills the header from the channel's VideoInfo right away, then starts the live-info request
     * keyed by its sourceId.
     */
    private void bindVideoInfo(VideoInfo info) {
        if (info != null) {
            ctrlView.bind(info.title, info.audienceCount, info.author, info.authorAvatar);
            fullScreenBar.setTitle(info.title);
            loadLiveInfo (getContext(), info.sourceId);
        }
    }

    /**
     * Stacks the video, the default controls and the hidden full-screen bar in one 150dp
     * RelativeLayout; later children draw above earlier ones. The reference is kept in videoLayout
     * so the mode switches can resize it.
     */
    private View createVideoLayout(Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppInfoUtils.dp2px(context, 150.0F));
        layout.setLayoutParams(lp);

        videoView = new GameVideoView(context);
        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(vlp);
        layout.addView(videoView);

        ctrlView = new DefaultModeCtrlView(context);
        RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ctrlView.setLayoutParams(clp);
        layout.addView(ctrlView);

        // bottom ctrl bar
        fullScreenBar = new FullScreenTopBottomView(context, clickListener, videoId, authorId, new ChatActionListener() {
            @Override
            public void onPanelToggled(boolean isChatOpen) {
            	if(isChatOpen) {
                    if (hideControlsTask != null) {
                        handler.removeCallbacks(hideControlsTask);
                        hideControlsTask = null;
                    }

                    if (fullScreenBar != null){
                        fullScreenBar.setPanelVisible(true);
                    }
                    if (ctrlView != null){
                        ctrlView.setControlsVisible(true);
                    }

                    controlsHidden = false;
                } else {
                    controlsHidden = true;
                    scheduleHideControls();
                }
            	
            }
			@Override
			public void onChatInput() {}
        });
        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        fullScreenBar.setLayoutParams(flp);
        layout.addView(fullScreenBar);
        fullScreenBar.setVisibility(View.GONE);

        ctrlView.setBackClickListener(clickListener);
        ctrlView.setAuthorClickListener(clickListener);
        ctrlView.setSimpleModeClickListener(clickListener);
        ctrlView.setFullscreenModeClickListener(clickListener);

        // Taps on the video surface go to onVideoMaskClick, which toggles the controls or closes
        // the gift panel.
        videoView.getMaskView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoMaskClick();
            }
        });

        videoView.setReloadViewClickListener(clickListener);

        // Runs after ctrlView and fullScreenBar exist, so both are shown and the first 3-second
        // auto-hide is queued.
        this.setControlsVisible(true);

        this.videoLayout = layout;
        return layout;
    }

    /**
     * The single place that shows or hides both control layers and keeps controlsHidden in step.
     * Showing always restarts the 3-second timer, so controls fade 3 s after the last show.
     */
    private void setControlsVisible(boolean visible) {
        if (fullScreenBar != null)
            fullScreenBar.setPanelVisible(visible);
        if (ctrlView != null)
            ctrlView.setControlsVisible(visible);
        controlsHidden = !visible;

        if (visible)
            scheduleHideControls();
    }

    /**
     * An 18dp image at the top-right of this frame. It is hidden except in simple mode, where its
     * click returns to default mode.
     */
    private View createCloseButton(Context context) {
        closeButton = new ImageView(context);
        FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(AppInfoUtils.dp2px (context, 18.0F),
                AppInfoUtils.dp2px (context, 18.0F));
        clp.gravity = Gravity.TOP | Gravity.RIGHT;
        closeButton.setLayoutParams(clp);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        ResourceLoader.getInstance(context).setImageResource(closeButton, 4195176);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(clickListener);
        return closeButton;
    }

    /**
     * Creates a new top bar when there is none or the current one has no parent, releasing the
     * detached one first, so a bar left over from removeSimpleTopBar is replaced rather than
     * reused.
     */
    private void showSimpleTopBar(Context context) {
        if (simpleTopBar == null || simpleTopBar.getParent() == null) {
            if (simpleTopBar != null) {
                simpleTopBar.release();
                simpleTopBar = null;
            }
            simpleTopBar = new SimpleModeTopBarView(context);
            simpleTopBar.setBackClickListener(clickListener);
            if(layoutCallback != null) {
                layoutCallback.showOverlay(simpleTopBar);
            }
        }
    }

    /**
     * Reached from the network receiver during playback. It pauses the video and asks once; it
     * does nothing after the user has accepted mobile data.
     */
    private void showMobileDataConfirm(final Context context) {
        if (!mobileDataConfirmed) {
            videoView.pause();

            ErrorReporter.reportEvent(context, "360sdk_wukong_network_confirm_show");
            showConfirmDialog(context,
                    "当前为非wifi网络，继续观看会消耗手机流量。",
                    "取消",
                    "继续观看",
                    new ConfirmDialogView2.ConfirmDialogView2Listener() {
                        @Override
                        public void onConfirm() {
                            ErrorReporter.reportEvent(context, "360sdk_wukong_network_confirm_cancel_click");
                            dismissConfirmDialog();
                            closeVideo();
                        }
                        @Override
                        public void onCancel() {
                            ErrorReporter.reportEvent(context, "360sdk_wukong_network_confirm_confirm_click");
                            mobileDataConfirmed = true;
                            dismissConfirmDialog();

                            videoView.resume();
                        }
                    });
        }
    }

    /**
     * Replaces any earlier receiver so only one is registered. A registration failure is only
     * logged, which leaves playback without the mobile-data check.
     */
    private void registerWifiStateReceiver(final Context context) {
        if (wifiStateReceiver != null)
            unregisterWifiStateReceiver(context);

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            wifiStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    WukongLog.info("DefaultModeGameVideoView", "wifi state receive");
                    if (intent != null) {
                        WukongLog.info("DefaultModeGameVideoView", "wifi state receive action: ", intent.getAction());

                        boolean net = HttpParams2.isNetworkAvailable(context);
                        boolean mobile = WukongUtils.isMobileConnection(context);
                        WukongLog.info("DefaultModeGameVideoView", "net: ", net, " mobile: ", mobile);

                        // Asks only when a network is up and it is mobile. The dialog is posted to
                        // this view's queue so it is built on the UI thread.
                        if (HttpParams2.isNetworkAvailable(context) && WukongUtils.isMobileConnection(context)) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    showMobileDataConfirm(getContext());
                                }});
                        }
                    }
                }
            };
            context.registerReceiver(wifiStateReceiver, filter);
        }
        catch (Throwable e) {
            WukongLog.error("DefaultModeGameVideoView", "registerWifiStateReceiver error: ", e);
        }
    }

    /**
     * Clears the field even when unregistering throws, so a later register starts fresh.
     */
    private void unregisterWifiStateReceiver(Context context) {
        if (wifiStateReceiver != null) {
            try {
                context.unregisterReceiver(wifiStateReceiver);
            }
            catch (Throwable e) {
                WukongLog.error("DefaultModeGameVideoView", "unregisterWifiStateReceiver error: ", e);
            }
            wifiStateReceiver = null;
        }
    }

    /**
     * Both ids stay null unless the channel data is a VideoInfo. Later code passes them on as they
     * are.
     */
    private void loadChannelData() {
        if (channelBundle == null || channelBundle.data == null)
            return;

        if (channelBundle.data instanceof VideoInfo)
            videoId = ((VideoInfo)channelBundle.data).sourceId;
        if (channelBundle.data instanceof VideoInfo)
            authorId = ((VideoInfo)channelBundle.data).authorQid;
    }
    /**
     * Requests permanent music-stream focus. Permanent loss pauses, transient loss or ducking only
     * mutes, and regaining focus unmutes and resumes.
     */
    private void registerAudioFocusListener(Context context) {
        try {
            if (audioFocusListener != null)
                unregisterAudioFocusListener (context);

            audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    WukongLog.info("DefaultModeGameVideoView", "onAudioFocusChange: ", focusChange);
                    try {
                        if (AudioManager.AUDIOFOCUS_LOSS==focusChange) {
                            videoView.pause();
                        } else if (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT==focusChange
                                || AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK==focusChange) {
                            videoView.enableAudio(false);
                        } else if (AudioManager.AUDIOFOCUS_GAIN==focusChange) {
                            videoView.enableAudio(true);
                            videoView.resume();
                        }
                    }
                    catch (Throwable e) {
                        WukongLog.error("DefaultModeGameVideoView", "onAudioFocusChange error: ", e);
                    }
                }
            };
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            int res = am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            WukongLog.info("DefaultModeGameVideoView", "requestAudioFocus res: ", res);
        }
        catch (Throwable e) {
            WukongLog.error("DefaultModeGameVideoView", "registerAudioFocusListener error: ", e);
        }
    }

    /**
     * A 116dp panel pinned to the bottom with a 44dp bottom margin and 3dp side margins. It starts
     * hidden and loads its gifts for the current video and author at creation.
     */
    private View createGiftView() {
        giftView = new SendGiftView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, AppInfoUtils.dp2px(getContext(), 116.0F));
        lp.bottomMargin = AppInfoUtils.dp2px(getContext(), 44.0F);
        lp.leftMargin = AppInfoUtils.dp2px(getContext(), 3.0F);
        lp.rightMargin = AppInfoUtils.dp2px(getContext(), 3.0F);
        lp.gravity = Gravity.BOTTOM ;
        giftView.setLayoutParams(lp);
        giftView.setBackgroundColor(0xFFFFFFFF);
        giftView.initView(1, getContext());
        giftView.loadGifts(getContext(), 1, videoId, authorId);
        giftView.setVisibility(View.GONE);
        return giftView;
    }

    /**
     * The field is cleared only when abandoning focus succeeds; after a failure it keeps the old
     * listener, and the next register tries to abandon it again.
     */
    private void unregisterAudioFocusListener(Context context) {
        if (audioFocusListener != null) {
            try {
                AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                am.abandonAudioFocus(audioFocusListener);
                audioFocusListener = null;
            }
            catch (Throwable e) {
                WukongLog.error("DefaultModeGameVideoView", "unregisterAudioFocusListener error: ", e);
            }
        }
    }

    /**
     * Hides, detaches through the host and releases the bar but keeps the reference;
     * showSimpleTopBar later sees that it has no parent and builds a new one.
     */
    private void removeSimpleTopBar() {
        if (simpleTopBar != null) {
            simpleTopBar.setVisibility(View.GONE);
            if(layoutCallback != null) {
                layoutCallback.removeOverlay(simpleTopBar);
            }

            simpleTopBar.release();
        }
    }

    /**
     * Undoes the other modes: video back to 150dp, chat and controls shown, background restored,
     * container margins zeroed, close button hidden. Then it tells the host, removes the folded
     * and simple overlays, re-enables video and mask taps, shows the controls and turns touch back
     * on.
     */
    private void switchToDefaultMode() {
        giftView.setVisibility(View.GONE);
        fullScreenBar.setGiftHidden(true);
        chatRoomView.setVisibility(View.VISIBLE);
        ctrlView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)videoLayout.getLayoutParams();
        llp.width = LayoutParams.MATCH_PARENT;
        llp.height = AppInfoUtils.dp2px(getContext(), 150.0F);
        videoLayout.setLayoutParams(llp);

        ResourceLoader.getInstance(getContext()).setBackgroundResource(contentContainer, 12583765);
        FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams)contentContainer.getLayoutParams();
        clp.rightMargin = 0;
        clp.topMargin = 0;
        contentContainer.setLayoutParams(clp);

        closeButton.setVisibility(View.GONE);

        if(layoutCallback != null) {
            layoutCallback.enterDefaultMode(this);
            layoutCallback.removeOverlay(foldedView);
        }

        removeSimpleTopBar();
        videoView.enableVideo(true);
        videoView.getMaskView().setClickable(true);

        this.setControlsVisible(true);

        if (fullScreenBar != null)
            fullScreenBar.release();

        modeType = DisplayMode.Type_Mode_Default;
        if (viewCallback != null)
            viewCallback.onTouchEnabledChanged(true);
    }

    /**
     * Hides the chat, the default controls and the gift panel and lets the video fill the
     * container on a transparent background. It reports touch disabled to viewCallback, unlike the
     * other two modes.
     */
    private void switchToFullScreenMode() {
        fullScreenBar.setGiftHidden(true);
        giftView.setVisibility(View.GONE);
        chatRoomView.setVisibility(View.GONE);
        ctrlView.setVisibility(View.GONE);
        if (fullScreenBar != null)
            fullScreenBar.show();

        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)videoLayout.getLayoutParams();
        llp.width = LayoutParams.MATCH_PARENT;
        llp.height = LayoutParams.MATCH_PARENT;
        videoLayout.setLayoutParams(llp);
        contentContainer.setBackgroundDrawable(new ColorDrawable(0x00000000));

        if(layoutCallback != null) {
            layoutCallback.enterFullScreenMode(this);
            layoutCallback.removeOverlay(foldedView);
        }

        removeSimpleTopBar();

        videoView.enableVideo(true);
        videoView.getMaskView().setClickable(true);

        this.setControlsVisible(true);

        modeType = DisplayMode.Type_Mode_FullScreen;
        if (viewCallback != null)
            viewCallback.onTouchEnabledChanged(false);
    }

    /**
     * Full-size video with a 3dp top and right inset, the close button shown and the simple top
     * bar added as an overlay. The mask is made unclickable, so taps no longer toggle controls,
     * and the controls are not re-shown here.
     */
    private void switchToSimpleMode() {
        giftView.setVisibility(View.GONE);
        chatRoomView.setVisibility(View.GONE);
        ctrlView.setVisibility(View.GONE);
        fullScreenBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)videoLayout.getLayoutParams();
        llp.width = LayoutParams.MATCH_PARENT;
        llp.height = LayoutParams.MATCH_PARENT;
        videoLayout.setLayoutParams(llp);
        contentContainer.setBackgroundDrawable(new ColorDrawable(0x00000000));

        FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams)contentContainer.getLayoutParams();
        clp.topMargin = clp.rightMargin = AppInfoUtils.dp2px (getContext(), 3.0F);
        contentContainer.setLayoutParams(clp);

        closeButton.setVisibility(View.VISIBLE);

        if(layoutCallback != null) {
            layoutCallback.enterSimpleMode(this);
            layoutCallback.removeOverlay(foldedView);
        }


        showSimpleTopBar(getContext());
        videoView.enableVideo(true);
        videoView.getMaskView().setClickable(false);

        modeType = DisplayMode.Type_Mode_Simple;
        if (viewCallback != null)
            viewCallback.onTouchEnabledChanged(true);
    }

    /**
     * Proceeds only when showNetworkErrorToast returns true. The profile request carries the
     * author id taken from the channel's VideoInfo.
     */
    private void showAuthorProfile() {
    	if(!WukongUtils.showNetworkErrorToast(getContext())){
    		return;
    	}	
        if (viewCallback != null
                && channelBundle != null
                && channelBundle.data != null
                && channelBundle.data instanceof VideoInfo) {
            String authorQid = ((VideoInfo)channelBundle.data).authorQid;
            viewCallback.onEvent(WukongFloatManager.FloatShowType.Float_Show_UserProfile, authorQid);
        }
    }

    /**
     * Removes the dialog through the host's removeOverlay, even though it was shown through
     * showDialog, then forgets it.
     */
    private void dismissConfirmDialog() {
        if (confirmDialog != null) {
            if(layoutCallback != null) {
                layoutCallback.removeOverlay(confirmDialog);
            }
            confirmDialog = null;
        }
    }

    /**
     * Restores the channel entry hidden in init and asks the owner to close; it does not release
     * this view itself.
     */
    private void closeVideo() {
        if (channelBundle != null && channelBundle.callback != null)
            channelBundle.callback.onVisibilityChanged(View.VISIBLE);
        if (viewCallback != null)
            viewCallback.onClose();
    }

    /**
     * The callbacks are registered on the whole application, so each handler compares the activity
     * with its own and ignores others. Any previous registration is removed first so callbacks are
     * not doubled.
     */
    private void registerLifecycleCallbacks() {
        if (activity == null)
            return;

        if (lifecycleCallbacks != null)
            unregisterLifecycleCallbacks();

        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (DefaultModeGameVideoView.this.activity == activity) {
                    WukongLog.info("DefaultModeGameVideoView", "onActivityCreated");
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (DefaultModeGameVideoView.this.activity == activity) {
                    WukongLog.info("DefaultModeGameVideoView", "onActivityDestroyed");
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (DefaultModeGameVideoView.this.activity == activity) {
                    WukongLog.info("DefaultModeGameVideoView", "onActivityPaused");

                    if (videoView != null) {
                        videoView.pause();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (DefaultModeGameVideoView.this.activity == activity) {
                    WukongLog.info("DefaultModeGameVideoView", "onActivityResumed");

                    if (videoView != null) {
                        videoView.resume();
                    }

					// On return from a charge screen, refresh the gift balance once and clear the
					// flag so later resumes skip it.
					if(GiftChargeState.returnedFromCharge){
                		WukongLog.info("UserBalanceManager", "back from chargeactivity");
                		if(fullScreenBar != null){
                			GiftChargeState.updateBalance(null);
                    	}
                		if(chatRoomView != null){
                			GiftChargeState.updateBalance(null);
                    	}
                		GiftChargeState.returnedFromCharge = false;
                	}
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                if (DefaultModeGameVideoView.this.activity == activity) {
                    WukongLog.info("DefaultModeGameVideoView", "onActivitySaveInstanceState");
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (DefaultModeGameVideoView.this.activity == activity) {
                    WukongLog.info("DefaultModeGameVideoView", "onActivityStarted");
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (DefaultModeGameVideoView.this.activity == activity) {
                    WukongLog.info("DefaultModeGameVideoView", "onActivityStopped");
                }
            }};
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void unregisterLifecycleCallbacks() {
        if (lifecycleCallbacks != null && activity != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks (lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
    }

    /**
     * In default mode any tap closes the gift panel. In full-screen mode with gifts open, a tap
     * closes the gifts and hides the controls. Otherwise it toggles: hidden controls are shown and
     * restart the timer, visible ones are hidden.
     */
    private void onVideoMaskClick() {
        if (giftView != null && modeType == DisplayMode.Type_Mode_Default) {
            giftView.setVisibility(View.GONE);
        }
        if (fullScreenBar != null && modeType == DisplayMode.Type_Mode_FullScreen && fullScreenBar.isGiftVisible()) {
            fullScreenBar.setGiftHidden(true);
            this.setControlsVisible(false);
        }
        else {
            this.setControlsVisible(controlsHidden ? true : false);
        }
    }

    /**
     * Cancels any queued hide and queues a new one 3000 ms later. For example, a tap at 0 s and
     * another show at 2 s end with a hide at 5 s, not at 3 s.
     */
    private void scheduleHideControls() {
        if (hideControlsTask != null) {
            handler.removeCallbacks(hideControlsTask);
            hideControlsTask = null;
        }

        hideControlsTask = new Runnable() {
            @Override
            public void run() {
                setControlsVisible(false);
            }
        };
        handler.postDelayed(hideControlsTask, 3000);
    }

    /**
     * Triggered by the reload view. It stops the player and fetches only the stream url for
     * videoId, not the full live info, so the header is left as it is.
     */
    private void reloadVideo() {
        videoView.showMessage("加载中...");
        videoView.stop();

        LiveInfoFetcher.loadStreamUrls (getContext(), videoId, new LiveInfoFetcher.StreamUrlsCallback() {
            @Override
            public void onStreamUrlsLoaded(LiveInfoFetcher.StreamUrls urls) {
                if (destroyed)
                    return;

                String err = null;
                if (urls==null || !urls.isSuccess())
                    err = "加载失败\n点击重试";
                else if (TextUtils.isEmpty(urls.url))
                    err = "加载错误\n点击重试";

                if (!TextUtils.isEmpty(err)) {
                    // A null listener here, unlike loadLiveInfo, which gives its error message a
                    // reload click handler.
                    videoView.showReloadError(err, null);
                }
                else {
                    isLiveStream = urls.transverse;
                    videoView.playVideo(urls.url);
                }
            }
        });
        // The reload is reported as soon as the request is sent, whatever its outcome.
        GameVideoStats.getInstance().reportReload(getContext(), videoId, ChannelConfig.getChannel());
    }

    private void toggleSimpleTopBar() {
        if (simpleTopBar.isDanMuShown()) {
            simpleTopBar.setDanMuEnabled(false);
            if (layoutCallback != null)
                layoutCallback.hideOverlay(simpleTopBar);
            ErrorReporter.reportEvent(getContext(), "360sdk_wukong_simple_mode_back_click");
        }
        else {
            simpleTopBar.setDanMuEnabled(true);
            if (layoutCallback != null)
                layoutCallback.showOverlay(simpleTopBar);
            ErrorReporter.reportEvent(getContext(), "360sdk_wukong_simple_mode_open_danmu_click");
        }
    }

    /**
     * One listener shared by every button. It asks each child view whether the clicked view is its
     * button, and the first match wins. The null checks matter because release nulls several of
     * these fields.
     */
    private View.OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (ctrlView != null && ctrlView.isBackButton(arg0)) {
                ErrorReporter.reportEvent(getContext(), "360sdk_wukong_default_mode_back_click");
                closeVideo();
            } else if (ctrlView != null && ctrlView.isSimpleModeButton(arg0)) {
                ErrorReporter.reportEvent(getContext(), "360sdk_wukong_default_mode_simple_click");
                // 精简模式
                switchToSimpleMode();
            } else if (ctrlView != null && ctrlView.isFullscreenButton(arg0)) {
                ErrorReporter.reportEvent(getContext(), "360sdk_wukong_default_mode_fullscreen_click");
                // 全屏模式
                switchToFullScreenMode();
            } else if (closeButton == arg0) {
                ErrorReporter.reportEvent(getContext(), "360sdk_wukong_simple_mode_video_close_click");
                switchToDefaultMode();
            } else if (fullScreenBar != null && fullScreenBar.isChatInputView(arg0)) {
                ErrorReporter.reportEvent(getContext(), "360sdk_wukong_click_return_fullscreen_play");
                // 默认模式
                switchToDefaultMode();
            } else if (ctrlView != null && ctrlView.isAuthorView(arg0)) {
                ErrorReporter.reportEvent(getContext(), "360sdk_wukong_default_mode_author_head_click");
                showAuthorProfile();
            } else if (simpleTopBar != null && simpleTopBar.isBackButton(arg0)) {
                toggleSimpleTopBar();
            } else if (foldedView != null && foldedView.isImageView(arg0)) {
                switchToSimpleMode();
            } else if (videoView != null && videoView.isReloadView (arg0)) {
                reloadVideo();
            }

        }
    };

    /**
     * Stops playback, releases the child views and nulls them, clears the stats singleton, removes
     * the dialog and every listener registered here, and resets the gift state. Setting destroyed
     * last makes pending network callbacks return early.
     */
    public final void release() {
        if (videoView != null)
            videoView.stop();

        if (chatRoomView != null){
        	chatRoomView.unregister();
        	chatRoomView = null;
        }
            
        if (ctrlView != null) {
            ctrlView.release();
            ctrlView = null;
        }

        if (fullScreenBar != null) {
            fullScreenBar.release();
            fullScreenBar = null;
        }

        if (simpleTopBar != null) {
            simpleTopBar.release();
            simpleTopBar = null;
        }

        GameVideoStats.getInstance().clear();
        GameVideoStats.destroyInstance();
        unregisterWifiStateReceiver(getContext());
        dismissConfirmDialog();
        unregisterAudioFocusListener(getContext());
        unregisterLifecycleCallbacks();
        
        GiftChargeState.reset();
        GiftManager.release();
        GiftDataManager.reset();
        destroyed = true;
    }

    /**
     * Blanks the video and drops the dialog and network receiver. Audio focus and the lifecycle
     * hooks stay registered.
     */
    public final void pause() {
        videoView.enableVideo(false);
        dismissConfirmDialog();
        unregisterWifiStateReceiver(getContext());
    }

    /**
     * Re-registers the network receiver only while mobile data is unconfirmed, and shows the
     * controls, which restarts the auto-hide timer.
     */
    public final void resume() {
        videoView.enableVideo(true);

        if (!mobileDataConfirmed)
            registerWifiStateReceiver(getContext());
        this.setControlsVisible(true);
    }

    public DisplayMode getModeType() {
        return modeType;
    }

    /**
     * False until a live-info or stream-url load succeeds.
     */
    public boolean isLiveStream() {
        return isLiveStream;
    }

    /**
     * Must be set before the mode switches, dialogs or simple top bar are used, or those calls
     * have no effect on the host.
     */
    public final void setLayoutCallback(LayoutCallback callback) {
        this.layoutCallback = callback;
    }

    // Host that places this view, its overlays and dialogs for each display mode
    public static interface LayoutCallback {
        /**
         * Called by switchToDefaultMode with this view so the host can lay it out for that mode.
         */
        public void enterDefaultMode(View view);
        public void enterFullScreenMode(View view);
        public void enterSimpleMode(View view);
        /**
         * Used for the simple top bar when it is added and when its danmu is re-enabled.
         */
        public void showOverlay(View view);
        public void hideOverlay(View view);
        public void showDialog(View view);
        /**
         * Used both for overlays and for the confirm dialog shown through showDialog.
         */
        public void removeOverlay(View view);
    }
}
