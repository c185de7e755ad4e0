package com.zentero.qcoinpay.main;

import android.app.Activity;

import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.navigation.PageNavigator;
import com.zentero.qcoinpay.payview.bindmobile.SetMobilePwdPage;
import com.zentero.qcoinpay.utils.ToastUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 绑定手机：查手机号能否绑定到当前账号，可以则进入设置手机支付密码。
 */
public class BindMobileAct {

	/** 绑定页面上的说明，空时页面用默认文字 */
	public String bindLabel;
	/** 通过检查的手机号 */
	public String mobile;
	private final Activity activity;
	private final PageNavigator navigator;
	private final String token;

	public BindMobileAct(Activity activity, PageNavigator navigator, String token, String bindLabel) {
		this.activity = activity;
		this.navigator = navigator;
		this.token = token;
		this.bindLabel = bindLabel;
	}

	public void checkAccountExist(final String phone) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("mobile", phone);
		QcoinUtil.request(activity, "account_by_phone", params, new QcoinUtil.ResultListener() {
			@Override
			public void onResult(int errno, String errmsg, JSONObject data) {
				if (errno != 0) {
					ToastUtils.showToast(activity, errmsg);
					return;
				}
				mobile = phone;
				navigator.showPage(new SetMobilePwdPage(activity, navigator));
			}
		});
	}

	public void goBack() {
		navigator.goBack();
	}

	public void handleExit() {
		navigator.handleExit();
	}
}
