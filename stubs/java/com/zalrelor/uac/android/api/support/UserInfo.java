/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android): the profile (nickname, headimage...)
 * of the account a token was issued to, from the device's user info rows (QikuSystemProvider).
 */
package com.zalrelor.uac.android.api.support;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.provider.QikuSystemProvider;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.ws.WsApi;

public class UserInfo {

	private final Context context;

	public UserInfo(Context context) {
		this.context = context;
	}

	/** Answers the profile (empty when there is none), or TOKEN_INVALID. */
	public void getUserInfo(String accessToken, Handler handler, OnResultListener l) {
		ResultFutureHandler future = new ResultFutureHandler(handler, l);
		WsApi.Grant grant = WsApi.grantOf(accessToken);
		if (grant == null) {
			future.onError(new ErrInfo(Rcode.TOKEN_INVALID));
			return;
		}
		Bundle info = QikuSystemProvider.get(context).getUserInfo(grant.uid);
		future.onResult(info != null ? info : new Bundle());
	}
}
