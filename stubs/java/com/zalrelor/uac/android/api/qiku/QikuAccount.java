/*
 * Stand-in for the Qiku account SDK's entry (com.zalrelor.uac.android): sign-in through the SDK's
 * QikuAuth with the stand-in TKTResolver, and the check of an access token against the tokens the
 * stand-in web service issued. Results arrive on the Handler given.
 */
package com.zalrelor.uac.android.api.qiku;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.support.UserInfo;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;
import com.zalrelor.uac.android.common.ws.WsApi;

public class QikuAccount {

	private final Context context;
	private final String appId;

	private QikuAccount(Context context, String appId) {
		this.context = context.getApplicationContext();
		this.appId = appId;
	}

	public static QikuAccount get(Context context, String appId) {
		ContextUtils.init(context);
		return new QikuAccount(context, appId);
	}

	public UserInfo getUserInfo() {
		return new UserInfo(context);
	}

	/** Signs in for this app; the bundle names responseType, scope, screenOrientation... */
	public void login(Activity activity, Bundle bundle, Handler handler, OnResultListener l) {
		KVUtils.put(bundle, "appId", appId);
		new QikuAuth(context, new TKTResolver(context)).login(activity, bundle, new ResultFutureHandler(handler, l));
	}

	/** authenticateType "accessToken" with accessToken and openId. */
	public void authenticate(Context ctx, Bundle bundle, Handler handler, OnResultListener l) {
		final ResultFutureHandler future = new ResultFutureHandler(handler, l);
		if (!TextUtils.equal(KVUtils.get(bundle, "authenticateType"), "accessToken")) {
			future.onError(new ErrInfo(2, "unsupported authenticateType"));
			return;
		}
		WsApi.get(ctx, appId, null).checkToken(KVUtils.get(bundle, "accessToken"), KVUtils.get(bundle, "openId"),
				new BasicWsApi.OnCommonListener() {
					@Override
					public void onDone(int rcode) {
						if (rcode == 0) {
							future.onResult(new Bundle());
						} else {
							future.onError(new ErrInfo(rcode));
						}
					}
				});
	}
}
