package com.qihoo.gamecenter.sdk.support.gameupdate.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

/**
 * 游戏更新提示：立即更新、省流量更新（可以增量更新时）与以后再说（非强制更新时）。
 */
public class UpdatePromptView extends LinearLayout {

    private Button updateButton;
    private Button patchUpdateButton;
    private Button closeButton;

    public UpdatePromptView(Context context, boolean cancelable, boolean canPatch, View.OnClickListener listener) {
        super(context);
        setOrientation(VERTICAL);
        int pad = AppInfoUtils.dpToPx(context, 16);
        setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(pad / 2);
        setBackgroundDrawable(bg);

        addText(context, "发现新版本", 18);
        addText(context, cancelable ? "游戏有新版本，是否立即更新？" : "游戏有新版本，需要更新后才能继续游戏。", 14);
        updateButton = addButton(context, "立即更新", listener);
        if (canPatch) {
            patchUpdateButton = addButton(context, "省流量更新", listener);
        }
        if (cancelable) {
            closeButton = addButton(context, "以后再说", listener);
        }
    }

    private void addText(Context context, String text, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private Button addButton(Context context, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    public View getCloseButton() {
        return closeButton;
    }

    public View getUpdateButton() {
        return updateButton;
    }

    /** 不能增量更新时为null */
    public View getPatchUpdateButton() {
        return patchUpdateButton;
    }
}
