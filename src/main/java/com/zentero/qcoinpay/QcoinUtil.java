package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.zentero.framework.FrameworkLog;
import com.zentero.framework.client.AsyncHttpClient;
import com.zentero.framework.client.BaseResponseHandler;
import com.zentero.framework.client.RequestParams;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 360币支付模块的入口工具：资源包路径、绑定手机，以及对360币服务器的请求。
 */
public class QcoinUtil {

	private static final String TAG = "QcoinUtil";
	/** 360币服务器接口（经HttpUtils.normalizeUrl，随sdk.server.url设置） */
	private static final String SERVER = "http://mpay.qcoin.example/qcoin/";

	private static String resFullPath;

	/** 服务器的回答：errno为0时成功，data是数据；否则errmsg是原因 */
	public interface ResultListener {
		void onResult(int errno, String errmsg, JSONObject data);
	}

	public static void setResFullPath(String path) {
		resFullPath = path;
	}

	public static String getResFullPath() {
		return resFullPath;
	}

	/**
	 * 绑定手机并设置手机支付密码。绑定成功后发出广播：包名 + action。
	 *
	 * @param token 当前账号的token
	 * @param tip 绑定页面上的说明，空时用默认文字
	 */
	public static void bindPhoneNunmber(Activity activity, String token, String mobile1, String mobile2,
			String action, String tip, String smsTip, Object obj) {
		Intent intent = new Intent(activity, QcoinActivity.class);
		intent.putExtra(QcoinActivity.EXTRA_BIND_ACTION, action);
		intent.putExtra("token", token);
		intent.putExtra(QcoinActivity.EXTRA_BIND_TIP, tip);
		activity.startActivity(intent);
	}

	/** 向360币服务器的api接口POST参数，结果在主线程交给listener */
	public static void request(Context context, String api, HashMap<String, String> params,
			final ResultListener listener) {
		new AsyncHttpClient(context).post(HttpUtils.normalizeUrl(SERVER + api), new RequestParams(params), null,
				new BaseResponseHandler() {
					@Override
					public Object processResponse(Header[] headers, HttpEntity entity) {
						return getEntityJSONObject(entity);
					}

					@Override
					public void onSuccess(Header[] headers, Object obj) {
						JSONObject json = (JSONObject) obj;
						if (json == null) {
							onFailed(0);
							return;
						}
						listener.onResult(json.optInt("errno", -1), json.optString("errmsg"), json.optJSONObject("data"));
					}

					@Override
					public void onFailed(int code) {
						FrameworkLog.e(TAG, "request failed: " + code);
						listener.onResult(-1, StringRes.getString(StringKey.net_error), null);
					}
				});
	}
}
