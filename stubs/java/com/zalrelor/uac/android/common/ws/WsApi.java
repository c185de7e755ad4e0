/*
 * Stand-in for the Qiku account SDK's web service client (com.zalrelor.uac.android; the Qiku account
 * service can't be had). It answers from the device account (QikuSystemProvider: uid, ticket, bound
 * 360 qid and Q/T) and from the tokens it issued, which it keeps in memory (their life runs on
 * SystemClock.elapsedRealtime); it answers NETWORK_ERROR when the device has no network. The 360 token
 * of the bound account it asks of the 360 game center at the sdk.server.url setting. Calls answer at
 * once, on the caller's thread.
 */
package com.zalrelor.uac.android.common.ws;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.zalrelor.uac.android.api.provider.QikuSystemProvider;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.util.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class WsApi extends BasicWsApi {

	/** What an issued access token grants. */
	public static class Grant {
		public final String uid, openId, appId, qid;
		public final long expireTimeMillis;

		Grant(String uid, String openId, String appId, String qid, long expireTimeMillis) {
			this.uid = uid;
			this.openId = openId;
			this.appId = appId;
			this.qid = qid;
			this.expireTimeMillis = expireTimeMillis;
		}
	}

	private static final long TOKEN_LIFE_MILLIS = 7200 * 1000L;
	private static final Map<String, Grant> TOKENS = new ConcurrentHashMap<String, Grant>();
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Context context;

	private WsApi(Context context) {
		this.context = context.getApplicationContext();
	}

	public static WsApi get(Context context, String appId, String appKey) {
		return new WsApi(context);
	}

	/** The grant of a token this service issued and that is still valid, or null. */
	public static Grant grantOf(String accessToken) {
		Grant grant = accessToken == null ? null : TOKENS.get(accessToken);
		return grant != null && grant.expireTimeMillis > SystemClock.elapsedRealtime() ? grant : null;
	}

	private static String random() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
	}

	private static String openIdOf(String uid, String appId) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest((uid + "/" + appId).getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean online() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The device account if uid (and tkt, when given) are its own. */
	private RTKTEntity account(String uid, String tkt) {
		RTKTEntity entity = QikuSystemProvider.get(context).getRTKT();
		if (entity == null || !TextUtils.equal(entity.getUID(), uid) || (tkt != null && !TextUtils.equal(entity.getRTKT(), tkt))) {
			return null;
		}
		return entity;
	}

	private int check(String uid, String tkt) {
		if (!online()) {
			return Rcode.NETWORK_ERROR;
		}
		if (account(uid, null) == null) {
			return Rcode.UID_INVALID;
		}
		return account(uid, tkt) == null ? Rcode.TKT_INVALID : 0;
	}

	/** 0 for a token it issued to that openId, TOKEN_INVALID or TOKEN_EXPIRED otherwise. */
	public void checkToken(String accessToken, String openId, OnCommonListener l) {
		Grant grant = accessToken == null ? null : TOKENS.get(accessToken);
		if (!online()) {
			l.onDone(Rcode.NETWORK_ERROR);
		} else if (grant == null || !TextUtils.equal(grant.openId, openId)) {
			l.onDone(Rcode.TOKEN_INVALID);
		} else {
			l.onDone(grantOf(accessToken) == null ? Rcode.TOKEN_EXPIRED : 0);
		}
	}

	/** Drops the tokens issued to the account for the app (its logout). */
	public void revoke(String uid, String appId) {
		for (Iterator<Grant> it = TOKENS.values().iterator(); it.hasNext();) {
			Grant grant = it.next();
			if (TextUtils.equal(grant.uid, uid) && TextUtils.equal(grant.appId, appId)) {
				it.remove();
			}
		}
	}

	public void checkAuthorized(String uid, String appId, String scope, OnCommonListener l) {
		l.onDone(check(uid, null));
	}

	public void getTokenImplicit(String uid, String tkt, String appId, String scope, OnTokenListener l) {
		int rcode = check(uid, tkt);
		if (rcode != 0) {
			l.onDone(rcode, null, null, null, 0);
			return;
		}
		String accessToken = random();
		Grant grant = new Grant(uid, openIdOf(uid, appId), appId, account(uid, tkt).getqid(), SystemClock.elapsedRealtime() + TOKEN_LIFE_MILLIS);
		TOKENS.put(accessToken, grant);
		l.onDone(0, grant.openId, accessToken, random(), System.currentTimeMillis() + TOKEN_LIFE_MILLIS);
	}

	/**
	 * The token of the 360 account bound to the device account, which the 360 game center issues for
	 * the account's Q/T; ACCOUNT_NOT_BIND_QIHOO without one or when the game center refuses them.
	 */
	public void getQihooToken(String appId, String uid, String tkt, String scope, String platform, OnGetQihooTokenListener l) {
		int rcode = check(uid, tkt);
		RTKTEntity entity = rcode == 0 ? account(uid, tkt) : null;
		String token = null;
		if (rcode == 0 && TextUtils.isEmpty(entity.getqid())) {
			rcode = Rcode.ACCOUNT_NOT_BIND_QIHOO;
		} else if (rcode == 0) {
			try {
				token = qihooToken(appId, entity);
				rcode = TextUtils.isEmpty(token) ? Rcode.ACCOUNT_NOT_BIND_QIHOO : 0;
			} catch (Exception e) {
				rcode = Rcode.NETWORK_ERROR;
			}
		}
		if (rcode != 0) {
			l.onDone(rcode, null, null, null, null, null);
		} else {
			l.onDone(0, openIdOf(uid, appId), token, entity.getqid(), random(), "");
		}
	}

	/** The game center's login (/11/user/login) by the bound account's Q/T cookie: its access token, or "" when refused. */
	private static String qihooToken(String appId, RTKTEntity entity) throws Exception {
		URL url = new URL(System.getProperty("sdk.server.url") + "/11/user/login?appid=" + URLEncoder.encode(appId, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestProperty("Cookie", "Q=" + entity.getQ() + "; T=" + entity.getT());
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		JSONObject data = new JSONObject(out.toString("UTF-8")).optJSONObject("data");
		return data != null ? data.optString("access_token") : "";
	}

	public void getAuthCode(String uid, String tkt, String appId, String scope, OnAuthCodeListener l) {
		int rcode = check(uid, tkt);
		l.onDone(rcode, rcode == 0 ? random() : null);
	}

	public void getCode4Pay(String uid, String tkt, String appId, OnAuthCodeListener l) {
		getAuthCode(uid, tkt, appId, "pay", l);
	}
}
