package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * 代码布局用的按钮：去掉系统按钮的最小尺寸与大写，按下时半透明。
 */
public class CustButton extends Button {

	public CustButton(Context context) {
		super(context);
	}

	public void setupStyle() {
		setMinWidth(0);
		setMinHeight(0);
		setMinimumWidth(0);
		setMinimumHeight(0);
		setAllCaps(false);
	}

	public void setupTouchEffect() {
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					setAlpha(0.7f);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					setAlpha(1.0f);
				}
				return false;
			}
		});
	}

	public void applyStyle() {
		setupStyle();
	}

	public void applyTouchEffect() {
		setupTouchEffect();
	}
}
