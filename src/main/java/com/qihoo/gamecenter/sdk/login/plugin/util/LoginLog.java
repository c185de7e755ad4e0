/*
 * Thin wrappers that send login-module logging to Logger under the fixed "LoginModule." prefix
 * plus the caller's tag.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import com.qihoo.gamecenter.sdk.common.util.Logger;

public class LoginLog {
	
	public static void logInfo(String tag, String msg) {
		Logger.info("LoginModule.", tag, msg);
	}
	
	public static void logError(String tag, String msg, Throwable th) {
		// The message and the throwable travel together as one argument array, the same form that
		// logArgs passes through.
		Logger.log("LoginModule.", tag, new Object[] {msg, th});
	}
	
	public static void logArgs(String tag, Object... msg) {
		Logger.log("LoginModule.", tag, msg);
	}
	
	/**
	 * Lets callers check Logger's debug flag before they build log arguments.
	 */
	public static boolean isDebugEnabled() {
		return Logger.debugEnabled;
	}
	
	public static void logWarn(String tag, String msg) {
		Logger.warn("LoginModule.", tag, msg);
	}
	
	public static void logWarnWithError(String tag, String msg, Throwable th) {
		Logger.error("LoginModule.", tag, msg, th);
	}
	
	public static void logDebug(String tag, String msg) {
		Logger.error("LoginModule.", tag, msg);
	}
	
}
