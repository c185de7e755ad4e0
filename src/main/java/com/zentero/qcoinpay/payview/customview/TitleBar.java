package com.zentero.qcoinpay.payview.customview;

import android.app.Activity;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.utils.ViewUtils;

/**
 * 360币页面的标题栏：左边返回，中间标题。
 */
public class TitleBar extends RelativeLayout {

	private final TextView backView;
	private final TextView titleView;

	public TitleBar(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		setBackgroundColor(0xFFFB6A00);
		int padding = ViewUtils.dip2px(activity, 15);
		backView = new TextView(activity);
		backView.setText("<");
		backView.setTextColor(0xFFFFFFFF);
		backView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		backView.setGravity(Gravity.CENTER);
		backView.setPadding(padding, 0, padding, 0);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_LEFT, TRUE);
		addView(backView, lp);

		titleView = new TextView(activity);
		titleView.setTextColor(0xFFFFFFFF);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT, TRUE);
		addView(titleView, lp);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setOnBackClickListener(View.OnClickListener listener) {
		backView.setOnClickListener(listener);
	}

	public void setBackListener(View.OnClickListener listener) {
		setOnBackClickListener(listener);
	}
}
