package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

/**
 * 半透明遮罩上的白色对话框：文字、左右两个按钮与关闭按钮，按钮交给DialogListener。
 */
public class WhiteDialogViewWithShade extends FrameLayout {

	private final DialogView dialogView;

	public WhiteDialogViewWithShade(Context context) {
		super(context);
		setBackgroundColor(0x99000000);
		setClickable(true);
		dialogView = new DialogView(context);
		LayoutParams lp = new LayoutParams(AppInfoUtils.dpToPx(context, 280), LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		addView(dialogView, lp);
	}

	public DialogView getDialogView() {
		return dialogView;
	}

	public void dismiss() {
		setVisibility(View.GONE);
	}

	/** 返回键：同关闭按钮。 */
	public void handleBackPressed() {
		dialogView.close.performClick();
	}

	public static class DialogView extends LinearLayout {

		private final TextView text;
		private final Button left;
		private final Button right;
		private final Button close;
		private DialogListener listener;

		public DialogView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setBackgroundColor(Color.WHITE);
			int pad = AppInfoUtils.dpToPx(context, 12);
			setPadding(pad, pad, pad, pad);
			close = new Button(context);
			close.setText("×");
			addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
			((LayoutParams) close.getLayoutParams()).gravity = Gravity.RIGHT;
			text = new TextView(context);
			text.setTextColor(Color.BLACK);
			text.setPadding(0, pad, 0, pad);
			addView(text);
			LinearLayout buttons = new LinearLayout(context);
			left = new Button(context);
			right = new Button(context);
			buttons.addView(left, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			buttons.addView(right, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			addView(buttons);
			OnClickListener click = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener == null) {
						return;
					}
					if (v == left) {
						listener.onCancel();
					} else if (v == right) {
						listener.onRetry();
					} else {
						listener.onClose();
					}
				}
			};
			left.setOnClickListener(click);
			right.setOnClickListener(click);
			close.setOnClickListener(click);
		}

		public void setText(String msg) {
			text.setText(msg);
		}

		public void setLeftButtonText(String msg) {
			left.setText(msg);
		}

		public void setRightButtonText(String msg) {
			right.setText(msg);
		}

		public void setListener(DialogListener listener) {
			this.listener = listener;
		}
	}
}
