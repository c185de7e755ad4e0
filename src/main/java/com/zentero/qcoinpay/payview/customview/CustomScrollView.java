package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.widget.ScrollView;

/**
 * 360币页面的滚动容器（键盘弹出时页面靠它上移），不显示滚动条。
 */
public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context) {
		super(context);
		setVerticalScrollBarEnabled(false);
		setFillViewport(true);
	}
}
