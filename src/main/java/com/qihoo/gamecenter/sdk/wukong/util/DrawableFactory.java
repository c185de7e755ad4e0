package com.qihoo.gamecenter.sdk.wukong.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

/**
 * 悟空界面用到的代码生成的图形与浮窗参数。圆角依次为左上、右上、右下、左下。
 */
public class DrawableFactory {

    /** 浮窗对话框：宽最多360dp，高为屏幕高减去边距，水平居中，可拖动（左上对齐）。 */
    public static WindowManager.LayoutParams createDialogLayoutParams(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int margin = AppInfoUtils.dipToPx(activity, 8.0F);
        int statusHeight = WukongUtils.isFullScreen(activity) ? 0 : WukongUtils.getStatusBarHeight(activity);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                Math.min(dm.widthPixels - 2 * margin, AppInfoUtils.dipToPx(activity, 360.0F)),
                dm.heightPixels - statusHeight - 2 * margin,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.RGBA_8888);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = (dm.widthPixels - lp.width) / 2;
        lp.y = margin;
        return lp;
    }

    public static ColorStateList createColorStateList(Context context, int normal, int pressed, int focused) {
        return new ColorStateList(new int[][] { { android.R.attr.state_pressed }, { android.R.attr.state_focused }, {} },
                new int[] { pressed, focused, normal });
    }

    public static Drawable createStateDrawable(Context context, int normal, int pressed, int focused,
                                               float r1, float r2, float r3, float r4) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed }, createGradientDrawable(context, pressed, r1, r2, r3, r4));
        drawable.addState(new int[] { android.R.attr.state_focused }, createGradientDrawable(context, focused, r1, r2, r3, r4));
        drawable.addState(new int[] {}, createGradientDrawable(context, normal, r1, r2, r3, r4));
        return drawable;
    }

    public static Drawable createGradientDrawable(Context context, int color, float r1, float r2, float r3, float r4) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(new float[] { r1, r1, r2, r2, r3, r3, r4, r4 });
        return drawable;
    }

    /** 缩略图、轮播图底部文字的暗色衬底。 */
    public static Drawable createDefaultDrawable() {
        return createBottomTopGradient(0x99000000, 0x00000000);
    }

    public static Drawable createTopBottomGradient(int startColor, int endColor) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { startColor, endColor });
    }

    public static Drawable createBottomTopGradient(int startColor, int endColor) {
        return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { startColor, endColor });
    }
}
