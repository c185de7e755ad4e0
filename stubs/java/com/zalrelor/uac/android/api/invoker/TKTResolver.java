/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android): signs in with the device's system
 * account (read through QikuSystemProvider). The SDK's own sign-in screens can't be had: without a
 * device account the sign-in is cancelled.
 */
package com.zalrelor.uac.android.api.invoker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.provider.QikuSystemProvider;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.ws.WsApi;

public class TKTResolver {

	private final Context context;

	public TKTResolver(Context context) {
		this.context = context.getApplicationContext();
	}

	private RTKTEntity account() {
		return QikuSystemProvider.get(context).getRTKT();
	}

	public void login(Activity activity, Bundle bundle, OnResultListener l) {
		RTKTEntity entity = account();
		if (entity == null) {
			l.onCancel();
			return;
		}
		Bundle data = new Bundle();
		KVUtils.put(data, "uid", entity.getUID());
		KVUtils.put(data, "tkt", entity.getRTKT());
		KVUtils.put(data, "username", entity.getUser());
		KVUtils.put(data, "loginsource", entity.getLoginSource());
		KVUtils.put(data, "inputaccount", entity.getInputAccount());
		KVUtils.put(data, "Q", entity.getQ());
		KVUtils.put(data, "T", entity.getT());
		KVUtils.put(data, "qid", entity.getqid());
		KVUtils.put(data, "country", entity.getCountry());
		l.onResult(data);
	}

	public void relogin(Activity activity, Bundle bundle, OnResultListener l) {
		login(activity, bundle, l);
	}

	public void loginBySystem(Activity activity, Bundle bundle, OnResultListener l) {
		login(activity, bundle, l);
	}

	public void loginByUser(Activity activity, Bundle bundle, OnResultListener l) {
		login(activity, bundle, l);
	}

	/** The app's logout: the tokens issued to it for the device account are dropped. */
	public void logout(Context ctx, Bundle bundle, ResultFutureHandler l) {
		RTKTEntity entity = account();
		if (entity == null) {
			l.onError(new ErrInfo(Rcode.UID_INVALID));
			return;
		}
		WsApi.get(ctx, null, null).revoke(entity.getUID(), KVUtils.get(bundle, "appId"));
		l.onResult(new Bundle());
	}

	/** The device account's ticket, or a null result without one. */
	public void getTKTCached(Context ctx, Bundle bundle, OnResultListener l) {
		RTKTEntity entity = account();
		Bundle data = null;
		if (entity != null) {
			data = new Bundle();
			KVUtils.put(data, "uid", entity.getUID());
			KVUtils.put(data, "tkt", entity.getRTKT());
		}
		l.onResult(data);
	}

	public boolean isSSOEnabled(Context ctx, Bundle bundle) {
		return account() != null;
	}
}
