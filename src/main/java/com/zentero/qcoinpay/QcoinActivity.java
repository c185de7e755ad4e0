package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.zentero.qcoinpay.callback.PayCallback;
import com.zentero.qcoinpay.json.models.PayOrder;
import com.zentero.qcoinpay.json.models.PayParams;
import com.zentero.qcoinpay.main.BindMobileAct;
import com.zentero.qcoinpay.main.MimaConfirmAct;
import com.zentero.qcoinpay.navigation.PageNavigator;
import com.zentero.qcoinpay.payview.bindmobile.BindMobilePage;
import com.zentero.qcoinpay.payview.bindmobile.MimaConfirmPage;
import com.zentero.qcoinpay.payview.paymethod.PaymentPanel;
import com.zentero.qcoinpay.payview.paymethod.ProductInfoView;
import com.zentero.qcoinpay.utils.ToastUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 360币支付界面。带EXTRA_BIND_ACTION启动时是绑定手机流程（绑定后发广播：包名 + action）；否则
 * 支付CoinPayment下的单（token、seckey和支付参数）：商品、支付面板，输入手机支付密码后从360币余额
 * 支付，成功时RESULT_OK并带上order_id，返回则RESULT_CANCELED。
 */
public class QcoinActivity extends Activity {

	public static final String EXTRA_BIND_ACTION = "bind_action";
	public static final String EXTRA_BIND_TIP = "bind_tip";

	private PageNavigator navigator;
	private BindMobileAct bindAct;
	private PayParams payParams;
	private PaymentPanel paymentPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		navigator = new PageNavigator(this) {
			@Override
			public void handleExit() {
				setResult(RESULT_CANCELED);
				finish();
			}

			@Override
			public void gotoConfirmMobilePwd(String sec) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", getIntent().getStringExtra("token"));
				params.put("mobile", bindAct.mobile);
				showConfirmPage("set_mobile_pwd", params, sec, new MimaConfirmAct.TokenListener() {
					@Override
					public void onToken(JSONObject data) {
						sendBroadcast(new Intent(getPackageName() + getIntent().getStringExtra(EXTRA_BIND_ACTION))
								.setPackage(getPackageName()));
						setResult(RESULT_OK);
						finish();
					}
				});
			}
		};
		setContentView(navigator.getRootViewGroup());
		if (getIntent().getStringExtra(EXTRA_BIND_ACTION) != null) {
			bindAct = new BindMobileAct(this, navigator, getIntent().getStringExtra("token"),
					getIntent().getStringExtra(EXTRA_BIND_TIP));
			navigator.showPage(new BindMobilePage(this, bindAct));
		} else {
			showPayPanel();
		}
	}

	private void showConfirmPage(String api, HashMap<String, String> params, String firstSec,
			MimaConfirmAct.TokenListener listener) {
		navigator.showPage(new MimaConfirmPage(this,
				new MimaConfirmAct(this, navigator, api, params, firstSec, listener), navigator));
	}

	private HashMap<String, String> orderParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", payParams.token);
		params.put("seckey", payParams.seckey);
		return params;
	}

	private void showPayPanel() {
		payParams = new PayParams(getIntent());
		PayOrder order = payParams.toOrder();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFF5F5F5);
		ProductInfoView productInfo = new ProductInfoView(this);
		layout.addView(productInfo.createView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		productInfo.setProductInfo(order);
		paymentPanel = new PaymentPanel(this, payParams, new PayCallback() {
			@Override
			public void onPayConfirm(PayOrder order) {
				showConfirmPage("check_mobile_pwd", orderParams(), null, new MimaConfirmAct.TokenListener() {
					@Override
					public void onToken(JSONObject data) {
						pay(data.optString("pay_token"));
					}
				});
			}
		});
		paymentPanel.setMobileOrder(order);
		paymentPanel.showPayMethod("MOBILE_QCOIN");
		layout.addView(paymentPanel.getRootLayout(), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		navigator.getRootViewGroup().addView(layout);
	}

	/** 用验证手机支付密码得到的pay_token，从360币余额支付这笔订单 */
	private void pay(String payToken) {
		HashMap<String, String> params = orderParams();
		params.put("pay_token", payToken);
		QcoinUtil.request(this, "pay", params, new QcoinUtil.ResultListener() {
			@Override
			public void onResult(int errno, String errmsg, JSONObject data) {
				if (errno != 0) {
					ToastUtils.showToast(QcoinActivity.this, errmsg);
					return;
				}
				setResult(RESULT_OK, new Intent().putExtra("order_id", data == null ? "" : data.optString("order_id")));
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		navigator.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (paymentPanel != null) {
			paymentPanel.onConfigChanged(newConfig);
		}
		if (navigator.getCurrentPage() != null) {
			navigator.getCurrentPage().onConfigurationChanged(newConfig);
		}
	}
}
