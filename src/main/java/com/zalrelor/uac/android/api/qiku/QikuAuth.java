/*
 * Runs an OAuth2-style sign-in on top of a login ticket: each public login entry point gets a
 * ticket through the resolver, checks that it carries uid, tkt and username, then asks the web
 * service whether the app is already authorized for the requested scope. If it is, the
 * responseType in the caller's bundle selects an auth-code, an implicit-token or a two-step
 * "360token" request. If the server answers with a consent code, OAuth2Activity is started and its
 * reply comes back through an IActivityResponse. Relogin-type server codes send the user through
 * resolver.relogin and restart the chain at the authorization check. Every outcome reaches the
 * caller's listener through callbackResult, callbackError or callbackCancel, which log and swallow
 * anything the listener throws.
 */
package com.zalrelor.uac.android.api.qiku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.view.OAuth2Activity;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.callback.IActivityResponse;
import com.zalrelor.uac.android.common.provider.TKTEntity;
import com.zalrelor.uac.android.common.util.Device;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;
import com.zalrelor.uac.android.common.ws.WsApi;

/**
 * Qiku用户登录或登出功能及接口呼叫结口
 * 
 */
public class QikuAuth {
	private static final String TAG = "QikuAuth";
	/**
	 * Both fields are set once in the constructor and shared by every flow. The resolver supplies
	 * the login, relogin and cached-ticket steps, and wsApi makes every server request.
	 */
	private TKTResolver resolver = null;
	private WsApi wsApi = null;

	public QikuAuth(Context context, TKTResolver resolver) {
		this.resolver = resolver;
		this.wsApi = WsApi.get(context, null, null);
	}

	/**
	 * A null listener is ignored. Catching Throwable keeps a faulty listener from breaking an
	 * asynchronous chain. The context string is used only in the log line.
	 */
	private void callbackCancel(String context, OnResultListener l) {
		if (null != l) {
			try {
				l.onCancel();
			} catch (Throwable e) {
				LOG.e(TAG, context + " callback cancel failed(Throwable)", e);
			}
		}
	}

	private void callbackError(String context, ErrInfo err, OnResultListener l) {
		if (null != l) {
			try {
				l.onError(err);
			} catch (Throwable e) {
				LOG.e(TAG, context + "[error:" + err + "] callback error failed(Throwable)", e);
			}
		}
	}

	private void callbackResult(String context, Bundle result, OnResultListener l) {
		if (null != l) {
			try {
				l.onResult(result);
			} catch (Throwable e) {
				LOG.e(TAG, context + " callback result failed(Throwable)", e);
			}
		}
	}

	/**
	 * Builds the consent-screen intent. Request fields come from the caller's bundle and ticket
	 * fields come from the entity. The activity reports back only through the response object
	 * placed in the extras.
	 */
	private void doAuthorize4OAuth2(final Activity mActivity, Bundle bundle, final TKTEntity entity, final OnResultListener l) {
		final String appid = KVUtils.get(bundle, "appId");
		final String uid = entity.getUID();
		final String tkt = entity.getTKT();
		final String inputaccount = entity.getInputAccount();
		final String loginsource = entity.getLoginSource();
		final String context = "[uid" + uid + "][loginsource" + loginsource + "][inputaccount" + inputaccount + "][appId:"
				+ appid + "]";
		try {
			Intent intent = new Intent(mActivity, OAuth2Activity.class);
			KVUtils.put(intent, bundle, "screenOrientation");
			KVUtils.put(intent, bundle, "responseType");
			KVUtils.put(intent, bundle, "from");
			KVUtils.put(intent, bundle, "scope");
			KVUtils.put(intent, "uid", uid);
			KVUtils.put(intent, "tkt", tkt);
			KVUtils.put(intent, "loginsource", loginsource);
			KVUtils.put(intent, "inputaccount", inputaccount);
			KVUtils.put(intent, "appId", appid);
			// Only onResult is overridden. Cancel and error from the activity go straight to the
			// listener through BasicActivityResponse.
			intent.putExtra("activityResponse", new ActivityResponse(new BasicActivityResponse(l) {
				@Override
				public void onResult(Bundle data) {
					// A missing responseCode reads as -1, so it falls through to the normal result
					// path.
					int responseCode = KVUtils.getInt(data, "responseCode", -1);
					// 111: the user chose to log in with another account
					if (111 == responseCode) {
						doLoginByNewAccount(mActivity, bundle, l);
					} else {
						// loginsource is added before filtering, so the caller still learns which
						// source the ticket came from.
						KVUtils.put(data, "loginsource", loginsource);
						QikuAuth.this.handleOAuth2Result(data, l);
					}
				}
			}));
			// This is a plain startActivity and not startActivityForResult, so nothing returns
			// through onActivityResult. If the launch throws, the caller gets ErrInfo(2).
			mActivity.startActivity(intent);
		} catch (Throwable e) {
			LOG.e(TAG, "[appId:" + appid + "][uid:" + uid + "] start oauth2 activity failed(Throwable)", e);
			callbackError(context, new ErrInfo(2), l);
		}
	}

