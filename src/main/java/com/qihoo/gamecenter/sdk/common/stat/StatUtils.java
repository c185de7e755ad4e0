package com.qihoo.gamecenter.sdk.common.stat;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

/**
 * 统计事件的附加参数。
 */
public class StatUtils {

	/** {"msg": message} */
	public static HashMap<String, String> buildParams(String message) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("msg", message != null ? message : "");
		return params;
	}

	public static HashMap<String, String> toStatString(String message) {
		return buildParams(message);
	}

	public static HashMap<String, String> toStatMessage(String message) {
		return buildParams(message);
	}

	public static HashMap<String, String> format(String message) {
		return buildParams(message);
	}

	/** 应用的appkey与渠道。 */
	public static HashMap<String, String> buildContextParams(Activity activity) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appkey", AppInfoUtils.getAppKey(activity));
		params.put("channel", AppInfoUtils.getChannel(activity));
		return params;
	}

	public static HashMap<String, String> toStatString(Activity activity) {
		return buildContextParams(activity);
	}

	public static void recordPayAmount(Activity activity, Long amount) {
		HashMap<String, String> params = buildContextParams(activity);
		params.put("amount", String.valueOf(amount));
		QHStatDo.event(activity, "360sdk_pay_amount", params);
	}
}
