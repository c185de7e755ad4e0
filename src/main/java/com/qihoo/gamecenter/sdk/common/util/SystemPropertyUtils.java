package com.qihoo.gamecenter.sdk.common.util;

import java.lang.reflect.Method;

/**
 * 读取系统属性（android.os.SystemProperties），失败返回""。
 */
public class SystemPropertyUtils {

	public static String get(String key) {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			String value = (String) get.invoke(null, key);
			return value != null ? value : "";
		} catch (Throwable e) {
			Logger.error("SystemPropertyUtils", "get error: ", key, e);
			return "";
		}
	}
}