	/**
	 * Decides whether a consent screen is needed before any token or code is requested.
	 */
	private void doCheckAuthorize4OAuth2(final Activity mActivity, final Bundle bundle, final TKTEntity entity,
			final OnResultListener l) {
		final String uid = entity.getUID();
		final String loginsource = entity.getLoginSource();
		final String appid = KVUtils.get(bundle, "appId");
		final String scope = KVUtils.get(bundle, "scope");
		// For this one loginsource/appId pair, the server check is skipped and the flow goes
		// straight to the token or code step.
		if (TextUtils.equal(loginsource, "360") && TextUtils.equal(appid, "5000000640")) { // 不需要进入授权，特殊处理
			this.doGetTokenOrAuthCode(mActivity, bundle, entity, l);
		} else {
			final String context = "[uid:" + uid + "][appId:" + appid + "][scope:" + scope + "]";
			// The check is asynchronous. An rcode of 0 means the app is already authorized and a
			// token or code is requested. The four codes in isAckAuthronize open the consent
			// activity. Any other code ends the flow with that code as the error.
			this.wsApi.checkAuthorized(uid, appid, scope, new BasicWsApi.OnCommonListener() {
				@Override
				public void onDone(int rcode) {
					LOG.i(TAG, context + " check authorized callback(" + rcode + ")");
					if (0 == rcode) {
						QikuAuth.this.doGetTokenOrAuthCode(mActivity, bundle, entity, l);
					} else if (isAckAuthronize(rcode)) {
						QikuAuth.this.doAuthorize4OAuth2(mActivity, bundle, entity, l);
					} else {
						QikuAuth.this.callbackError(context, new ErrInfo(rcode), l);
					}
				}
			});
		}

	}

	/**
	 * Second step of the "360token" flow. It adds tuid and taccesstoken to the bundle built by the
	 * first step, so one result carries both token sets. A failure here discards the first step's
	 * tokens and reports only this rcode.
	 */
	private void doGet360Token(final Bundle bundle, final Bundle data, final TKTEntity entity, final OnResultListener l) {
		final String uid = entity.getUID();
		final String tkt = entity.getTKT();
		final String appid = KVUtils.get(bundle, "appId");
		final String context = "[uid:" + uid + "][appId:" + appid + "][scope:" + KVUtils.get(bundle, "scope") + "]";
		this.wsApi.getQihooToken(appid, uid, tkt, "", "360", new BasicWsApi.OnGetQihooTokenListener() {
			@Override
			public void onDone(int rcode, String openId, String accessToken, String qid, String refreshToken, String userPlan) {
				LOG.i(TAG, context + " doGet qiku 360 Token implicit two step(get 360 token) callback(" + rcode + "," + openId + ","
						+ qid + "," + userPlan + ")");
				if (0 == rcode) {
					KVUtils.put(data, "tuid", qid);
					KVUtils.put(data, "taccesstoken", accessToken);
					QikuAuth.this.callbackResult(context, data, l);
				} else {
					QikuAuth.this.callbackError(context, new ErrInfo(rcode), l);
				}
			}
		});

	}

