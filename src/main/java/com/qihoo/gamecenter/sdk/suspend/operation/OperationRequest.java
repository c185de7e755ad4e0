package com.qihoo.gamecenter.sdk.suspend.operation;

import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2.NameValue;
import com.qihoo.gamecenter.sdk.suspend.operation.model.OperationInfo;
import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 按本机的rom、品牌与系统版本向服务器取浮窗权限引导的数据；后台线程请求，结果回到发起请求的线程。
 */
public class OperationRequest {

	private final Context context;
	private final OperationCallback callback;
	private final Handler handler = new Handler();

	public OperationRequest(Context context, OperationCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void request(final String rom, final String brand, final String sdkInt, final String appInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject result = fetch(rom, brand, sdkInt, appInfo);
				handler.post(new Runnable() {
					@Override
					public void run() {
						int code = result != null ? result.optInt("errno", -1) : -1;
						JSONObject data = result != null ? result.optJSONObject("data") : null;
						if (callback != null) {
							callback.onResult(code, result != null ? result.optString("errmsg") : "网络错误",
									code == 0 && data != null ? OperationInfo.parse(data) : null);
						}
					}
				});
			}
		}).start();
	}

	private JSONObject fetch(String rom, String brand, String sdkInt, String appInfo) {
		try {
			List params = new ArrayList();
			params.add(new NameValue("appid", AppInfoUtils.getAppId(context)));
			params.add(new NameValue("nonce", HttpParams2.generateNonce()));
			List userParams = new ArrayList();
			userParams.add(new NameValue("rom", rom));
			userParams.add(new NameValue("brand", brand));
			userParams.add(new NameValue("sdk", sdkInt));
			userParams.add(new NameValue("appinfo", appInfo));
			userParams.add(new NameValue("sdkver", HttpParams2.getSdkVersion()));
			String key = HttpParams2.generateSecretKey();
			String url = HttpParams2.buildSignedUrl("http://api.gamebox.360.cn/10/popup/floatguide?", params, userParams, userParams, key);
			return new JSONObject(HttpParams2.decryptResponse(ServerAgentWrap.fetchResultWithValue(context, url, key), key));
		} catch (Exception e) {
			DebugLog.log("FloatOperation", e);
			return null;
		}
	}
}
