package com.qihoo.gamecenter.sdk.wukong.player.listener;

/**
 * Stand-in for the WK live player's state listener (ExoPlayer 1.x style), which can't be had.
 * States: 1 idle/error, 2 preparing, 3 buffering, 4 ready, 5 ended.
 */
public interface PlayerStateListener {
    void onStateChanged(boolean playWhenReady, int playbackState);

    void onError(Exception error);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
}
