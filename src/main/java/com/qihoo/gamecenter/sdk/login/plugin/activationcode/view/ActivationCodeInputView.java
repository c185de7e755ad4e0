package com.qihoo.gamecenter.sdk.login.plugin.activationcode.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

/**
 * 激活码输入框：输入激活码提交；服务器配置了领取页（showType非空）时显示"获取激活码"链接。
 */
public class ActivationCodeInputView extends LinearLayout {

	public interface Callback {
		void onWebOpen();

		void onSubmit(String code);
	}

	private Callback callback;

	public ActivationCodeInputView(Activity activity, String showType) {
		super(activity);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		int pad = AppInfoUtils.dpToPx(activity, 16);
		setPadding(pad, pad, pad, pad);
		TextView title = new TextView(activity);
		title.setText("本游戏目前处于测试阶段，请输入激活码");
		title.setTextColor(Color.BLACK);
		addView(title);
		final EditText codeEdit = new EditText(activity);
		codeEdit.setHint("激活码");
		codeEdit.setSingleLine(true);
		addView(codeEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Button submit = new Button(activity);
		submit.setText("激活");
		addView(submit);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onSubmit(codeEdit.getText().toString().trim());
				}
			}
		});
		if (showType != null) {
			TextView link = new TextView(activity);
			link.setText("获取激活码");
			link.setTextColor(Color.BLUE);
			addView(link);
			link.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.onWebOpen();
					}
				}
			});
		}
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