	/**
	 * On success the result bundle holds only "code". Relogin or unbind codes go through
	 * doRelogin, which runs a fresh login and then repeats the authorization check and this
	 * request.
	 */
	private void doGetAuthCode(final Activity activity, final Bundle bundle, final TKTEntity entity, final OnResultListener l) {
		final String uid = entity.getUID();
		final String tkt = entity.getTKT();
		final String appid = KVUtils.get(bundle, "appId");
		final String scope = KVUtils.get(bundle, "scope");
		final String context = "[uid:" + uid + "][appId:" + appid + "][scope:" + scope + "]";
		this.wsApi.getAuthCode(uid, tkt, appid, scope, new BasicWsApi.OnAuthCodeListener() {
			@Override
			public void onDone(int rcode, String code) {
				LOG.i(TAG, context + " get auth code callback(" + rcode + ")");
				if (0 == rcode) {
					Bundle data = new Bundle();
					KVUtils.put(data, "code", code);
					QikuAuth.this.callbackResult(context, data, l);
				} else if (Rcode.isNeedRelogin(rcode) || Rcode.isUnbind(rcode)) {
					doRelogin(activity, bundle, entity, l);
				} else {
					QikuAuth.this.callbackError(context, new ErrInfo(rcode), l);
				}
			}
		});
	}

	/**
	 * Same error handling as doGetAuthCode. On success the caller gets openId, accessToken,
	 * refreshToken and expireTimeMillis, with the expiry stored as a long.
	 */
	private void doGetTokenImplicit(final Activity activity, final Bundle bundle, final TKTEntity entity, final OnResultListener l) {
		final String uid = entity.getUID();
		final String tkt = entity.getTKT();
		final String appid = KVUtils.get(bundle, "appId");
		final String scope = KVUtils.get(bundle, "scope");
		final String context = "[uid:" + uid + "][appId:" + appid + "][scope:" + scope + "]";
		this.wsApi.getTokenImplicit(uid, tkt, appid, scope, new BasicWsApi.OnTokenListener() {
			@Override
			public void onDone(int rcode, String openId, String accessToken, String refreshToken, long expireTimeMillis) {
				LOG.i(TAG, context + " get token implicit callback(" + rcode + "," + openId + ","
						+ expireTimeMillis + ")");
				if (0 == rcode) {
					Bundle data = new Bundle();
					KVUtils.put(data, "openId", openId);
					KVUtils.put(data, "accessToken", accessToken);
					KVUtils.put(data, "refreshToken", refreshToken);
					KVUtils.put(data, "expireTimeMillis", expireTimeMillis);
					QikuAuth.this.callbackResult(context, data, l);
				} else if (Rcode.isNeedRelogin(rcode) || Rcode.isUnbind(rcode)) {
					doRelogin(activity, bundle, entity, l);
				} else {
					QikuAuth.this.callbackError(context, new ErrInfo(rcode), l);
				}
			}
		});
	}

	/**
	 * Dispatches on responseType in the caller's bundle. A missing or unknown value, such as
	 * "Token", fails at once with ErrInfo(2) and no server call is made.
	 */
	private void doGetTokenOrAuthCode(Activity mActivity, Bundle bundle, TKTEntity entity, OnResultListener l) {
		final String responseType = KVUtils.get(bundle, "responseType");
		if (TextUtils.equal(responseType, "code")) { // 走authcode流程
			this.doGetAuthCode(mActivity, bundle, entity, l);

		} else if (TextUtils.equal(responseType, "token")) { // 走implict授权流程
			this.doGetTokenImplicit(mActivity, bundle, entity, l);

		} else if (TextUtils.equal(responseType, "360token")) { // 获取360平台的token，走qiku平台的implicit流程
			this.doGetqiku360TokenImplicit(mActivity, bundle, entity, l);

		} else {
			LOG.e(TAG, "responseType error : " + responseType);
			this.callbackError("responseType", new ErrInfo(2), l);
		}

	}

