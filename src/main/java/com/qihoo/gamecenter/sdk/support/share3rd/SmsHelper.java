package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.support.utils.Logger;

/**
 * 打开短信应用，正文为分享文字（收件人由用户选）。
 */
public class SmsHelper {

	public static boolean send(Context context, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", body);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			Logger.error("SmsHelper", "send error", e);
			return false;
		}
	}
}
