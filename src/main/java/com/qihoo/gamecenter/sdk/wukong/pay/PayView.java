/*
 * Builds the recharge screen entirely in code and drives one payment at a time. The two-argument
 * constructor lays out the views for the current screen orientation, then fetches the list of
 * amounts. Once the list arrives, the user picks an amount in PayAmountLayout and a channel
 * through a dialog, and the pay button dispatches to the Alipay or WeChat channel. Every channel
 * and the order status checker report back through the single payCallback, which toggles the
 * shared loading overlay and feeds handlePayResult. That method maps each outcome to payStatus and
 * writes it into the activity result, which is how the caller learns the outcome.
 */
package com.qihoo.gamecenter.sdk.wukong.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stat.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.wukong.pay.data.PayAmountData;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.LoadingView;
import com.qihoo.gamecenter.sdk.wukong.pay.channel.AlipayChannel;
import com.qihoo.gamecenter.sdk.wukong.pay.channel.PayStatusChecker;
import com.qihoo.gamecenter.sdk.wukong.pay.channel.WeixinChannel;
import com.qihoo.gamecenter.sdk.wukong.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.wukong.util.WukongUtils;

import java.util.ArrayList;

public class PayView extends FrameLayout implements View.OnClickListener, PayAmountCardView.OnSelectChangedListener {
	private Activity activity;
	private TextView amountView;
	private PayAmountLayout payAmountLayout;
	private TextView payButton;
	private LinearLayout alipayRow;
	private LinearLayout quickPayLayout;
	private String payType;
	private String amount = "";
	private ImageView alipayIcon;
	private TextView alipayLabel;
	private RelativeLayout closeButton;
	private Dialog payTypeDialog;
	/**
	 * Created by createLoadingView during initViews; showLoading and hideLoading do nothing while
	 * it is null.
	 */
	private LoadingView loadingView = null;
	/**
	 * Read from the resource configuration; initViews treats the value 2, landscape, as the signal
	 * for the two-column layout.
	 */
	private int orientation;
	// 0 失败，1 成功，2 处理中
	private int payStatus = 0;

	public PayView(Activity activity) {
		super(activity);
		this.activity = activity;
		// Alipay stays the channel until the user picks another one in the pay type dialog.
		payType = "zfb";
		setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		setBackgroundColor(-855310);		
		// Captured here because the two-argument constructor runs initViews next, and the layout
		// branch depends on this value.
		orientation = getResources().getConfiguration().orientation;
	}

	public PayView(Activity activity, boolean land) {
		// Order matters: the delegate constructor sets orientation, initViews then creates the
		// loading overlay, and loadPayInfo shows that overlay immediately.
		this(activity);
		initViews();
		loadPayInfo();
	}

