package com.zentero.qcoinpay.payview.paymethod;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.framework.ui.ViewClickListener;
import com.zentero.qcoinpay.callback.PayCallback;
import com.zentero.qcoinpay.common.DrawableFactory;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;
import com.zentero.qcoinpay.json.models.PayOrder;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.utils.ViewUtils;

/**
 * 360币支付方式：显示金额和余额。模式0、1余额不足（只提示），2、3、4可以支付（确认按钮）。
 */
public class PaymentSelector {

	private Activity activity;
	private PayCallback payCallback;
	private PayOrder order;
	private int mode;

	public PaymentSelector(Activity activity, PayCallback callback) {
		this.activity = activity;
		this.payCallback = callback;
	}

	public void setOrder(PayOrder order) {
		this.order = order;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isBalanceEnough() {
		return mode >= 2;
	}

	public View createView() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = ViewUtils.dip2px(activity, 15);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(line(StringRes.getString(StringKey.pay_amount) + yuan(order.m), 0xff333333));
		layout.addView(line(StringRes.getString(StringKey.qcoin_balance) + yuan(order.j), 0xff888888));
		if (!isBalanceEnough()) {
			layout.addView(line(StringRes.getString(StringKey.balance_not_enough), 0xffff0000));
			return layout;
		}
		TextView payButton = line(StringRes.getString(StringKey.confirm_pay), 0xffffffff);
		payButton.setGravity(Gravity.CENTER);
		payButton.setBackgroundDrawable(DrawableFactory.createStateDrawable(0xFFFB6A00, 0xFFCCCCCC, 0xFFE15F00,
				ViewUtils.dip2px(activity, 3)));
		payButton.setOnClickListener(new ViewClickListener() {
			@Override
			public void onViewClick(View v) {
				payCallback.onPayConfirm(order);
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				ViewUtils.dip2px(activity, 45));
		lp.topMargin = ViewUtils.dip2px(activity, 25);
		layout.addView(payButton, lp);
		return layout;
	}

	private TextView line(String text, int color) {
		TextView view = new TextView(activity);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		view.setTextColor(color);
		view.setText(text);
		return view;
	}

	private static String yuan(String fen) {
		return String.format("%.2f元", Float.parseFloat(fen) / 100);
	}

	/** 面板重建后回到顶部 */
	public void setScrollView(CustomScrollView scrollView) {
		scrollView.scrollTo(0, 0);
	}
}
