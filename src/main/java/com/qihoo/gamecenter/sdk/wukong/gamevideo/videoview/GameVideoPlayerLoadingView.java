/*
 * Shows a centered image spinning in place over a transparent background, as a busy indicator that
 * leaves the content beneath visible. show starts a fresh endless rotation and makes the view
 * visible. hide makes it GONE and stops the rotation, so the animation runs only while the view is
 * shown.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.videoview;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;

public class GameVideoPlayerLoadingView extends FrameLayout {

    private ImageView spinnerView;

    public GameVideoPlayerLoadingView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // -0 is plain 0, a fully transparent color.
        setBackgroundColor(-0);

        spinnerView = new ImageView(context);
        FrameLayout.LayoutParams spinnerLayoutParams = new FrameLayout.LayoutParams(
                AppInfoUtils.dpToPx(context, 23.9f),
                AppInfoUtils.dpToPx(context, 23.9f)
        );
        spinnerLayoutParams.gravity = Gravity.CENTER;
        spinnerView.setLayoutParams(spinnerLayoutParams);
        ResourceLoader.getInstance(context)
                .setImageResource(spinnerView, 0x00400378);
        addView(spinnerView);
    }

    private Animation createRotateAnimation() {
        // The pivot is at 0.5 of the image's own width and height, so it spins about its center;
        // one turn takes 1000 ms and repeats without end, and the linear interpolator keeps the
        // speed constant.
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());
        return rotate;
    }

    public final void show() {
        // Clearing first drops any rotation left from an earlier show, so repeated calls never
        // stack animations.
        spinnerView.clearAnimation();
        Animation animation = createRotateAnimation();
        spinnerView.startAnimation(animation);
        GameVideoPlayerLoadingView.this.setVisibility(VISIBLE);
    }

    public final void hide() {
        GameVideoPlayerLoadingView.this.setVisibility(GONE);
        // Stopping the animation after hiding means a hidden spinner does no animation work until
        // show runs again.
        spinnerView.clearAnimation();
    }
}
