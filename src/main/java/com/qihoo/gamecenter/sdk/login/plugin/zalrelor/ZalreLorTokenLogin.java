/*
 * Exchanges an access token for user login details. getQtByToken runs the blocking request on an
 * AsyncTask and hands a TokenResult to the callback on the main thread. The token is wrapped in a
 * JSON object and put into a parameter map with a method name, fixed app values and an MD5 of the
 * machine id, and the map is then signed with the app key. The response's content object supplies
 * the error code and message, and on errno 0 also the user fields.
 */
package com.qihoo.gamecenter.sdk.login.plugin.zalrelor;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.sign.UrlSigner;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @desc ZalreLorTokenLogin
 */
public class ZalreLorTokenLogin {

	public static interface TokenCallback {
		public void onResult(TokenResult result);
	}

	/**
	 * Must be called on a thread that can start an AsyncTask. The callback always gets a result,
	 * even when the request or the parsing fails.
	 */
	public static void getQtByToken(final Context context, final String token, final String qid, final TokenCallback callback) {
		LoginLog.logArgs("ZalreLorGetQTByToken", "getQT entry! qid: ", qid);
		new AsyncTask<Void, Void, TokenResult>() {

			@Override
			protected TokenResult doInBackground(Void... p1) {
				return doGetQtSync(context, token, qid);
			}

			@Override
			protected void onPostExecute(TokenResult result) {
				callback.onResult(result);
			}
		}.execute();
	}

	private static TokenResult doGetQtSync(Context context, String token, String qid) {
		LoginLog.logArgs("ZalreLorGetQTByToken", "doGetQTSync qid: ", qid);
		try {
			JSONObject accessTokenObj = new JSONObject();
			accessTokenObj.put("access_token", token);
			accessTokenObj.put("scope", "");
			accessTokenObj.put("expires_in", "");
			// qtoken carries this JSON text: access_token set to the token, with scope and
			// expires_in both empty. If building it fails, the raw token is sent instead.
			token = accessTokenObj.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		String url = buildQtUrl(context, token, qid);
		LoginLog.logArgs("ZalreLorGetQTByToken", "url: ", url);
		String res = ServerAgentWrap.fetchResultByCode(context, url, 1);
		LoginLog.logArgs("ZalreLorGetQTByToken", "res: ", res);
		TokenResult result = new TokenResult();
		try {
			// If the response can't be parsed or has no content object, the result keeps errno -1
			// and errmsg unknown.
			JSONObject obj = new JSONObject(res).getJSONObject("content");
			result.errno = obj.optInt("errno", -1);
			result.errmsg = obj.optString("errmsg", "");
			if (result.errno == 0) { // success
				// deviceId comes from AccountManager, not from the response, and isSuccess also
				// needs it to be non-empty, so errno 0 alone is not enough.
				result.deviceId = AccountManager.getDeviceId();
				JSONObject userObj = obj.optJSONObject("user");
				if (userObj != null) {
					result.username = userObj.optString("username", "");
					result.loginEmail = userObj.optString("loginemail", "");
					result.headPic = userObj.optString("head_pic", "");
					result.qid = userObj.optString("qid", "");
					result.nickname = userObj.optString("nickname", "");
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String buildQtUrl(Context context, String token, String qid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "Cooperate.loginByQToken");
		map.put("des", "1");
		map.put("app", "360yxhezi");
		map.put("qtoken", token);
		map.put("mid", Md5Util.md5(HttpParams2.getMachineId(context)));
		LoginLog.logArgs("ZalreLorGetQTByToken", "url prarms: ", map);
		return UrlSigner.signUrl(map, AppInfoUtils.getAppKey(context));
	}

	/**
	 * The defaults describe a failure, so a result that is never filled in reports errno -1 and
	 * isSuccess false.
	 */
	public static class TokenResult {
		public int errno = -1;
		public String errmsg = "unknown";
		public String deviceId = "";
		public String username = "";
		public String loginEmail = "";
		public String headPic = "";
		public String qid = "";
		public String nickname = "";

		public boolean isSuccess() {
			return errno == 0 && !TextUtils.isEmpty(deviceId);
		}
	}
}
