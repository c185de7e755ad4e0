/*
 * Wraps one ProgressViewWukong that fills the whole frame and is set up once in the constructor
 * with a faint translucent backdrop, a fixed tip text and a see-through inner panel. show, hide
 * and setTextColor forward to that view, and setBackground can switch its panel to an opaque light
 * fill.
 */
package com.qihoo.gamecenter.sdk.wukong.gamechannel;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LoadingView extends FrameLayout {
    private ProgressViewWukong progressView;

    public LoadingView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        progressView = new ProgressViewWukong(context);
        FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressView.setLayoutParams(frameLayout);
        // Alpha 0x14 of 0xFF (about 8%) over dark gray gives only a slight dimming of what lies
        // behind.
        progressView.setBackgroundColor(Color.argb(0x14, 0x28, 0x28, 0x28));
        progressView.setViewTips("努力加载中，请稍候……");
        progressView.setProgressBgTransparent();
        addView(progressView);
    }


    public void show() {
        progressView.show();
    }

    public void hide() {
        progressView.hide();
    }


    public void setBackground(boolean bright) {
        if (progressView != null) {
            // Only true changes anything; false leaves the panel background as it is.
            if (bright) {
                progressView.setProgressBg();
            }
        }
    }

    public void setTextColor(int color) {
        progressView.setTextColor(color);
    }
}
