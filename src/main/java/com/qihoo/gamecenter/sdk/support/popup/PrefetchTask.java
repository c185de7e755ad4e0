package com.qihoo.gamecenter.sdk.support.popup;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 取用户的SDK开关（消息提醒、加速、客服、论坛、支付密码），请求方式同QuitInfoTask。
 */
public class PrefetchTask extends AsyncTask<String, Void, PrefetchTask.PrefetchResult> {

	private Context context;
	private BaseTask.Callback callback;

	public PrefetchTask(Context context, BaseTask.Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected PrefetchResult doInBackground(String... params) {
		final String url = "http://api.service.example/9/sdk/prefetch?";
		List<HttpParams2.NameValue> appParams = new ArrayList<HttpParams2.NameValue>();
		appParams.add(new HttpParams2.NameValue("appid", AppInfoUtils.getAppId(context)));
		appParams.add(new HttpParams2.NameValue("nonce", HttpParams2.getNonce()));
		List<HttpParams2.NameValue> userParams = new ArrayList<HttpParams2.NameValue>();
		userParams.add(new HttpParams2.NameValue("access_token", AccountManager.getAccessToken()));
		userParams.add(new HttpParams2.NameValue("qid", AppInfoUtils.getStringAt(0, params)));
		final String desKey = HttpParams2.getDesKey();
		String signedUrl = HttpParams2.buildSignedUrl(url, appParams, userParams, userParams, desKey);
		String result = HttpParams2.decryptResult(ServerAgentWrap.fetchResultWithValue(context, signedUrl, desKey), desKey);
		Logger.info("GCPrefetchTask", "result=", result);
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		try {
			JSONObject root = new JSONObject(result);
			PrefetchResult prefetch = new PrefetchResult();
			prefetch.errno = root.optInt("errno", -1);
			prefetch.errmsg = root.optString("errmsg");
			prefetch.data = result;
			JSONObject data = root.optJSONObject("data");
			if (data != null) {
				prefetch.showMessage = data.optInt("has_show_message", 1) != 0;
				prefetch.messageMinInterval = data.optInt("message_min_interval");
				prefetch.messageMaxInterval = data.optInt("message_max_interval");
				prefetch.showMemoryClear = data.optInt("has_show_memory_clear", 1) != 0;
				prefetch.showService = data.optInt("has_show_service", 1) != 0;
				prefetch.showBbs = data.optInt("has_show_bbs", 1) != 0;
				prefetch.prefString = data.optString("pref_string");
				prefetch.payPwdLimitSwitch = data.optInt("pay_pwd_limit_switch") != 0;
				prefetch.payPwdSwitch = data.optInt("pay_pwd_switch") != 0;
				prefetch.qcoinPwdSwitch = data.optInt("qcoin_pwd_switch") != 0;
				prefetch.payPwdLimit = data.optLong("pay_pwd_limit");
			}
			return prefetch;
		} catch (Exception e) {
			Logger.error("GCPrefetchTask", e.toString());
			return null;
		}
	}

	@Override
	protected void onPostExecute(PrefetchResult result) {
		if (result != null) {
			callback.onResult(result.errno, result.errmsg, result);
		} else {
			callback.onResult(-1, "", null);
		}
	}

	public static class PrefetchResult {
		private int errno;
		private String errmsg;
		private String data;
		private boolean showMessage;
		private int messageMinInterval;
		private int messageMaxInterval;
		private boolean showMemoryClear;
		private boolean showService;
		private boolean showBbs;
		private String prefString;
		private boolean payPwdLimitSwitch;
		private boolean payPwdSwitch;
		private boolean qcoinPwdSwitch;
		private long payPwdLimit;

		/** 服务器的整个回复（JSON）。 */
		public String getData() {
			return data;
		}

		public boolean isShowMessage() {
			return showMessage;
		}

		public int getMessageMinInterval() {
			return messageMinInterval;
		}

		public int getMessageMaxInterval() {
			return messageMaxInterval;
		}

		public boolean isShowMemoryClear() {
			return showMemoryClear;
		}

		public boolean isShowService() {
			return showService;
		}

		public boolean isShowBbs() {
			return showBbs;
		}

		public String getPrefString() {
			return prefString;
		}

		public boolean isPayPwdLimitSwitchOn() {
			return payPwdLimitSwitch;
		}

		public boolean isPayPwdSwitchOn() {
			return payPwdSwitch;
		}

		public boolean isQcoinPwdSwitchOn() {
			return qcoinPwdSwitch;
		}

		public long getPayPwdLimit() {
			return payPwdLimit;
		}
	}
}
