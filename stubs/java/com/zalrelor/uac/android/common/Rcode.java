/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android): the result codes its web service
 * answers here.
 */
package com.zalrelor.uac.android.common;

public class Rcode {

	public static final int NETWORK_ERROR = 1001;
	public static final int UID_INVALID = 1007;
	public static final int TKT_INVALID = 1016;
	public static final int TOKEN_INVALID = 1035;
	public static final int TOKEN_EXPIRED = 1051;
	public static final int ACCOUNT_NOT_BIND_QIHOO = 1045;

	public static boolean isNeedRelogin(int rcode) {
		return rcode == TKT_INVALID;
	}

	public static boolean isUnbind(int rcode) {
		return rcode == ACCOUNT_NOT_BIND_QIHOO;
	}
}
