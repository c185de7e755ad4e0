package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.suspend.ui.DrawableManager;

/**
 * 支付界面的对话框：标题栏（标题与关闭，关闭即取消）、内容区与左右按钮。style 0为提示框（无标题栏），
 * 其他为带标题栏的面板。getCurrent()是正在显示的那一个；界面已结束时show不再显示，isFinished()为true。
 */
public class PayDialog extends Dialog {

    private static PayDialog current;

    private final Activity activity;
    private final LinearLayout root;
    private final LinearLayout titleBar;
    private final TextView titleView;
    private final TextView closeView;
    private final FrameLayout content;
    private final LinearLayout buttons;

    public PayDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = AppInfoUtils.dip2px(activity, 10F);
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleBar = new LinearLayout(activity);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setPadding(pad, pad, pad, pad);
        titleView = new TextView(activity);
        titleView.setTextSize(16F);
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1F));
        closeView = new TextView(activity);
        closeView.setText("×");
        closeView.setTextSize(20F);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        titleBar.addView(closeView);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content = new FrameLayout(activity);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttons = new LinearLayout(activity);
        buttons.setPadding(pad, pad, pad, pad);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(root);
    }

    public static PayDialog getCurrent() {
        return current;
    }

    public void setStyle(int style) {
        titleBar.setVisibility(style == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setLeftButton(String text, View.OnClickListener listener, int[] backgrounds) {
        addButton(text, listener, backgrounds[0], backgrounds[1], 0);
    }

    public void setRightButton(String text, View.OnClickListener listener, int normal, int pressed) {
        addButton(text, listener, normal, pressed, buttons.getChildCount());
    }

    private void addButton(String text, View.OnClickListener listener, int normal, int pressed, int index) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        DrawableManager.getInstance(activity).setStateBackground(button, normal, pressed, normal);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, AppInfoUtils.dip2px(activity, 40F), 1F);
        lp.leftMargin = lp.rightMargin = AppInfoUtils.dip2px(activity, 5F);
        buttons.addView(button, index, lp);
    }

    public TextView createMessageView(String message, int gravity) {
        TextView view = new TextView(activity);
        view.setText(message);
        view.setGravity(gravity);
        view.setTextSize(15F);
        int pad = AppInfoUtils.dip2px(activity, 20F);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    public void setContent(View view, int width, int height) {
        content.removeAllViews();
        content.addView(view, new FrameLayout.LayoutParams(width, height, Gravity.CENTER_HORIZONTAL));
    }

    @Override
    public void setContentView(View view) {
        setContent(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        content.setPadding(left, top, right, bottom);
    }

    public void setBackground(int resId) {
        Drawable background = DrawableManager.getInstance(activity).getDrawable(resId);
        if (background != null) {
            root.setBackgroundDrawable(background);
        }
    }

    public void setCloseVisible(boolean visible) {
        closeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void show() {
        if (isFinished()) {
            return;
        }
        current = this;
        super.show();
    }

    @Override
    public void dismiss() {
        if (current == this) {
            current = null;
        }
        super.dismiss();
    }

    /** 界面已结束（对话框不能再显示） */
    public boolean isFinished() {
        return activity.isFinishing();
    }
}