	/**
	 * First step of the "360token" flow. It gets the implicit token, then hands a partly filled
	 * bundle to doGet360Token. The caller hears nothing until the second step finishes or either
	 * step fails.
	 */
	private void doGetqiku360TokenImplicit(final Activity activity, final Bundle bundle, final TKTEntity entity, final OnResultListener l) {
		final String uid = entity.getUID();
		final String tkt = entity.getTKT();
		final String loginsource = entity.getLoginSource();
		final String appid = KVUtils.get(bundle, "appId");
		final String scope = KVUtils.get(bundle, "scope");
		final String context = "[uid:" + uid + "][appId:" + appid + "][scope:" + scope + "]";
		this.wsApi.getTokenImplicit(uid, tkt, appid, scope, new BasicWsApi.OnTokenListener() {
			@Override
			public void onDone(int rcode, String openId, String accessToken, String refreshToken, long expireTimeMillis) {
				LOG.i(TAG, context + " doGet qiku 360 Token implicit one step(get qiku token) callback(" + rcode + "," + openId + ","
						+ expireTimeMillis + ")");
				if (0 == rcode) {
					Bundle data = new Bundle();
					// 360_user_plan is copied from the request bundle, not from the server reply.
					KVUtils.put(data, bundle, "360_user_plan");
					KVUtils.put(data, "openId", openId);
					KVUtils.put(data, "accessToken", accessToken);
					KVUtils.put(data, "refreshToken", refreshToken);
					KVUtils.put(data, "expireTimeMillis", expireTimeMillis);
					KVUtils.put(data, "loginsource", loginsource);
					QikuAuth.this.doGet360Token(bundle, data, entity, l);
				} else if (Rcode.isNeedRelogin(rcode) || Rcode.isUnbind(rcode)) {
					doRelogin(activity, bundle, entity, l);
				} else {
					QikuAuth.this.callbackError(context, new ErrInfo(rcode), l);
				}
			}
		});
	}

	/**
	 * Writes loginType "new" into the caller's own bundle, not into a copy. Later steps of this
	 * flow, and any reuse of that bundle, will see it.
	 */
	private void doLoginByNewAccount(final Activity mActivity, final Bundle bundle, final OnResultListener l) {
		KVUtils.put(bundle, "loginType", "new");
		this.resolver.login(mActivity, bundle, new BasicResultHandler("login", l) {
			@Override
			protected void handleResult(Bundle data) {
				QikuAuth.this.handleLoginResult4OAuth2(mActivity, "login", bundle, data, l);
			}
		});
	}

	/**
	 * After a successful relogin, the new ticket is checked and the flow restarts at the
	 * authorization check with a new entity built from the login result.
	 */
	private void doRelogin(final Activity mActivity, final Bundle bundle, final TKTEntity entity, final OnResultListener l) {
		this.resolver.relogin(mActivity, bundle, new BasicResultHandler("relogin", l) {
			@Override
			protected void handleResult(Bundle data) {
				QikuAuth.this.handleLoginResult4OAuth2(mActivity, "logout", bundle, data, l);
			}
		});
	}

	/**
	 * The fields are checked in a fixed order, and the first empty one decides the error. For
	 * example, data with uid and tkt but no username fails with 1011. Data missing both uid and
	 * tkt fails with 1007. The other fields may be empty and are passed into the entity as they
	 * are.
	 */
	private void handleLoginResult4OAuth2(Activity activity, String context, Bundle bundle, Bundle data, OnResultListener l) {
		final String uid = KVUtils.get(data, "uid");
		final String tkt = KVUtils.get(data, "tkt");
		final String username = KVUtils.get(data, "username");
		final String loginsource = KVUtils.get(data, "loginsource");
		final String inputaccount = KVUtils.get(data, "inputaccount");
		final String q = KVUtils.get(data, "Q");
		final String t = KVUtils.get(data, "T");
		final String qid = KVUtils.get(data, "qid");
		final String country = KVUtils.get(data, "country");

		if (TextUtils.empty(uid)) {
			this.callbackError(context, new ErrInfo(1007), l);
		} else if (TextUtils.empty(tkt)) {
			this.callbackError(context, new ErrInfo(1016), l);
		} else if (TextUtils.empty(username)) {
			this.callbackError(context, new ErrInfo(1011), l);
		} else {
			// The TKTEntity constructor takes country first, then the ticket fields.
			TKTEntity entity = new TKTEntity(country, uid, tkt, username, loginsource, inputaccount, q, t, qid);
			this.doCheckAuthorize4OAuth2(activity, bundle, entity, l);
		}
	}

