/*
 * Lays out two VideoThumbnailView cells side by side in a horizontal row and binds a pair of
 * VideoInfo items to them, first to the left cell and then to the right. The cells are public
 * fields, so callers can reach each one directly.
 */
package com.qihoo.gamecenter.sdk.wukong.gamechannel;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

public class VideoThumbnailLine extends LinearLayout {
    public VideoThumbnailView left;
    public VideoThumbnailView right;

    public VideoThumbnailLine(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        left = new VideoThumbnailView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both cells ask for the full width with equal weight, so the shortfall is split evenly
        // and they end up the same size: with a 9 px gap on a 729 px row, each cell gets 360 px.
        lp.weight = 0.5f;
        lp.rightMargin = AppInfoUtils.dpToPx(context, 3.0F);
        left.setLayoutParams(lp);
        addView(left);
        right = new VideoThumbnailView(context);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 0.5f;
        right.setLayoutParams(lp);
        addView(right);
    }

    /**
     * Each argument goes unchanged to its own cell's bind; no null check is made here.
     */
    public void bind(VideoInfo left, VideoInfo right) {
        this.left.bind(left);
        this.right.bind(right);
    }
}
