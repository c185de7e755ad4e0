/*
 * Builds a full-size, centered overlay that holds a minimum-sized inner panel with an icon slot, a
 * static icon and a tip label, and starts out GONE. show attaches an endlessly repeating rotation
 * to the spinning icon before making the overlay visible, and hide reverses this by hiding the
 * overlay and clearing the animation. The panel reference kept in container is the target of the
 * background setters, so color changes affect only the panel and not the full overlay. The text
 * setters reach the label directly and can be called at any time after construction.
 */
package com.qihoo.gamecenter.sdk.wukong.gamechannel;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;

public class ProgressViewWukong extends LinearLayout {
    private ImageView staticIcon;
    private ImageView spinIcon;
    private ImageView doneIcon;
    private TextView tipText;
    private View container;

    public ProgressViewWukong(Context context) {
        super(context);
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setGravity(Gravity.CENTER);
        this.setVisibility(GONE);
        // Being clickable lets the visible overlay take touches instead of passing them to views
        // underneath.
        setClickable(true);
        initViews(context);
    }

    private void initViews(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER);
        // The 300 by 90 dp minimum keeps the panel from shrinking to the size of a short tip.
        linearLayout.setMinimumWidth(AppInfoUtils.dpToPx(context, 300.0F));
        linearLayout.setMinimumHeight(AppInfoUtils.dpToPx(context, 90.0F));
        addView(linearLayout);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // This params object is shared by imageParent and staticIcon, so both get the 8 dp gap
        // before the next child.
        layoutParams.rightMargin = AppInfoUtils.dpToPx(context, 8.0F);
        FrameLayout imageParent = new FrameLayout(context);
        imageParent.setLayoutParams(layoutParams);
        // spinIcon and doneIcon share one 25 dp square params object and are stacked in the
        // FrameLayout, so they occupy the same spot.
        FrameLayout.LayoutParams imageParentParams = new FrameLayout.LayoutParams(AppInfoUtils.dpToPx(context, 25.0F),
                AppInfoUtils.dpToPx(context, 25.0F));
        spinIcon = new ImageView(context);
        spinIcon.setLayoutParams(imageParentParams);
        doneIcon = new ImageView(context);
        doneIcon.setLayoutParams(imageParentParams);
        imageParent.addView(spinIcon);
        imageParent.addView(doneIcon);
        doneIcon.setVisibility(View.GONE);
        linearLayout.addView(imageParent);
        staticIcon = new ImageView(context);
        staticIcon.setLayoutParams(layoutParams);
        linearLayout.addView(staticIcon);
        tipText = new TextView(context);
        tipText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tipText.setTextColor(Color.rgb(0x00, 0x00, 0x00));
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
        tipText.setPadding(0, 0, 0, 0);
        // With zero padding and no font padding, the label's height matches its glyphs, so it
        // lines up centered with the icons.
        tipText.setIncludeFontPadding(false);
        linearLayout.addView(tipText);
        // Kept so that setProgressBg and setProgressBgTransparent color the inner panel, not the
        // whole overlay.
        this.container = linearLayout;
    }

    /**
     * Swaps the static icon for the spinner, loads its drawable through ResourceLoader, and
     * attaches a linear 0 to 360 degree turn about the icon's center that repeats without end.
     */
    private void startSpin(ImageView imageView) {
        staticIcon.setVisibility(View.GONE);
        spinIcon.setVisibility(View.VISIBLE);
        imageView.setBackgroundDrawable(ResourceLoader.getInstance(this.getContext()).getDrawable(4195236));
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        // 1000 ms per turn with a linear interpolator gives a steady 360 degrees each second.
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        imageView.setAnimation(rotateAnimation);
    }

    public void show() {
        // The animation is attached before the view becomes visible, so it is in place when the
        // overlay is first drawn.
        startSpin(spinIcon);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
        // Clearing stops the infinite repeat; the next show attaches a fresh rotation.
        spinIcon.clearAnimation();
    }

    public void setProgressBg() {
        if (container != null) {
            int color = 0xfff2f2f2;
            container.setBackgroundColor(color);
        }
    }

    public void setProgressBgTransparent() {
        if (container != null) {
            // A null drawable removes the panel background entirely, undoing setProgressBg.
            container.setBackgroundDrawable(null);
        }
    }

    public void setTextColor(int color) {
        if (tipText != null) {
            tipText.setTextColor(color);
        }
    }

    public void setViewTips(String tips) {
        tipText.setText(tips);
    }
}