	/**
	 * Copies only the listed keys from the activity's reply. Anything else in it, such as
	 * responseCode, is not passed to the caller.
	 */
	private void handleOAuth2Result(Bundle data, OnResultListener l) {
		Bundle result = new Bundle();
		KVUtils.put(result, data, "code");
		KVUtils.put(result, data, "openId");
		KVUtils.put(result, data, "accessToken");
		KVUtils.put(result, data, "refreshToken");
		KVUtils.put(result, data, "expireTimeMillis");
		KVUtils.put(result, data, "taccesstoken");
		KVUtils.put(result, data, "tuid");
		KVUtils.put(result, data, "loginsource");
		this.callbackResult("oauth2", result, l);
	}

	/**
	 * Server codes that send the user to the consent activity instead of ending the flow with an
	 * error.
	 */
	private boolean isAckAuthronize(int rcode) {
		return (2034 == rcode || 2028 == rcode || 2014 == rcode || 2015 == rcode);
	}

	/**
	 * Uses only the cached ticket and never starts a login screen itself. When there is no cached
	 * ticket, or the server asks for relogin or unbind, the caller gets ErrInfo(4016) and must
	 * sign in by other means.
	 */
	public void getCode4Pay(final Context mContext, Bundle bundle, final ResultFutureHandler future) {
		final String appid = KVUtils.get(bundle, "appId");
		final String context = "[appid:" + appid + "]getCode4Pay...";
		this.resolver.getTKTCached(mContext, bundle, new OnResultListener() {
			@Override
			public void onCancel() {
				LOG.d(TAG, context + " get TKT Cached (onCancel)");
				QikuAuth.this.callbackCancel(context, future);
			}

			@Override
			public void onError(ErrInfo err) {
				LOG.d(TAG, context + " get TKT Cached (error)" + err.getError());
				QikuAuth.this.callbackError(context, err, future);
			}

			@Override
			public void onResult(Bundle data) {// get TKT 正确success
				LOG.d(TAG, context + " get TKT Cached (succeed)");
				if (data != null) {
					final String uid = KVUtils.get(data, "uid");
					final String tkt = KVUtils.get(data, "tkt");
					// The uid and tkt come from the cached data. If either key is missing, the
					// request is still sent, and the server's rcode decides the outcome.
					QikuAuth.this.wsApi.getCode4Pay(uid, tkt, appid, new BasicWsApi.OnAuthCodeListener() {
						@Override
						public void onDone(int rcode, String code) {
							LOG.d(TAG, context + "getTokenImplicit (rcode:" + rcode + ")");
							if (0 == rcode) {// getCode4Pay 正确success
								Bundle data = new Bundle();
								// The device id is returned next to the code so the caller
								// receives both together.
								KVUtils.put(data, "devid", Device.getDeviceId(mContext));
								KVUtils.put(data, "code", code);
								QikuAuth.this.callbackResult(context, data, future);
							} else if (Rcode.isNeedRelogin(rcode) || Rcode.isUnbind(rcode)) {// 需要重登录
								QikuAuth.this.callbackError(context, new ErrInfo(4016), future);
							} else {
								QikuAuth.this.callbackError(context, new ErrInfo(rcode), future);
							}
						}
					});
				} else {// no cached TKT data
					QikuAuth.this.callbackError(context, new ErrInfo(4016), future);
				}
			}
		});
	}

	/**
	 * Delegates directly to the resolver, with no added logic.
	 */
	public boolean isSSOEnabled(Context context, Bundle bundle) {
		return this.resolver.isSSOEnabled(context, bundle);
	}

	/**
	 * The resolver receives a fresh bundle holding only the listed keys. The authorization steps
	 * that follow receive the caller's original bundle, so every key in it, including appId and
	 * responseType, is still available there.
	 */
	public void login(final Activity mActivity, final Bundle bundle, final ResultFutureHandler l) {
		Bundle bParam = new Bundle();
		KVUtils.put(bParam, bundle, "screenOrientation");
		KVUtils.put(bParam, bundle, "responseType");
		KVUtils.put(bParam, bundle, "loginType");
		KVUtils.put(bParam, bundle, "scope");
		KVUtils.put(bParam, bundle, "appId");
		KVUtils.put(bParam, bundle, "from");
		KVUtils.put(bParam, bundle, "sso");
		KVUtils.put(bParam, bundle, "uacbrand");
		this.resolver.login(mActivity, bParam, new BasicResultHandler("login", l) {
			@Override
			protected void handleResult(Bundle data) {
				QikuAuth.this.handleLoginResult4OAuth2(mActivity, "login", bundle, data, l);
			}
		});
	}

