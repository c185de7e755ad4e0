/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android): null-safe string tests.
 */
package com.zalrelor.uac.android.common.util;

public class TextUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean empty(String s) {
		return isEmpty(s);
	}

	public static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
