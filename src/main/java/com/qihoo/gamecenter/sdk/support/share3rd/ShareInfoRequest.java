package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.http.SdkSettings;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;

import org.json.JSONObject;

/**
 * 取一个分享位（slot类型与id）的分享地址、标题和描述：{"errno":0,"data":{"urllist":[{"way","url","title","desc"}]}}。
 */
public class ShareInfoRequest {

	private static final String URL = "http://api.service.example/9/share/getinfo?";
	private final String slotType;
	private final String shareId;

	public ShareInfoRequest(String slotType, String shareId) {
		this.slotType = slotType;
		this.shareId = shareId;
	}

	/** 在后台请求，结果在handler（为null时是主线程）上交给callback；失败时为 {"errno":-1,"errmsg"}。 */
	public void request(final Context context, Handler handler, final IDispatcherCallback callback) {
		final Handler answer = handler != null ? handler : new Handler(Looper.getMainLooper());
		new Thread("ShareInfoRequest") {
			@Override
			public void run() {
				final String result = fetch(context);
				answer.post(new Runnable() {
					@Override
					public void run() {
						callback.onFinished(result);
					}
				});
			}
		}.start();
	}

	private String fetch(Context context) {
		String url = URL + "appid=" + Uri.encode(AppInfoUtils.getAppId(context)) + "&slot_type=" + Uri.encode(slotType)
				+ "&id=" + Uri.encode(shareId);
		JSONObject res = JsonUtils.parseJson(SdkSettings.getInstance(context).get(url));
		if (res != null && res.optInt("error_code", -1) == 0 && res.optJSONObject("content") != null) {
			return res.optJSONObject("content").toString();
		}
		return String.format(ErrorMessages.ERROR_FORMAT, res != null ? res.optString("error_msg") : "请求失败");
	}
}
