package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.qihoo.gamecenter.sdk.support.utils.Logger;

/**
 * 把分享文字放到剪贴板。
 */
public class ClipboardHelper {

	public static boolean copyText(Context context, String text) {
		try {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("share", text));
			return true;
		} catch (Exception e) {
			Logger.error("ClipboardHelper", "copyText error", e);
			return false;
		}
	}
}
