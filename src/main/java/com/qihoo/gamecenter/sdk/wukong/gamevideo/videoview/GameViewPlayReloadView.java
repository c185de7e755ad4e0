/*
 * Builds an opaque panel with a centered row of icon, message and arrow that serves as a
 * tap-to-retry prompt. setMessage sets the text and also makes the panel visible, while hide makes
 * it GONE. setReloadClickListener attaches the action to the row alone, so taps elsewhere on the
 * panel do nothing. isContainerView lets a caller tell whether a clicked view is that row.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.videoview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;

public class GameViewPlayReloadView extends FrameLayout {

    private TextView messageView;
    /**
     * The row that receives the click listener; kept so isContainerView can compare against it by
     * identity.
     */
    private LinearLayout container;

    public GameViewPlayReloadView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(0xff2e2e2e);
        container = new LinearLayout(context);
        FrameLayout.LayoutParams mainLayoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mainLayoutParam.gravity = Gravity.CENTER;
        container.setLayoutParams(mainLayoutParam);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container);
        ImageView titleIconView = new ImageView(context);
        // Same 26 by 22 dp stretched icon box as in the tip panel, so the two overlays line up
        // when one replaces the other.
        LinearLayout.LayoutParams iconsLayoutParam = new LinearLayout.LayoutParams(AppInfoUtils.dpToPx(context, 26.0f),
                AppInfoUtils.dpToPx(context, 22.0f));
        titleIconView.setLayoutParams(iconsLayoutParam);
        titleIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        ResourceLoader.getInstance(context)
                .setImageResource(titleIconView, 0x0040039e);
        container.addView(titleIconView);
        messageView = new TextView(context);
        LinearLayout.LayoutParams messageViewLayoutParam = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        messageViewLayoutParam.leftMargin = AppInfoUtils.dpToPx(context, 6.0f);
        messageView.setLayoutParams(messageViewLayoutParam);
        messageView.setIncludeFontPadding(false);
        messageView.setPadding(0, 0, 0, 0);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(context, 12.0f));
        messageView.setTextColor(0xffe0e0e0);
        // Centers each line inside the text box, so a two-line message such as "加载失败\n点击刷新" has
        // both lines centered rather than left-aligned.
        messageView.setGravity(Gravity.CENTER);
        container.addView(messageView);
        ImageView arrowView = new ImageView(context);
        LinearLayout.LayoutParams arrowLayoutParam = new LinearLayout.LayoutParams(AppInfoUtils.dpToPx(context, 13.1f),
                AppInfoUtils.dpToPx(context, 13.1f));
        // The arrow is a fixed 13.1 dp square placed 3.9 dp to the right of the text, as the last
        // item in the row.
        arrowLayoutParam.leftMargin = AppInfoUtils.dpToPx(context, 3.9f);
        arrowView.setLayoutParams(arrowLayoutParam);
        arrowView.setScaleType(ImageView.ScaleType.FIT_XY);
        ResourceLoader.getInstance(context)
                .setImageResource(arrowView, 0x0040037f);
        container.addView(arrowView);
    }

    public final void hide() {
        GameViewPlayReloadView.this.setVisibility(GONE);
    }

    /**
     * Calling this is what shows the panel, since there is no separate show method; a null message
     * goes straight to setText.
     */
    public final void setMessage(String message) {
        messageView.setText(message);
        GameViewPlayReloadView.this.setVisibility(VISIBLE);
    }

    public final boolean isContainerView(View view) {
        // Reference comparison: only this exact row matches, not the panel itself or the icon,
        // text or arrow inside the row.
        return view == container;
    }

    public final void setReloadClickListener(OnClickListener reloadListener) {
        // Replaces any earlier action on the row; passing null clears it.
        container.setOnClickListener(reloadListener);
    }
}
