/*
 * Stand-in for the 360 game-union plugin SDK (com.qihoo.gameunionforsdk.TransferEngine): the plugin
 * itself can't be had; the engine keeps what it is handed (the user's parameters, then the hand-off).
 */
package com.qihoo.gameunionforsdk;

import android.content.Context;

import java.util.HashMap;

public class TransferEngine {

	public static HashMap<String, String> params;
	public static String url;
	public static String param;

	public static void intStance(HashMap<String, String> map) {
		params = map;
	}

	public static void dotransferForSdk(Context context, String transferUrl, String transferParam) {
		url = transferUrl;
		param = transferParam;
	}
}