	/**
	 * Follows the same chain as login, but the resolver receives the caller's full bundle instead
	 * of a filtered copy.
	 */
	public void loginBySystem(final Activity mActivity, final Bundle bundle, final ResultFutureHandler l) {
		this.resolver.loginBySystem(mActivity, bundle, new BasicResultHandler("loginBySystem", l) {
			@Override
			protected void handleResult(Bundle data) {
				QikuAuth.this.handleLoginResult4OAuth2(mActivity, "loginBySystem", bundle, data, l);
			}
		});
	}

	/**
	 * Same as loginBySystem, except that the resolver's loginByUser starts the login and
	 * "loginByUser" tags the logs.
	 */
	public void loginByUser(final Activity mActivity, final Bundle bundle, final ResultFutureHandler l) {
		this.resolver.loginByUser(mActivity, bundle, new BasicResultHandler("loginByUser", l) {
			@Override
			protected void handleResult(Bundle data) {
				QikuAuth.this.handleLoginResult4OAuth2(mActivity, "loginByUser", bundle, data, l);
			}
		});
	}

	/**
	 * The resolver reports straight to the caller's handler. No authorization step follows a
	 * logout.
	 */
	public void logout(Context context, Bundle bundle, ResultFutureHandler l) {
		this.resolver.logout(context, bundle, l);
	}

	/**
	 * Starts with the resolver's relogin, then goes through the same ticket check and
	 * authorization chain as login.
	 */
	public void relogin(final Activity mActivity, final Bundle bundle, final ResultFutureHandler l) {
		this.resolver.relogin(mActivity, bundle, new BasicResultHandler("login", l) {
			@Override
			protected void handleResult(Bundle data) {
				QikuAuth.this.handleLoginResult4OAuth2(mActivity, "login", bundle, data, l);
			}
		});
	}

	/**
	 * A binder callback handed to OAuth2Activity through the intent. It forwards the activity's
	 * outcome to the listener with an empty log context. Errors are rebuilt from a code and a
	 * message.
	 */
	private class BasicActivityResponse extends IActivityResponse.Stub {

		private OnResultListener l = null;

		public BasicActivityResponse(OnResultListener l) {
			this.l = l;
		}

		@Override
		public void onCancel() {
			QikuAuth.this.callbackCancel("", l);
		}

		@Override
		public void onError(int errCode, String errMsg) {
			QikuAuth.this.callbackError("", new ErrInfo(errCode, errMsg), l);
		}

		@Override
		public void onResult(Bundle data) {
			QikuAuth.this.callbackResult("", data, l);
		}
	}

	/**
	 * The base adapter between resolver callbacks and the caller's listener. Subclasses override
	 * handleResult to continue the chain, while cancel and error pass straight through.
	 */
	private class BasicResultHandler implements OnResultListener {

		private OnResultListener l = null;
		private String context = null;

		public BasicResultHandler(String context, OnResultListener l) {
			this.context = context;
			this.l = l;
		}

		/**
		 * By default the data is passed to the listener unchanged.
		 */
		protected void handleResult(Bundle data) {
			LOG.d(TAG, context + " nothing to do on handle result ...");
			QikuAuth.this.callbackResult(context, data, l);
		}

		@Override
		public void onCancel() {
			LOG.i(TAG, context + " on cancel ...");
			QikuAuth.this.callbackCancel(context, l);
		}

		@Override
		public void onError(ErrInfo err) {
			LOG.e(TAG, context + " on error(" + err + ") ...");
			QikuAuth.this.callbackError(context, err, l);
		}

		@Override
		public void onResult(Bundle data) {
			// Anything thrown while continuing the chain, such as a failure inside an
			// authorization step, becomes ErrInfo(2) for the caller instead of reaching the
			// resolver.
			try {
				this.handleResult(data);
			} catch (Throwable e) {
				LOG.e(TAG, context + " handle result failed(Throwable)", e);
				QikuAuth.this.callbackError(context, new ErrInfo(2), l);
			}
		}

	}

}
