/*
 * Builds a floating view holding a single image, sized by FloatIconSize, and attaches it through
 * the inherited addView and removeView using layout params supplied by the callback. The image is
 * the file at imagePath when it exists, otherwise a packaged default resource. addToWindow and
 * removeFromWindow are paired through the iconView field, which is set only after addView
 * succeeds.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.wukong;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatIconSize;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao.FloatWindowHelper;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager;
import com.qihoo.gamecenter.sdk.support.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.File;

/**
 * 悟空图标
 */
public class WuKongIconView extends FloatWindowHelper {

    private String imagePath;

    private View iconView = null;

    private SuspendManager.FloatCallback listener = null;

    private View.OnClickListener clickListener = null;

    public WuKongIconView(Activity activity, SuspendManager.FloatCallback listener,
                          String imagePath, View.OnClickListener clickListener) {
        super(activity);

        this.listener = listener;
        this.imagePath = imagePath;
        this.clickListener = clickListener;
    }

    /**
     * 添加到窗口
     */
    void addToWindow() {
        // The iconView == null guard keeps a second call from adding a second view; listener is
        // required because it supplies the window layout params.
        if (activity != null && listener != null && iconView == null) {
            WindowManager.LayoutParams param = listener.getLayoutParams();
            if (param != null) {
                // 构建界面并添加到窗口管理器
                View view = createView();
                // iconView is assigned only when the add succeeds, so after a failed add
                // removeFromWindow does nothing.
                if (view != null && addView(view, param)) {
                    Logger.debug(
                            "WuKongIconView", "addToWindowManager ok");

                    iconView = view;

                    // 设置点击事件
                    if (clickListener != null)
                        iconView.setOnClickListener(clickListener);
                }
            }
        }
    }

    /**
     * 从窗口管理器移除界面
     */
    void removeFromWindow() {
        if (iconView != null) {
            // 从窗口管理器移除
            removeView(iconView);

            // Clearing the field lets addToWindow attach a fresh view later.
            iconView = null;

            Logger.debug(
                    "WuKongIconView", "removeFromWindowManager ok");
        }
    }

    /**
     * 创建界面
     */
    protected View createView() {

        // activity is the field inherited from FloatWindowHelper, set through super(activity).
        if (activity == null) return null;

        LinearLayout iconLayout = new LinearLayout(activity);

        iconLayout.setOrientation(LinearLayout.HORIZONTAL);
        iconLayout.setGravity(Gravity.CENTER_VERTICAL);

        // 图标大小
        int size = FloatIconSize.getSize(activity);

        // 设置图标区域的尺寸
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
        ImageView iconImage = new ImageView(activity);
        iconImage.setLayoutParams(iconParams);
        // FIT_XY stretches the picture to the square of size by size pixels without keeping its
        // aspect ratio.
        iconImage.setScaleType(ImageView.ScaleType.FIT_XY);

        File imageFile = new File(imagePath);
        // getCachedPath gives "" while the download is not in place. The existence check is
        // repeated because the file may be gone by the time the view is built.
        if (TextUtils.isEmpty(imagePath) || !imageFile.exists()) {
            // 采用默认图标
            ResourceLoader.getInstance(activity).setBackgroundResource((View) iconImage, 67108960);
        } else {
            // 采用下载后替换的图标
            iconImage.setImageDrawable(BitmapDrawable.createFromPath(imagePath));
        }
        iconLayout.addView(iconImage);

        return iconLayout;
    }
}
