/*
 * Static wrappers send messages to Logger under the "SocialModule." prefix, and several short
 * names delegate to longer ones (d to logDebug, e to logDebugError, debug to logMessage). The
 * info, log and debug paths pass the prefix and the caller's tag as separate arguments. The two
 * error overloads instead join them into one tag string.
 */
package com.qihoo.gamecenter.sdk.social.plugin.stat;

import com.qihoo.gamecenter.sdk.common.util.Logger;

public class SocialLog {
	public static void logInfo(String paramString1, String paramString2) {
		Logger.info("SocialModule.", paramString1, paramString2);
	}

	public static void logError(String paramString1, String paramString2,
			Throwable paramThrowable) {
		// The message and throwable are packed into the varargs array, so both reach Logger.log as
		// plain arguments.
		Logger.log("SocialModule.", paramString1, new Object[] { paramString2,
				paramThrowable });
	}

	public static void logMessage(String paramString, Object... paramVarArgs) {
		Logger.log("SocialModule.", paramString, paramVarArgs);
	}

	/**
	 * Despite its name, this routes through Logger.log rather than Logger.debug, which logDebug
	 * uses.
	 */
	public static void debug(String paramString, Object... paramVarArgs) {
		logMessage(paramString, paramVarArgs);
	}

	public static void error(String paramString1, String paramString2) {
		// Concatenation yields a tag such as "SocialModule.Feed" for a caller tag of "Feed".
		Logger.error("SocialModule." + paramString1, paramString2);
	}

	public static void error(String paramString1, String paramString2,
			Throwable paramThrowable) {
		Logger.error("SocialModule." + paramString1, paramString2, paramThrowable);
	}

	public static void d(String paramString1, String paramString2) {
		logDebug(paramString1, paramString2);
	}

	public static void e(String paramString1, String paramString2,
			Throwable paramThrowable) {
		logDebugError(paramString1, paramString2, paramThrowable);
	}

	public static void logDebug(String paramString1, String paramString2) {
		Logger.debug("SocialModule.", paramString1, paramString2);
	}

	public static void logDebugError(String paramString1, String paramString2,
			Throwable paramThrowable) {
		Logger.debug("SocialModule.", paramString1, paramString2, paramThrowable);
	}
}
