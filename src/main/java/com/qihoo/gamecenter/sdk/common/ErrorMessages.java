package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

/**
 * SDK返回给调用方的错误格式。
 */
public class ErrorMessages {

	public static final String ERROR_FORMAT = "{\"errno\":-1,\"errmsg\":\"%s\"}";

	/** SDK资源目录，以"/"结尾。 */
	public static String getResourceDir(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/360sdk_res/";
	}
}
