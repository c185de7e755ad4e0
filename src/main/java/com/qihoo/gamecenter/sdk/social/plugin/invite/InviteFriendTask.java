/*
 * Sends one friend invitation to the server and reports the outcome through the dispatcher
 * callback. run starts an AsyncTask whose background step calls doInvite through CallbackRunner.
 * doInvite builds signed parameters from the intent extras and the current account, fetches and
 * parses the reply, and on success marks the invited qid in ContactsDatabase. The desKey field
 * carries the key from URL building to response parsing within one doInvite call.
 */
package com.qihoo.gamecenter.sdk.social.plugin.invite;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2.NameValue;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResponse2;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.ContactsDatabase;
import com.qihoo.gamecenter.sdk.social.plugin.stat.AppParams;
import com.qihoo.gamecenter.sdk.social.plugin.stat.CallbackRunner;
import com.qihoo.gamecenter.sdk.social.plugin.stat.DbCloser;
import com.qihoo.gamecenter.sdk.social.plugin.stat.PrivacySettings;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InviteFriendTask implements ActivityLauncher.Task {
	private String desKey;
	private Context context;
	
	public InviteFriendTask(Context context) {
		this.context = context;
	}
	
	/**
	 * Reads the qid, source, type and from extras; from falls back to InviteFriendBatchTask's
	 * default when empty. Returns the parsed response's result string, or null when parsing yields
	 * no response.
	 */
	private String doInvite(Intent intent) {
		List<NameValue> param = new ArrayList<NameValue>();
		String appkey = AppParams.getAppKey(context, intent);
		String source = intent.getStringExtra("source");
		String nonce = DbCloser.generateNonce();
		String qid = intent.getStringExtra("qid");
		String access_token = AccountManager.getAccessToken();
		String from = intent.getStringExtra("from");
		if (TextUtils.isEmpty(from)) {
			from = InviteFriendBatchTask.getDefaultFrom();
		}

		// 1 => need nick
		// 2 => no need nick 
		String strSmsStat = "2";
		// smsstat is 1 when the privacy setting allows the sender's nick in the invite text, and 2
		// otherwise.
		if (PrivacySettings.getInstance().isNickInInviteMsg(context))
			strSmsStat = "1";
		SocialLog.logMessage("Plugin.InviteFriendTask", "smstat = ", strSmsStat);
		
		String type = intent.getStringExtra("type");

		param.add(new NameValue("appid", appkey));
		param.add(new NameValue("nonce", nonce));
		// Optional extras such as source and suggesttype are added only when non-empty, so they
		// never go out as blank parameters.
		if (!TextUtils.isEmpty(source)) {
			param.add(new NameValue("source", source));
		}

		List<NameValue> httpParams = new ArrayList<NameValue>();
		httpParams.add(new NameValue("from", from));
		httpParams.add(new NameValue("uid", qid));
		httpParams.add(new NameValue("access_token", access_token));
		String sdkver = HttpParams2.getSdkVersion();
		httpParams.add(new NameValue("sdkver", sdkver));
		if (!TextUtils.isEmpty(type)) {
			httpParams.add(new NameValue("suggesttype", type));
		}
		httpParams.add(new NameValue("smsstat", strSmsStat));

		// A fresh key is generated for each request; the same value must reach parseResponse to
		// read the reply.
		desKey = DbCloser.generateDesKey();
		String url = DbCloser.buildUrl("http://relation.service.example/11/friend/invite?",
				param, httpParams, httpParams, desKey);

		String result = ServerAgentWrap.fetchResultWithValue(context, url, desKey);

		SocialLog.logMessage("Plugin.InviteFriendTask", "appid=" + appkey);
		SocialLog.logMessage("Plugin.InviteFriendTask", "nonce=" + nonce);
		SocialLog.logMessage("Plugin.InviteFriendTask", "source=" + source);
		SocialLog.logMessage("Plugin.InviteFriendTask", "uid=" + qid);
		SocialLog.logMessage("Plugin.InviteFriendTask", "sdkver = ", sdkver);
		SocialLog.logMessage("Plugin.InviteFriendTask", "suggesttype=" + type);
		SocialLog.logMessage("Plugin.InviteFriendTask", "url=" + url);
		SocialLog.logMessage("Plugin.InviteFriendTask", "result=" + result);

		HttpResponse2 response = DbCloser.parseResponse("Plugin.InviteFriendTask", context, result, desKey, url);
		if (response != null) {
			// Parse message's status, and update it to database.
			try {
				if (response != null && response.json != null) {
					JSONObject json = response.json;
					int errorNo = json.optInt("errno", -1);
					if (errorNo == 0) {
						JSONObject jsonData = json
								.optJSONObject("data");
						if (jsonData != null) {
							int iStatus = jsonData.optInt("status", -1);
							// Only errno 0 with data.status 1 counts as a delivered invite. In
							// that case the contact row for qid gets its invite flag set to 1 with
							// the current timestamp. A parse failure here is logged and leaves the
							// returned result unchanged.
							if (1 == iStatus) {
								// invite one by one is ok, try updating my
								// contacts for updating invite flat
								ContactsDatabase.getInstance(context)
										.updateContactData(qid, "", "", "1",
												DbCloser.getTimestamp(), appkey);
							}
						}
					}
				}
			} catch (Exception e) {
				SocialLog.logDebugError("Plugin.InviteFriendTask", "invite res parse exception!", e);
			}
		}

		if (response == null) {
			return null;
		}
		return response.toResult();
	}

	@Override
	public void run(final Context context, final Intent intent, final IDispatcherCallback callback) {
		SocialLog.logMessage("Plugin.InviteFriendTask", new Object[] {"begin InviteFriendTask... "});
		
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				return CallbackRunner.run(InviteFriendTask.this.context, new CallbackRunner.ResultSupplier() {
					public String get() {
						return doInvite(intent);
					}
				});
			}
			
			protected void onPostExecute(String result) {
				if (callback != null) {
					if (TextUtils.isEmpty(result)) {
						String errMsg =  DbCloser.buildErrorResult(400, "http request exception");
						SocialLog.logMessage("Plugin.InviteFriendTask", new Object[] {"InviteFriendTask result is " + errMsg});
						callback.onFinished(errMsg);
					} else {
						SocialLog.logMessage("Plugin.InviteFriendTask", new Object[] {"InviteFriendTask result is " + result});
						callback.onFinished(result);
					}
				}
			}
		}.execute();
		
	}
}