	private View createTitleBar() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, AppInfoUtils.dip2px(activity, 48.0F));
		RelativeLayout titleLayout = new RelativeLayout(activity);
		titleLayout.setBackgroundColor(-1626063);
		titleLayout.setLayoutParams(params);
		
		// 关闭按钮
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(AppInfoUtils.dip2px(activity, 42.0F), -1);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		// The field holds the clickable container; the ImageView declared below reuses the name
		// only as a local, so onClick compares against this container.
		closeButton = new RelativeLayout(activity);
		closeButton.setLayoutParams(closeParams);
		titleLayout.addView(closeButton);
		
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		closeButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		ImageView closeButton = new ImageView(activity);
		closeButton.setLayoutParams(closeButtonParams);
		closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
		ResourceLoader.getInstance(activity).setBackgroundResource((View) closeButton, 4195227);
		this.closeButton.addView(closeButton);
		// Clicks are registered on the container, so the whole 42 dp strip closes the screen, not
		// just the icon.
		this.closeButton.setOnClickListener(this);
		
		// 标题
		TextView textView = new TextView(activity);
		textView.setText("充值");
		textView.setTextColor(-1);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
		textView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, -1);
		textParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		titleLayout.addView(textView, textParams);
		
		return titleLayout;
	}

	private void initViews() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
		LinearLayout layout = new LinearLayout(activity);
		layout.setBackgroundColor(-855310);
		
		// 支付金额栏
		LinearLayout payAmountRow = new LinearLayout(activity);
		payAmountRow.setBackgroundColor(-1);
		payAmountRow.setOrientation(LinearLayout.HORIZONTAL);
		payAmountRow.setPadding(AppInfoUtils.dip2px(activity, 16.0F), 0, AppInfoUtils.dip2px(activity, 16.0F), 0);
		
		// "支付金额" 标签
		TextView amountLabel = new TextView(activity);
		amountLabel.setText("支付金额");
		amountLabel.setTextColor(-11908534);
		amountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
		
		// 金额显示
		amountView = new TextView(activity);
		// Shows 0 until an amount is selected; onSelectChanged rewrites the text with the same
		// template.
		amountView.setText(Html.fromHtml(String.format(
				"<big><big><b><font color='#f5a623'>%1$s</font></b></big></big>&nbsp;&nbsp;<font color='#4a4a4a'>%2$s</font>",
				new Object[] { "0", "元" })));
		amountView.setTextColor(-678365);
		amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
		
		// 快速充值容器
		quickPayLayout = new LinearLayout(activity);
		// Hidden until showPayInfo receives a non-empty amount list.
		quickPayLayout.setVisibility(View.GONE);
		quickPayLayout.setBackgroundColor(-1);
		quickPayLayout.setOrientation(LinearLayout.VERTICAL);
		quickPayLayout.setPadding(AppInfoUtils.dip2px(activity, 16.0F), 0, AppInfoUtils.dip2px(activity, 16.0F), AppInfoUtils.dip2px(activity, 16.0F));
		
		// "快速充值" 标题
		TextView quickPayLabel = new TextView(activity);
		quickPayLabel.setText("快速充值");
		quickPayLabel.setTextColor(-11908534);
		quickPayLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
		quickPayLabel.setPadding(0, AppInfoUtils.dip2px(activity, 12.0F), 0, AppInfoUtils.dip2px(activity, 10.0F));
		
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(-2, -2);
		quickPayLayout.addView(quickPayLabel, params3);
		
		// 金额选择布局
		payAmountLayout = new PayAmountLayout(activity);
		// Selection changes come back to onSelectChanged, which updates the amount text.
		payAmountLayout.setOnSelectChangedListener(this);
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(-1, -2);
		quickPayLayout.addView(payAmountLayout, params4);
		
		// 支付选项行
		alipayRow = new LinearLayout(activity);
		alipayRow.setBackgroundColor(-1);
		alipayRow.setOrientation(LinearLayout.HORIZONTAL);
		alipayRow.setPadding(AppInfoUtils.dip2px(activity, 16.0F), 0, AppInfoUtils.dip2px(activity, 16.0F), 0);
		// The whole row is clickable and opens the pay type dialog; updatePayTypeIcon swaps its
		// icon and label.
		alipayRow.setOnClickListener(this);
		
		// 支付方式图标
		alipayIcon = new ImageView(activity);
		ResourceLoader.getInstance(activity).setBackgroundResource((View) alipayIcon, 4195196);
		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(AppInfoUtils.dip2px(activity, 36.0F), AppInfoUtils.dip2px(activity, 36.0F));
		params5.gravity = 16;
		alipayRow.addView(alipayIcon, params5);
		
		// 支付方式标签
		alipayLabel = new TextView(activity);
		alipayLabel.setText("支付宝支付");
		alipayLabel.setTextColor(-11908534);
		alipayLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
		alipayLabel.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(-1, -2);
		params6.gravity = 16;
		params6.leftMargin = AppInfoUtils.dip2px(activity, 8.0F);
		params6.weight = 1.0F;
		alipayRow.addView(alipayLabel, params6);
		
		// 箭头图标
		ImageView arrowIcon = new ImageView(activity);
		ResourceLoader.getInstance(activity).setBackgroundResource((View) arrowIcon, 4195226);
		LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(-2, -2);
		params7.gravity = 16;
		alipayRow.addView(arrowIcon, params7);
		
		// 立即支付按钮
		payButton = new TextView(activity);
		payButton.setText("立即支付");
		payButton.setTextColor(-1);
		payButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
		payButton.setGravity(Gravity.CENTER);
		ResourceLoader.getInstance(activity).setBackgroundResource(payButton, 12583774);
		payButton.setOnClickListener(this);
		
		// 横屏布局
		if (orientation == 2) {
			LinearLayout.LayoutParams params10 = new LinearLayout.LayoutParams(-1, -1);
			layout.setOrientation(LinearLayout.VERTICAL);
			addView(layout, params10);
			layout.addView(createTitleBar(), new LinearLayout.LayoutParams(-1, AppInfoUtils.dip2px(activity, 48.0F)));
			LinearLayout contentLayout = new LinearLayout(activity);
			LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams(-1, -1);
			contentLayout.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(contentLayout, params11);
			LinearLayout leftLayout = new LinearLayout(activity);
			leftLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams params12 = new LinearLayout.LayoutParams(-1, -1);
			params12.weight = 1.0F;
			contentLayout.addView(leftLayout, params12);
			LinearLayout.LayoutParams params13 = new LinearLayout.LayoutParams(-1, -1);
			params13.gravity = Gravity.CENTER_VERTICAL;
			params13.weight = 1.0F;
			quickPayLayout.setGravity(Gravity.CENTER_VERTICAL);
			leftLayout.addView(quickPayLayout, params13);
			LinearLayout.LayoutParams params14 = new LinearLayout.LayoutParams(-1, -1);
			params14.weight = 2.9F;
			params14.topMargin = AppInfoUtils.dip2px(activity, 2.0F);
			leftLayout.addView(alipayRow, params14);
			LinearLayout rightLayout = new LinearLayout(activity);
			rightLayout.setOrientation(LinearLayout.VERTICAL);
			rightLayout.setBackgroundColor(-1);
			rightLayout.setPadding(AppInfoUtils.dip2px(activity, 18.0F), AppInfoUtils.dip2px(activity, 14.0F), 
					AppInfoUtils.dip2px(activity, 18.0F), AppInfoUtils.dip2px(activity, 14.0F));
			LinearLayout.LayoutParams params15 = new LinearLayout.LayoutParams(-1, -1);
			params15.weight = 1.3F;
			params15.leftMargin = AppInfoUtils.dip2px(activity, 2.0F);
			contentLayout.addView(rightLayout, params15);
			LinearLayout.LayoutParams params16 = new LinearLayout.LayoutParams(-2, -2);
			params16.gravity = Gravity.CENTER_VERTICAL;
			rightLayout.addView(amountLabel, params16);
			LinearLayout.LayoutParams params17 = new LinearLayout.LayoutParams(-1, -2);
			params17.gravity = Gravity.CENTER_HORIZONTAL;
			params17.topMargin = AppInfoUtils.dip2px(activity, 42.0F);
			amountView.setGravity(Gravity.CENTER_HORIZONTAL);
			rightLayout.addView(amountView, params17);
			LinearLayout.LayoutParams params18 = new LinearLayout.LayoutParams(AppInfoUtils.dip2px(activity, 180.0F), AppInfoUtils.dip2px(activity, 48.0F));
			params18.gravity = Gravity.CENTER_HORIZONTAL;
			params18.topMargin = AppInfoUtils.dip2px(activity, 63.0F);
			rightLayout.addView(payButton, params18);
		} else {
			// 竖屏布局
			LinearLayout.LayoutParams params19 = new LinearLayout.LayoutParams(-1, -1);
			// Portrait stacks the title bar, amount row, amount cards, pay type row and pay button
			// in one vertical column.
			layout.setOrientation(LinearLayout.VERTICAL);
			addView(layout, params19);
			layout.addView(createTitleBar());
			layout.addView(payAmountRow, new LinearLayout.LayoutParams(-1, 
					AppInfoUtils.dip2px(activity, 60.0F)));
			LinearLayout.LayoutParams params20 = new LinearLayout.LayoutParams(-2, -2);
			params20.gravity = Gravity.CENTER_VERTICAL;
			payAmountRow.addView(amountLabel, params20);
			amountView.setGravity(Gravity.RIGHT);
			LinearLayout.LayoutParams params21 = new LinearLayout.LayoutParams(-1, -2);
			params21.gravity = Gravity.CENTER_VERTICAL;
			params21.weight = 1.0F;
			payAmountRow.addView(amountView, params21);
			LinearLayout.LayoutParams params22 = new LinearLayout.LayoutParams(-1, AppInfoUtils.dip2px(activity, 204.0F));
			params22.topMargin = AppInfoUtils.dip2px(activity, 8.0F);
			layout.addView(quickPayLayout, params22);
			LinearLayout.LayoutParams params23 = new LinearLayout.LayoutParams(-1, AppInfoUtils.dip2px(activity, 56.0F));
			params23.topMargin = AppInfoUtils.dip2px(activity, 8.0F);
			layout.addView(alipayRow, params23);
			LinearLayout.LayoutParams params24 = new LinearLayout.LayoutParams(AppInfoUtils.dip2px(activity, 306.0F), AppInfoUtils.dip2px(activity, 48.0F));
			params24.gravity = Gravity.CENTER_HORIZONTAL;
			params24.topMargin = AppInfoUtils.dip2px(activity, 24.0F);
			layout.addView(payButton, params24);
		}
		
		// Added last so that, in this FrameLayout, the loading overlay draws above the whole form.
		addView(createLoadingView());
	}
	
	/**
	 * 加载支付信息
	 */
	private void loadPayInfo() {
		// The overlay covers the form until the listener below reports.
		showLoading();
		PayAmountData.PayInfoListener listener = new PayAmountData.PayInfoListener() {
			@Override
			public void onResult(PayAmountData.PayInfoResponse response) {
				hideLoading();
				// A failed request shows the response message and closes the screen, so no payment
				// can start without the amount list.
				if (!response.isSuccess()) {
					ToastUtil.showToast(activity, response.getMessage());
					activity.finish();
				} else {
					showPayInfo(response);
				}

			}
		};
		PayAmountData.requestPayInfo(activity, listener);

	}
	
	/**
	 * 开始支付
	 */
	private void startPay() {
		// Disabled so repeated taps cannot start a second payment; handlePayResult re-enables it
		// when a result arrives.
		payButton.setEnabled(false);
		// Needs a selected amount, which showPayInfo provides by selecting index 0.
		String orderNo = payAmountLayout.getSelectedAmount().getOrderNo();
		String money = payAmountLayout.getSelectedAmount().getMoney();
		// Only these two channel codes are dispatched; both channels report back through
		// payCallback.
		if (payType.equals("zfb")) {
			ErrorReporter.onEvent(activity, "360sdk_wukong_alipay_click");
			new AlipayChannel().pay(activity, money, orderNo, payCallback);
		} else if (payType.equals("weixin")) {
			ErrorReporter.onEvent(activity, "360sdk_wukong_wxpay_click");
			new WeixinChannel().pay(activity, money, orderNo, payCallback);
		}
	}
	
	/**
	 * 显示支付类型选择对话框
	 */
	private void showPayTypeDialog() {
		// A new view and dialog are built on each row tap; the field keeps the latest dialog so
		// the listener can dismiss it.
		PayTypeChangeView changeView = new PayTypeChangeView(activity);
		changeView.setCurrentPayType(payType);
		changeView.setSelectChangeListener(new PayTypeChangeView.OnPayTypeChangeListener() {
			@Override
			public void onPayTypeSelected(String type) {
				payType = type;
				updatePayTypeIcon();
				if (payTypeDialog != null) {
					payTypeDialog.dismiss();
				}
			}
		});
		
		payTypeDialog = new Dialog(activity);
		payTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		payTypeDialog.setContentView(changeView);
		
		Window window = payTypeDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The fixed 276 by 170 dp size is converted to pixels for the current screen density.
		params.width = AppInfoUtils.dip2px(activity, 276.0F);
		params.height = AppInfoUtils.dip2px(activity, 170.0F);
		window.setAttributes(params);
		payTypeDialog.show();
	}
	
	/**
	 * 更新支付类型图标和标签
	 */
	private void updatePayTypeIcon() {
		// An unrecognised type leaves the current icon and label unchanged.
		if (payType.equals("zfb")) {
			ResourceLoader.getInstance(activity).setBackgroundResource((View) alipayIcon, 
					4195196);
			alipayLabel.setText("支付宝支付");
		} else if (payType.equals("weixin")) {
			ResourceLoader.getInstance(activity).setBackgroundResource((View) alipayIcon, 
					4195195);
			alipayLabel.setText("微信支付");
		}
	}

	/**
	 * 创建加载动画视图
	 */
	protected View createLoadingView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
		params.gravity = Gravity.CENTER;
		LoadingView loadingView = new LoadingView(activity);
		loadingView.setLayoutParams(params);
		loadingView.setBackground(true);
		// Stored in the field so showLoading and hideLoading can reach it.
		PayView.this.loadingView = loadingView;
		return loadingView;
	}
	
	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View view) {
		// Views are matched by identity against the fields set in initViews and createTitleBar.
		if (view == payButton) {
			// Payment starts only when this helper returns true.
			if (WukongUtils.showNetworkErrorToast((Context) activity)) {
				startPay();
			}
		} else if (view == alipayRow) {
			showPayTypeDialog();
		} else if (view == closeButton) {
			activity.finish();
		}
	}

	@Override
	public void onSelectChanged(PayAmountCardView cardView, boolean isSelected) {
		// The arguments are ignored and the text always follows the current selection. For
		// example, selecting a card whose money is 30 shows 30, two spaces, then 元.
		amount = payAmountLayout.getSelectedAmount().getMoney();
		amountView.setText(Html.fromHtml(String.format(
				"<big><big><b><font color='#f5a623'>%1$s</font></b></big></big>&nbsp;&nbsp;<font color='#4a4a4a'>%2$s</font>",
				new Object[] { amount, "元" })));
	}

	/**
	 * Shared by both channels and by PayStatusChecker, so the result of a status check returns
	 * through the same path as a direct payment.
	 */
	PayViewListener payCallback = new PayViewListener() {
		@Override
		public void onStart() {
			showLoading();
		}

		@Override
		public void onFinish(boolean success, String msg) {
			hideLoading();
		}

		@Override
		public void onResult(PayResult result, String orderNo, String message) {
			hideLoading();
			handlePayResult(result, orderNo, message);
		}
	};
	
	/**
	 * For example, a channel that reports LOCAL_SUCCESS starts a server check and records 2. When
	 * the checker then reports SUCCESS, this method runs again and records 1. LOCERROR matches no
	 * branch and keeps the previous status.
	 */
	public final void handlePayResult(PayResult result, String orderNo, String message) {
		payButton.setEnabled(true);
		// A null or empty message falls back to the generic failure text, which the failure
		// branches then show.
		if (TextUtils.isEmpty(message)) {
			message = "充值失败";
		}
		if (PayResult.FAILURE == result) {
			ToastUtil.showToast(activity, message);
			payStatus = 0;
		} else if (PayResult.ORDER_FAILURE == result) {
			ToastUtil.showToast(activity, message);
			payStatus = 0;
		} else if (PayResult.LOCAL_SUCCESS == result) {
			requestOrder(orderNo);
			payStatus = 2;
		} else if (PayResult.ONGOING == result) {
			ToastUtil.showToast(activity, message);
			payStatus = 2;
		} else if (PayResult.SUCCESS == result) {
			ToastUtil.showToast(activity, "充值成功");
			payStatus = 1;
		}
		// Runs for every outcome, so the activity result always holds the latest payStatus; it
		// does not close the screen.
		finishWithResult();
	}
	
	public void showPayInfo(PayAmountData.PayInfoResponse response) {
		// A null or empty list leaves nothing to buy, so the screen closes.
		if (response.getPayList() == null || response.getPayList().size() == 0) {
			ToastUtil.showToast(activity, "充值信息获取异常，暂时不能充值");
			activity.finish();
		} else {
			quickPayLayout.setVisibility(View.VISIBLE);
			ArrayList payList = response.getPayList();
			payAmountLayout.setPayList(payList);
			// Preselecting the first amount ensures startPay always has a selection.
			payAmountLayout.selectIndex(0);
			payAmountLayout.invalidate();
		}
	}
	
	public void requestOrder(String orderNo) {
		showLoading();
		new PayStatusChecker().checkStatus(activity, orderNo, payCallback);
	}

	protected void showLoading() {
		// Calls hide before show, so consecutive showLoading calls each restart the overlay.
		hideLoading();
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			loadingView.show();
		}
	}

	protected void hideLoading() {
		if (loadingView != null) {
			loadingView.hide();
			loadingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only records the result intent and leaves finishing to the caller; the activity control also
	 * calls it on destroy.
	 */
	public void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("pay_status", payStatus);
		activity.setResult(Activity.RESULT_OK, intent);
	}

	/**
	 * Every callback has an empty default, so a listener overrides only the events it needs.
	 */
	public static abstract class PayViewListener {
		public void onStart() {
		}

		public void onFinish(boolean success, String msg) {
		}

		public void onResult(PayResult result, String orderNo, String message) {
		}
	}
	
	/**
	 * handlePayResult maps five of these values to payStatus; LOCERROR has no branch there.
	 */
	public static enum PayResult {
		SUCCESS, LOCAL_SUCCESS, FAILURE, ORDER_FAILURE, ONGOING, LOCERROR
	}

}
