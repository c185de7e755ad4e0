package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

/**
 * 随机帐号登录完成的提示：显示登录名，建议绑定手机；"绑定手机"交给onBindPhone，"进入游戏"与返回键交给onClose。
 */
public class RandomAccountLoginFinishDialog extends LinearLayout {

	public interface Callback {
		void onClose();

		void onBindPhone();
	}

	private final TextView nameText;
	private final Callback callback;

	public RandomAccountLoginFinishDialog(Context context, Callback callback) {
		super(context);
		this.callback = callback;
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		int pad = AppInfoUtils.dpToPx(context, 16);
		setPadding(pad, pad, pad, pad);
		TextView title = new TextView(context);
		title.setText("登录成功");
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		addView(title);
		nameText = new TextView(context);
		nameText.setTextColor(Color.DKGRAY);
		nameText.setPadding(0, pad, 0, 0);
		addView(nameText);
		TextView tip = new TextView(context);
		tip.setText("这是系统为您分配的帐号，绑定手机号后可用手机号登录，也能用于找回密码。");
		tip.setTextColor(Color.GRAY);
		tip.setPadding(0, 0, 0, pad);
		addView(tip);
		LinearLayout buttons = new LinearLayout(context);
		Button bind = new Button(context);
		bind.setText("绑定手机");
		Button close = new Button(context);
		close.setText("进入游戏");
		buttons.addView(bind, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(close, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(buttons);
		bind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RandomAccountLoginFinishDialog.this.callback.onBindPhone();
			}
		});
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
	}

	public void setLoginName(String name) {
		nameText.setText("您的帐号：" + (name == null ? "" : name));
	}

	/** 返回键：同"进入游戏"。 */
	public void handleBack() {
		callback.onClose();
	}

	public void dismiss() {
		setVisibility(View.GONE);
	}
}
