package com.qihoo.gamecenter.sdk.wukong.pay.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.http.SdkSettings;
import com.qihoo.gamecenter.sdk.wukong.api.WukongUrls;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值接口的应答：先看外层error_code，再看content里的errno/errmsg，成功时data交给子类解析。
 */
public abstract class PayResponse {

	private int code = -1;
	private String message = "网络异常，请稍后重试";

	public boolean isSuccess() {
		return code == 0;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	protected abstract void parseData(JSONObject data) throws JSONException;

	/**
	 * 后台线程请求接口（path为接口路径），GET或POST，params加公共参数并签名；
	 * 解析到response后在主线程执行done。
	 */
	public static void request(final Context context, final String path, final HashMap params, final boolean post,
			final PayResponse response, final Runnable done) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				response.load(context, WukongUrls.getBaseUrl() + path, params, post);
				handler.post(done);
			}
		}).start();
	}

	private void load(Context context, String url, HashMap params, boolean post) {
		try {
			SdkSettings settings = SdkSettings.getInstance(context);
			String result = !post ? settings.doGet(url + WukongUrls.signParamString(context, params))
					: settings.doPost(HttpUtils.encodeParams(WukongUrls.signParamsMap(context, params)), url);
			WukongLog.info("WukongPay", url, " result:", result);
			JSONObject json = new JSONObject(result);
			code = json.optInt("error_code", -1);
			message = json.optString("error_msg", message);
			if (code == 0) {
				JSONObject content = json.getJSONObject("content");
				code = content.optInt("errno", -1);
				message = content.optString("errmsg", "");
				if (code == 0) {
					parseData(content.optJSONObject("data"));
				}
			}
		} catch (Throwable t) {
			WukongLog.error("WukongPay", "request error: ", t);
			code = -1;
		}
	}
}
