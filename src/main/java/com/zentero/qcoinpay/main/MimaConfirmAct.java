package com.zentero.qcoinpay.main;

import android.app.Activity;

import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;
import com.zentero.qcoinpay.navigation.PageNavigator;
import com.zentero.qcoinpay.utils.ToastUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 手机支付密码页面的提交：把键盘里的密码（getSec）连同params交给服务器的api接口，成功时把
 * 返回的数据交给listener，失败时提示服务器的原因。确认新密码时（firstSec不为空）先比对两次输入，
 * 不一致则提示并回到设置页面。
 */
public class MimaConfirmAct {

	public interface TokenListener {
		void onToken(JSONObject data);
	}

	private final Activity activity;
	private final PageNavigator navigator;
	private final String api;
	private final HashMap<String, String> params;
	private final String firstSec;
	private final TokenListener listener;

	public MimaConfirmAct(Activity activity, PageNavigator navigator, String api, HashMap<String, String> params,
			String firstSec, TokenListener listener) {
		this.activity = activity;
		this.navigator = navigator;
		this.api = api;
		this.params = params;
		this.firstSec = firstSec;
		this.listener = listener;
	}

	public void getToken(TokenKeyboardView keyboard) {
		String sec = keyboard.getSec();
		if (firstSec != null && !firstSec.equals(sec)) {
			ToastUtils.showToast(activity, StringRes.getString(StringKey.mp_not_same));
			navigator.goBack();
			return;
		}
		params.put("sec", sec);
		QcoinUtil.request(activity, api, params, new QcoinUtil.ResultListener() {
			@Override
			public void onResult(int errno, String errmsg, JSONObject data) {
				if (errno != 0) {
					ToastUtils.showToast(activity, errmsg);
				} else {
					listener.onToken(data != null ? data : new JSONObject());
				}
			}
		});
	}
}
