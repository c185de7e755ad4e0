/*
 * A full-area error panel: a ScrollView with a faint translucent background holding a centered
 * icon above a fixed retry text and a small image. Tapping the icon or the row calls the
 * ReloadListener. showError toasts the given message and makes the panel visible, while hide and
 * reset set it to GONE. The message only appears in the toast; the row text never changes.
 */
package com.qihoo.gamecenter.sdk.wukong.gamechannel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;

public class ReloadView extends ScrollView {

    public interface ReloadListener {
        void onReload();
    }

    /**
     * Shared by the icon and the row. When the listener is null, taps do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onReload();
            }
        }
    };
    private ReloadListener listener = null;
    private ImageView iconView;
    private LinearLayout reloadRow;

    public ReloadView(Context context, ReloadListener listener) {
        super(context);
        this.listener = listener;
        initViews(context);
    }

    private void initViews(Context context) {
        // Alpha 0x14 is 20 out of 255, so the dark gray covers at about 8% opacity.
        setBackgroundDrawable(new ColorDrawable(Color.argb(0x14, 0x28, 0x28, 0x28)));
        // The ScrollView's single child. Center gravity groups the icon and row in the middle.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(frameLayout);
        addView(linearLayout);
        linearLayout.addView(createIconView(context));
        linearLayout.addView(createReloadRow(context));
    }

    /**
     * The icon is 101 by 106 dp, sits 76.7 dp below the top and is stretched with FIT_XY. It is
     * also a tap target for reloading.
     */
    private View createIconView(Context context) {
        ImageView v = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                AppInfoUtils.dpToPx(context, 101.0F), AppInfoUtils.dpToPx(context, 106.0F));
        layoutParams.topMargin = AppInfoUtils.dpToPx(context, 76.7f);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        v.setLayoutParams(layoutParams);
        v.setScaleType(ImageView.ScaleType.FIT_XY);
        ResourceLoader.getInstance(context).setImageResource(v, 4195233);
        iconView = v;
        iconView.setOnClickListener(clickListener);
        return v;
    }

    /**
     * Retry text followed by a 13 dp image with a 7 dp gap. The whole row, not just the text,
     * receives the click.
     */
    private View createReloadRow(Context context) {
        reloadRow = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = AppInfoUtils.dpToPx(context, 10.0F);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        reloadRow.setLayoutParams(layoutParams);
        reloadRow.setOrientation(LinearLayout.HORIZONTAL);
        reloadRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutParams1);
        tv.setIncludeFontPadding(false);
        tv.setPadding(0, 0, 0, 0);
        tv.setTextColor(0xff9b9b9b);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.scaleTextSize(context, 12.0F));
        tv.setText("请求失败，点击重试！");
        reloadRow.addView(tv);
        ImageView iv = new ImageView(context);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                AppInfoUtils.dpToPx(context, 13.0F), AppInfoUtils.dpToPx(context, 13.0F));
        layoutParams2.leftMargin = AppInfoUtils.dpToPx(context, 7.0F);
        iv.setLayoutParams(layoutParams2);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        ResourceLoader.getInstance(context).setImageResource(iv, 4195200);
        reloadRow.addView(iv);
        reloadRow.setOnClickListener(clickListener);
        return reloadRow;
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * setMessage and showMessage act exactly like showError: a toast plus visibility. Nothing is
     * stored.
     */
    public void setMessage(String msg) {
        showError(msg);
    }

    public void showMessage(String msg) {
        showError(msg);
    }

    /**
     * Only hides the panel; no other state is kept to clear.
     */
    public void reset() {
        hide();
    }

    public void showError(String msg) {
        // A null or empty message skips the toast, but the panel is still shown.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showToast(getContext(), msg);
        }
        this.setVisibility(View.VISIBLE);
    }
}
