package com.qihoo.gamecenter.sdk.social.plugin.stat;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResponse2;

/**
 * 在调用者的线程上执行一次请求，交回其结果；出错时记日志并交回null。
 */
public class CallbackRunner {

	private static final String TAG = "Plugin.CallbackRunner";

	/** 产生结果JSON字符串的请求。 */
	public interface ResultSupplier {
		String get();
	}

	/** 产生解析后结果的请求。 */
	public interface Request {
		HttpResponse2 execute();
	}

	public static String run(Context context, ResultSupplier supplier) {
		try {
			return supplier.get();
		} catch (Exception e) {
			SocialLog.logError(TAG, "run error", e);
			return null;
		}
	}

	public static String runSupplier(Context context, ResultSupplier supplier) {
		return run(context, supplier);
	}

	public static HttpResponse2 run(Context context, Request request) {
		try {
			return request.execute();
		} catch (Exception e) {
			SocialLog.logError(TAG, "run error", e);
			return null;
		}
	}
}
