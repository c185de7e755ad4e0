package com.qihoo.gamecenter.sdk.social.plugin.invite;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResponse2;
import com.qihoo.gamecenter.sdk.social.plugin.cache.OfflineCacheManager;
import com.qihoo.gamecenter.sdk.social.plugin.stat.AppParams;
import com.qihoo.gamecenter.sdk.social.plugin.stat.CallbackRunner;
import com.qihoo.gamecenter.sdk.social.plugin.stat.DbCloser;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class FetchRankFriendsTask extends AsyncTask {
	final Intent intent;
	final RankFriendListTask owner;
	final IDispatcherCallback callback;

	FetchRankFriendsTask(RankFriendListTask paramRankFriendListTask,
			Intent paramIntent, IDispatcherCallback paramIDispatcherCallback) {
		this.owner = paramRankFriendListTask;
		this.intent = paramIntent;
		this.callback = paramIDispatcherCallback;
	}

	String fetchRankFriends(Intent paramIntent) {
		boolean bool = paramIntent.getBooleanExtra(
				"fetch_platform_friends", false);

		StringBuilder localStringBuilder = new StringBuilder().append(
				"https://social.example/11").append(
				bool ? "/rank/get?" : "/rank/getapp?");
		String str2 = localStringBuilder.toString();
		List<HttpParams2.NameValue> localList1 = new ArrayList<HttpParams2.NameValue>();
		String str3 = AppParams.getAppId(this.owner.context, paramIntent);
		String str4 = DbCloser.createNonce();
		String str5 = paramIntent.getStringExtra("topnid");
		String str6 = paramIntent.getStringExtra("orderby");
		String str7 = paramIntent.getStringExtra("start");
		String str8 = paramIntent.getStringExtra("count");
		String str9 = AccountManager.getAccessToken();
		HttpParams2.NameValue localNameValue1 = new HttpParams2.NameValue("appid", str3);
		localList1.add(localNameValue1);
		HttpParams2.NameValue localNameValue2 = new HttpParams2.NameValue("nonce", str4);
		localList1.add(localNameValue2);
		HttpParams2.NameValue localNameValue3 = new HttpParams2.NameValue("topnid", str5);
		localList1.add(localNameValue3);
		HttpParams2.NameValue localNameValue4 = new HttpParams2.NameValue("start", str7);
		localList1.add(localNameValue4);
		HttpParams2.NameValue localNameValue5 = new HttpParams2.NameValue("count", str8);
		localList1.add(localNameValue5);
		// Pages of fewer than 20 entries are refused before any request
		if (!TextUtils.isEmpty(str8)) {
			int num = 0;
			try {
				num = Integer.parseInt(str8);
			} catch (Exception localException1) {
			}
			if (num < 20) {
				String str12 = DbCloser.buildError(400, "params count data is too small");

				return str12;
			}
		}
		if ((TextUtils.isEmpty(str6)) || (!"0".equals(str6))) {
			HttpParams2.NameValue localNameValue7 = new HttpParams2.NameValue("orderby", "desc");
			localList1.add(localNameValue7);
		} else {
			HttpParams2.NameValue localNameValue6 = new HttpParams2.NameValue("orderby", "asc");
			localList1.add(localNameValue6);
		}
		List<HttpParams2.NameValue> localList2 = new ArrayList<HttpParams2.NameValue>();
		HttpParams2.NameValue localNameValue8 = new HttpParams2.NameValue("access_token", str9);
		localList2.add(localNameValue8);
		String str10 = HttpParams2.getSdkVersion();
		HttpParams2.NameValue localNameValue9 = new HttpParams2.NameValue("sdkver", str10);
		localList2.add(localNameValue9);

		this.owner.desKey = DbCloser.createDesKey();

		String str11 = DbCloser.buildUrl(str2, localList1, localList2, localList2,
				this.owner.desKey);

		String str13 = ServerAgentWrap.request(this.owner.context,
				str11, this.owner.desKey);
		Object[] arrayOfObject1 = new Object[1];
		arrayOfObject1[0] = ("appid=" + str3);
		SocialLog.debug("Plugin.GetRankFriendListTask", arrayOfObject1);
		Object[] arrayOfObject2 = new Object[1];
		arrayOfObject2[0] = ("nonce=" + str4);
		SocialLog.debug("Plugin.GetRankFriendListTask", arrayOfObject2);
		Object[] arrayOfObject3 = new Object[1];
		arrayOfObject3[0] = ("topnid=" + str5);
		SocialLog.debug("Plugin.GetRankFriendListTask", arrayOfObject3);
		Object[] arrayOfObject4 = new Object[1];
		arrayOfObject4[0] = ("start=" + str7);
		SocialLog.debug("Plugin.GetRankFriendListTask", arrayOfObject4);
		Object[] arrayOfObject5 = new Object[1];
		arrayOfObject5[0] = ("count=" + str8);
		SocialLog.debug("Plugin.GetRankFriendListTask", arrayOfObject5);
		Object[] arrayOfObject6 = new Object[1];
		arrayOfObject6[0] = "access_token=***";
		SocialLog.debug("Plugin.GetRankFriendListTask", arrayOfObject6);
		Object[] arrayOfObject7 = new Object[1];
		arrayOfObject7[0] = ("orderby=" + str6);
		SocialLog.debug("Plugin.GetRankFriendListTask", arrayOfObject7);
		Object[] arrayOfObject8 = new Object[1];
		arrayOfObject8[0] = "DesKey=***";
		SocialLog.debug("Plugin.GetRankFriendListTask", arrayOfObject8);

		SocialLog.debug("Plugin.GetRankFriendListTask", "sdkver = ", str10);

		Object[] arrayOfObject9 = new Object[1];
		arrayOfObject9[0] = ("url=" + str11);
		SocialLog.debug("Plugin.GetRankFriendListTask", arrayOfObject9);

		Object[] arrayOfObject10 = new Object[1];
		arrayOfObject10[0] = ("result=" + str13);
		SocialLog.debug("Plugin.GetRankFriendListTask", arrayOfObject10);

		HttpResponse2 localHttpResponse2 = DbCloser.parseResponse("Plugin.GetRankFriendListTask",
				this.owner.context, str13, this.owner.desKey, str11);
		String str14 = str13;
		if ((localHttpResponse2 != null) && (localHttpResponse2.json != null)) {
			RankFriendListTask.fillNicks(this.owner.context,
					localHttpResponse2.json);
			str14 = localHttpResponse2.toJsonString();
			try {
				String str15 = this.owner.extractAllData(str14);
				RankFriendStore.save(this.owner.context, str15,
						str3);
			} catch (Exception localException2) {
			}
			cacheResult(this.owner.context, paramIntent, str14);
		}
		return str14;
	}

	private void cacheResult(Context paramContext, Intent paramIntent,
			String paramString) {
		if (AccountManager.isCacheEnabled()) {
			String str = RankFriendListTask.RankFriendCache
					.buildCacheKey(paramIntent);
			if (!TextUtils.isEmpty(paramString))
				try {
					JSONObject localJSONObject = new JSONObject(paramString);
					int i = localJSONObject.optInt("errno", -1);
					if (i == 0) {
						OfflineCacheManager.clearUserCache(paramContext, str);
						OfflineCacheManager.saveUserCache(paramContext, str,
								paramString);
					}
				} catch (JSONException localJSONException) {
					SocialLog.error("Plugin.GetRankFriendListTask",
							"GetRankListTask setCache error is "
									+ localJSONException.getLocalizedMessage());
					SocialLog.error("Plugin.GetRankFriendListTask", "",
							localJSONException);
				}
		}
	}

	protected String fetchInBackground(Void[] paramArrayOfVoid) {
		return CallbackRunner.run(this.owner.context,
				new RankFriendsSupplier(this));
	}

	protected void deliverResult(String paramString) {
		if (this.callback != null) {
			if (TextUtils.isEmpty(paramString)) {
				SocialLog
						.debug("Plugin.GetRankFriendListTask",
								new String[] { "GetRankFriendListTask result is "
										+ paramString });
				this.callback.onFinished(DbCloser.buildError(400,
						"http request exception"));
				return;
			}
			SocialLog.debug("Plugin.GetRankFriendListTask",
					new String[] { "GetRankFriendListTask result is "
							+ paramString });
			this.callback.onFinished(paramString);
		}
	}

	@Override
	protected Object doInBackground(Object[] paramArrayOfObject) {
		return fetchInBackground((Void[])paramArrayOfObject);
	}

	@Override
	protected void onPostExecute(Object paramObject) {
		deliverResult((String)paramObject);
	}
}
