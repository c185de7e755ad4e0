package com.qihoo.gamecenter.sdk.support.gameupdate.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

/**
 * 游戏更新进度：进度条与百分比；非强制更新时可以后台下载或取消。
 */
public class UpdateProgressView extends LinearLayout {

    private ProgressBar progressBar;
    private TextView percentText;
    private Button backgroundButton;
    private Button closeButton;

    public UpdateProgressView(Context context, boolean canBackground, View.OnClickListener listener) {
        super(context);
        setOrientation(VERTICAL);
        int pad = AppInfoUtils.dpToPx(context, 16);
        setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(pad / 2);
        setBackgroundDrawable(bg);

        TextView title = new TextView(context);
        title.setText("正在更新游戏");
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        percentText = new TextView(context);
        percentText.setTextColor(Color.GRAY);
        percentText.setGravity(Gravity.CENTER);
        addView(percentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        if (canBackground) {
            backgroundButton = addButton(context, "后台更新", listener);
            closeButton = addButton(context, "取消", listener);
        }
        setProgress(0, 100);
    }

    private Button addButton(Context context, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    public void setProgress(long progress, long max) {
        int percent = max > 0 ? (int) (progress * 100 / max) : 0;
        progressBar.setMax(100);
        progressBar.setProgress(percent);
        percentText.setText(percent + "%");
    }

    public View getBackgroundButton() {
        return backgroundButton;
    }

    public View getCloseButton() {
        return closeButton;
    }
}
