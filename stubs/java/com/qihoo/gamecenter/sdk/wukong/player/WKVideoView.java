package com.qihoo.gamecenter.sdk.wukong.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.qihoo.gamecenter.sdk.wukong.player.listener.PlayerStateListener;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the WK live video player (a SurfaceView over an ExoPlayer-style engine), which can't be
 * had. It decodes nothing: start() reports preparing (2), then ready (4) when the stream URL answers
 * 200, else idle/error (1); pause and the audio/video switches are recorded.
 */
public class WKVideoView extends SurfaceView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerStateListener listener;
    private String path;
    public boolean playing = false;
    public boolean videoEnabled = true;
    public boolean audioEnabled = true;

    public WKVideoView(Context context) {
        super(context);
    }

    public void setPlayerListener(PlayerStateListener listener) {
        this.listener = listener;
    }

    public void setVideoPath(String path) {
        this.path = path;
    }

    public String getVideoPath() {
        return path;
    }

    public void start() {
        final String url = path;
        playing = true;
        report(2);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    ok = conn.getResponseCode() == 200;
                    conn.disconnect();
                } catch (Exception e) {
                    ok = false;
                }
                report(ok ? 4 : 1);
            }
        }).start();
    }

    public void pause() {
        playing = false;
    }

    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    private void report(final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStateChanged(playing, state);
                }
            }
        });
    }
}
