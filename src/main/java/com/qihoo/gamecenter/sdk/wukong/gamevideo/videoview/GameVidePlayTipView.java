/*
 * Builds a full-size opaque panel with an icon and a line of text centered in it, which covers
 * whatever lies beneath with a status message. The constructor builds the view tree once. show
 * makes the panel visible and swaps in new text, and hide takes it out of layout with GONE.
 * Callers can toggle it any number of times without rebuilding anything.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.videoview;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;

public class GameVidePlayTipView extends FrameLayout {

    /**
     * The only child kept in a field, so show can change its text later; the icon is set once in
     * initView and never touched again.
     */
    private TextView messageView;

    public GameVidePlayTipView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Opaque ARGB color, so nothing under the panel shows through while it is visible.
        setBackgroundColor(0xff2e2e2e);
        LinearLayout mainContainer = new LinearLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // Centers the wrap-content row both ways inside the panel, so the icon and text stay in
        // the middle whatever size the parent gives the panel.
        layoutParams.gravity = Gravity.CENTER;
        mainContainer.setLayoutParams(layoutParams);
        mainContainer.setOrientation(LinearLayout.HORIZONTAL);
        mainContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(mainContainer);

        // 第一个图片
        ImageView titleIconView = new ImageView(context);
        // Fixed 26 by 22 dp box; FIT_XY stretches the image to exactly this size whatever its own
        // aspect ratio is.
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(AppInfoUtils.dpToPx(context, 26.0f),
                AppInfoUtils.dpToPx(context, 22.0f));
        titleIconView.setLayoutParams(iconLayoutParams);
        titleIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        ResourceLoader.getInstance(context)
                .setImageResource(titleIconView, 0x0040039e);
        mainContainer.addView(titleIconView);

        // 文本
        messageView = new TextView(context);
        LinearLayout.LayoutParams messageViewLayoutParams =
                new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        messageViewLayoutParams.leftMargin = AppInfoUtils.dpToPx(context, 6.0f);
        messageView.setLayoutParams(messageViewLayoutParams);
        // With font padding off and zero padding, the text's height is just its glyph lines, so
        // CENTER_VERTICAL on the row lines it up with the middle of the icon.
        messageView.setIncludeFontPadding(false);
        messageView.setPadding(0, 0, 0, 0);
        // The size passes through AppInfoUtils.scaleTextSize first, and the result is then read as
        // dip units, not sp.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(context, 12.0f));
        messageView.setTextColor(0xffe0e0e0);
        mainContainer.addView(messageView);
    }

    public final void hide() {
        GameVidePlayTipView.this.setVisibility(GONE);
    }

    public final void show(String message) {
        GameVidePlayTipView.this.setVisibility(VISIBLE);
        // Null and empty both become an empty string, so the panel still shows, with only the
        // icon.
        messageView.setText(TextUtils.isEmpty(message) ? "" : message);
    }
}
