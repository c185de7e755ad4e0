package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带半透明遮罩的白色对话框：一段文字、左右两个按钮；点遮罩关闭对话框。
 */
public class WhiteDialogViewWithShade extends FrameLayout {

	private final DialogView dialogView;

	public WhiteDialogViewWithShade(Context context) {
		super(context);
		setBackgroundColor(0x80000000);
		dialogView = new DialogView(context);
		addView(dialogView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (dialogView.listener != null) {
					dialogView.listener.onClose();
				}
			}
		});
	}

	public DialogView getDialogView() {
		return dialogView;
	}

	public void dismiss() {
		setVisibility(View.GONE);
	}

	public static class DialogView extends LinearLayout {

		private final TextView text;
		private final Button leftButton;
		private final Button rightButton;
		private DialogListener listener;

		DialogView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setClickable(true);
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			setPadding(pad, pad, pad, pad);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setCornerRadius(pad / 2);
			setBackgroundDrawable(bg);
			text = new TextView(context);
			text.setTextColor(Color.BLACK);
			addView(text);
			LinearLayout buttons = new LinearLayout(context);
			leftButton = new Button(context);
			rightButton = new Button(context);
			buttons.addView(leftButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			buttons.addView(rightButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			addView(buttons);
			leftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCancel();
					}
				}
			});
			rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onRetry();
					}
				}
			});
		}

		public void setText(String message) {
			text.setText(message);
		}

		/** 文字为空时不显示该按钮 */
		public void setLeftButtonText(String label) {
			leftButton.setText(label);
			leftButton.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		}

		public void setRightButtonText(String label) {
			rightButton.setText(label);
			rightButton.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		}

		public void setListener(DialogListener dialogListener) {
			listener = dialogListener;
		}
	}
}
