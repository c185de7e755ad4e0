/*
 * Hosts a video player with status overlays and turns the player's state reports into what the
 * user sees. playVideo shows a loading text, then on a later loop pass gives the player the path
 * and playerListener and starts it. Each reported state picks among the tip panel, the spinner and
 * the reload prompt. Preparing and buffering arm a 30-second timeout on ReloadHandler; ready,
 * ended and state 1 disarm it, and if it fires, the reload prompt appears. playHasBegun, set at
 * the first ready state and cleared by stop, decides whether later waits show the opaque text
 * panel or only the spinner.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.videoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import android.util.Log;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.player.WKVideoView;
import com.qihoo.gamecenter.sdk.wukong.player.listener.PlayerStateListener;

import java.lang.ref.WeakReference;

public class GameVideoView extends RelativeLayout {
    private WKVideoView videoPlayer;
    private GameVideoPlayerLoadingView loadingView;
    private GameViewPlayReloadView reloadView;
    private GameVidePlayTipView playTipView;
    private BackgroundSurfaceView backgroundView;
    /**
     * Default reload action from setReloadViewClickListener; used when showError gets no listener,
     * by the timeout in ReloadHandler, and by resume.
     */
    private View.OnClickListener reloadListener;

    /**
     * False until the first ready state; stopPlayer resets it, so waits after a stop again show
     * the text panel rather than the spinner.
     */
    private boolean playHasBegun = false;
    private String videoPath;
    /**
     * Transparent view that starts 33.9 dp below the top; it is the first child, so every other
     * child draws above it, and getMaskView hands it out.
     */
    private View maskView;

    private ReloadHandler reloadHandler;
    /**
     * Listener that showError last gave the reload prompt; resume prefers it over reloadListener
     * when replaying a tap.
     */
    private View.OnClickListener currentClickListener = null;

    /**
     * Message code of the timeout; scheduleReload and cancelReload both use it, so removeMessages
     * drops only pending timeouts.
     */
    private final int reloadMessage = 0;
    /**
     * Milliseconds: 30 s of preparing or buffering pass before the reload prompt is forced.
     */
    private final int reloadDelay = 30000;

    PlayerStateListener playerListener = new PlayerStateListener() {
        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            WukongLog.info("GameVideoView", "Player onStateChanged: ", playWhenReady, " ", playbackState, " ", playHasBegun);
            // Handled codes: 1 shows the failure prompt, 2 and 3 are waits, 4 is ready and 5 is
            // ended; any other value changes nothing.
            switch (playbackState) {
                case 1: {
                    // Cancelling first stops a pending timeout from firing later and showing the
                    // same prompt again.
                    cancelReload();
                    showError("加载失败\n点击刷新", reloadListener);
                    break;
                }
                case 2: { //STATE_PREPARING
                    WukongLog.warning("GameVideoView", " STATE_PREPARING:");
                    // Before the first ready state the opaque tip panel covers the player with
                    // text; after it, only the transparent spinner is laid over the player.
                    if (playHasBegun) {
                        showLoading();
                    } else {
                        String msg = "准备中...";
                        showStatus(msg);
                    }
                    // Each wait restarts the 30 s countdown, because scheduleReload removes the
                    // pending message first; buffering reported at 0 s and again at 20 s means the
                    // prompt fires no earlier than 50 s.
                    scheduleReload();
                    break;
                }
                case 3: { //STATE_BUFFERING
                    WukongLog.warning("GameVideoView", "STATE_BUFFERING mPlayHasBegun:" + playHasBegun);
                    if (playHasBegun) {
                        showLoading();
                    } else {
                        String msg = "缓冲中...";
                        showStatus(msg);
                    }
                    scheduleReload();
                    break;
                }
                case 4: { //STATE_READY
                    WukongLog.warning("GameVideoView", " STATE_READY:");
                    cancelReload();
                    // Set before onPlaybackReady and never cleared in this listener, so any later
                    // preparing or buffering state shows the spinner.
                    playHasBegun = true;
                    onPlaybackReady();
                    break;
                }
                case 5: { //STATE_ENDED
                    WukongLog.warning("GameVideoView", " STATE_ENDED:");
                    cancelReload();
                    showStatus("播放结束");
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onError(Exception error) {
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        }
    };

    public GameVideoView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Created first, so scheduleReload and cancelReload, which do nothing while it is null,
        // always have it once the constructor returns.
        reloadHandler = new ReloadHandler(this);

        setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        addView(createMaskView(context));

        videoPlayer = new WKVideoView(context);
        videoPlayer.setBackgroundColor(0);
        // A transparent surface format plus media-overlay Z order put the player's surface above
        // the background SurfaceView's surface, which stays under the window.
        videoPlayer.getHolder().setFormat(PixelFormat.TRANSPARENT);
        videoPlayer.setZOrderMediaOverlay(true);
        RelativeLayout.LayoutParams videoPlayerLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        videoPlayerLayoutParams.addRule(CENTER_IN_PARENT, TRUE);
        videoPlayer.setLayoutParams(videoPlayerLayoutParams);

        backgroundView = new BackgroundSurfaceView(context);
        backgroundView.setBackgroundColor(0);
        backgroundView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));
        // The background surface is added before the player, and both fill the parent; the
        // overlays added afterwards draw above them in add order: tip panel, reload prompt, then
        // the spinner on top.
        addView(backgroundView);
        addView(videoPlayer);

        // All three overlays start visible; the first showStatus from playVideo leaves only the
        // tip panel showing.
        playTipView = new GameVidePlayTipView(context);
        RelativeLayout.LayoutParams playTipViewLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        playTipView.setLayoutParams(playTipViewLayoutParams);
        addView(playTipView);

        reloadView = new GameViewPlayReloadView(context);
        RelativeLayout.LayoutParams reloadViewLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        reloadView.setLayoutParams(reloadViewLayoutParams);
        addView(reloadView);

        loadingView = new GameVideoPlayerLoadingView(context);
        RelativeLayout.LayoutParams loadingViewLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        loadingView.setLayoutParams(loadingViewLayoutParams);
        addView(loadingView);
    }

    private View createMaskView(Context context) {
        maskView = new View(context);
        LayoutParams maskLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        maskLayoutParams.topMargin = AppInfoUtils.dpToPx(context, 33.9f);
        maskView.setLayoutParams(maskLayoutParams);
        maskView.setBackgroundColor(0);
        return maskView;
    }

    /**
     * Shows the reload prompt with errorMsg and hides the other two overlays; a null listener
     * falls back to reloadListener, and if that is null too, the prompt's row gets no click
     * action.
     */
    private void showError(String errorMsg, View.OnClickListener reloadClickListener) {
        playTipView.hide();
        reloadView.setMessage(errorMsg);
        loadingView.hide();

        currentClickListener = reloadClickListener != null ? reloadClickListener : reloadListener;
        reloadView.setReloadClickListener(currentClickListener);
    }

    /**
     * Tip panel on, reload prompt and spinner off; because the panel is opaque, the video is fully
     * hidden while it shows.
     */
    private void showStatus(String status) {
        playTipView.show(status);
        reloadView.hide();
        loadingView.hide();
    }

    private void startPlayback() {
        String msg = "努力加载中...";
        showStatus(msg);
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one; the runnable runs on a later loop pass, after the status text has been set.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                videoPlayer.setPlayerListener(playerListener);
                WukongLog.info("GameVideoView", "start video path: ", videoPath);
                videoPlayer.setVideoPath(videoPath);
                videoPlayer.start();
            }
        });
    }

    private void scheduleReload() {
        if (reloadHandler != null) {
            WukongLog.warning("GameVideoView", "post reloading message");
            // Removing the pending message first keeps at most one timeout queued.
            cancelReload();
            reloadHandler.sendEmptyMessageDelayed(reloadMessage, reloadDelay);
        }
    }

    private void cancelReload() {
        if (reloadHandler != null) {
            WukongLog.warning("GameVideoView", "remove show reloading message");
            reloadHandler.removeMessages(reloadMessage);
        }
    }

    /**
     * Hides all three overlays so the player is uncovered once it reports ready.
     */
    private void onPlaybackReady() {
        videoPlayer.setBackgroundColor(0x0);
        playTipView.hide();
        reloadView.hide();
        loadingView.hide();
    }

    private void showLoading() {
        loadingView.show();
        playTipView.hide();
        reloadView.hide();
    }

    private void stopPlayer() {
        // playHasBegun is cleared only if pause returns normally; if pause throws, the exception
        // is logged and the flag keeps its value.
        try {
            if (videoPlayer != null) {
                videoPlayer.pause();
            }
            playHasBegun = false;
        } catch (Exception e) {
            WukongLog.warning("GameVideoView", Log.getStackTraceString(e));
        }
    }

    public final void stop() {
        stopPlayer();
    }

    public final void playVideo(String videoPath) {
        this.videoPath = videoPath;
        startPlayback();
    }

    /**
     * Lets callers show their own failure text and action; a null listener falls back as in
     * showError.
     */
    public final void showReloadError(String reloadMessage,
                                      View.OnClickListener reloadClickListener) {
        showError(reloadMessage, reloadClickListener);
    }

    /**
     * A failure in the player is caught and logged here and never reaches the caller; pause and
     * enableAudio do the same.
     */
    public final void enableVideo(boolean enable) {
        try {
            videoPlayer.setVideoEnabled(enable);
        } catch (Throwable e) {
            WukongLog.error("GameVideoView", "enable video error: ", e);
        }
    }

    /**
     * True only for the reload prompt's inner clickable row, which is the view a tap on the prompt
     * hands to its click listener.
     */
    public final boolean isReloadView(View view) {
        return reloadView.isContainerView(view);
    }

    public final void pause() {
        WukongLog.info("GameVideoView", "onPause");
        try {
            videoPlayer.pause();
        } catch (Throwable e) {
            WukongLog.error("GameVideoView", "pause error: ", e);
        }
    }

    public final void showMessage(String message) {
        showStatus(message);
    }

    public final void enableAudio(boolean enable) {
        try {
            videoPlayer.setAudioEnabled(enable);
        } catch (Throwable e) {
            WukongLog.error("GameVideoView", "enable audio error: ", e);
        }
    }

    public final void resume() {
        WukongLog.info("GameVideoView", "onResume");
        try {
            // While the reload prompt is visible, resuming replays a tap on it instead of
            // restarting the player: currentClickListener first, then reloadListener, else
            // nothing. The view passed is the whole prompt, not its inner row, so isReloadView
            // returns false for it.
            if (reloadView.getVisibility() == View.VISIBLE) {
                if (currentClickListener != null) {
                    currentClickListener.onClick(reloadView);
                } else {
                    if (reloadListener != null) {
                        reloadListener.onClick(reloadView);
                    }
                }
            } else {
                videoPlayer.start();
            }
        } catch (Throwable e) {
            WukongLog.error("GameVideoView", "resume error: ", e);
        }
    }

    public final View getMaskView() {
        return maskView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Applied to the prompt at once and kept as the fallback for showError, the timeout and
     * resume; currentClickListener is left unchanged.
     */
    public final void setReloadViewClickListener(View.OnClickListener reloadListener) {
        reloadView.setReloadClickListener(reloadListener);
        this.reloadListener = reloadListener;
    }

    /**
     * Runs on the Looper of the thread that built the view, and reaches the view through a weak
     * reference, doing nothing once that reference has been cleared.
     */
    private class ReloadHandler extends Handler {
        private WeakReference viewRef;

        public ReloadHandler(GameVideoView view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {
            GameVideoView view = (GameVideoView) viewRef.get();
            if (view != null) {
                // Drops any other timeout queued in the meantime, then shows the same failure
                // prompt as state 1, with the default reload action.
                view.cancelReload();
                WukongLog.warning("GameVideoView", "handle reloading message");
                String msgTxt = "加载失败\n点击刷新";
                view.showError(msgTxt, view.reloadListener);
            }
        }
    }

    /**
     * Paints its surface one solid color each time the surface is created or resized; nothing in
     * this document changes blackBackground, so the color is always black.
     */
    private static class BackgroundSurfaceView extends SurfaceView {
        private boolean blackBackground = true;

        public BackgroundSurfaceView(Context context) {
            super(context);
            setupCallbacks();
        }

        private void setupCallbacks() {
            getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    drawBackground();
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    drawBackground();
                }
            });
        }

        private void drawBackground() {
            try {
                // lockCanvas can return null when the surface is not valid; the exception that
                // follows is caught and logged like any other, so that paint is simply skipped.
                Canvas canvas = getHolder().lockCanvas();
                canvas.drawColor(blackBackground ? Color.BLACK : Color.TRANSPARENT);
                getHolder().unlockCanvasAndPost(canvas);
            } catch (Throwable e) {
                WukongLog.error("BackGroudSurfaceView", "updateContent error: ", e);
            }
        }
    }
}
