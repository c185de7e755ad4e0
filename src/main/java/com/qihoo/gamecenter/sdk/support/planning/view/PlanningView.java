package com.qihoo.gamecenter.sdk.support.planning.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

/**
 * 活动弹窗：游戏图标、活动标题与说明，"知道了"与"查看详情"（有活动地址时）两个按钮。
 */
public class PlanningView extends FrameLayout {

    public interface OnPlanningClickListener {
        void onConfirmClick();

        void onInfoClick();
    }

    private final TextView titleView;
    private final TextView contentView;
    private final Button infoButton;
    private OnPlanningClickListener listener;

    public PlanningView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        int pad = AppInfoUtils.dpToPx(context, 16);
        LinearLayout dialog = new LinearLayout(context);
        dialog.setOrientation(LinearLayout.VERTICAL);
        dialog.setBackgroundColor(Color.WHITE);
        dialog.setPadding(pad, pad, pad, pad);
        ImageView picture = new ImageView(context);
        picture.setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
        dialog.addView(picture, new LinearLayout.LayoutParams(AppInfoUtils.dpToPx(context, 48),
                AppInfoUtils.dpToPx(context, 48)));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        dialog.addView(titleView);
        contentView = new TextView(context);
        contentView.setTextColor(Color.DKGRAY);
        dialog.addView(contentView);
        LinearLayout buttons = new LinearLayout(context);
        Button confirm = new Button(context);
        confirm.setText("知道了");
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirmClick();
                }
            }
        });
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        infoButton = new Button(context);
        infoButton.setText("查看详情");
        infoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInfoClick();
                }
            }
        });
        buttons.addView(infoButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        dialog.addView(buttons);
        addView(dialog, new LayoutParams(AppInfoUtils.dpToPx(context, 300), LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnPlanningClickListener(OnPlanningClickListener listener) {
        this.listener = listener;
    }

    public void update(String title, String content, String url) {
        titleView.setText(title);
        contentView.setText(content);
        infoButton.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
    }
}
