/*
 * Fetches one page of the friend ranking from the server on a worker thread and hands the JSON
 * text to a dispatcher callback on the main thread. doInBackground passes a supplier built around
 * this task to CallbackRunner. fetchRankFriends builds a signed, keyed URL, sends it and parses
 * the reply. It then fills in nicknames, stores the full list and caches the reply for offline
 * use. onPostExecute forwards the string, or an error. The key lives on the owning
 * RankFriendListTask, so the request and the parse in one call share it.
 */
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

/**
 * Raw AsyncTask: doInBackground receives Object[] and onPostExecute an Object, which are cast to
 * Void[] and String; the cast holds because the task is started with new Void[0].
 */
class FetchRankFriendsTask extends AsyncTask {
	final Intent intent;
	final RankFriendListTask owner;
	final IDispatcherCallback callback;

	FetchRankFriendsTask(RankFriendListTask owner,
			Intent intent, IDispatcherCallback callback) {
		this.owner = owner;
		this.intent = intent;
		this.callback = callback;
	}

	/**
	 * Runs on the worker thread and blocks on the network. It returns the re-serialized parsed
	 * reply when parsing yields JSON, otherwise the raw response text, or a 400 error string when
	 * count is too small.
	 */
	String fetchRankFriends(Intent intent) {
		// The extra selects the endpoint: true appends "/rank/get?", false or missing appends
		// "/rank/getapp?".
		boolean platformFriends = intent.getBooleanExtra(
				"fetch_platform_friends", false);

		String baseUrl = new StringBuilder().append(
				"https://social.example/11").append(
				platformFriends ? "/rank/get?" : "/rank/getapp?").toString();
		List<HttpParams2.NameValue> baseParams = new ArrayList<HttpParams2.NameValue>();
		String appId = AppParams.getAppId(this.owner.context, intent);
		String nonce = DbCloser.createNonce();
		String topnId = intent.getStringExtra("topnid");
		String orderBy = intent.getStringExtra("orderby");
		String start = intent.getStringExtra("start");
		String count = intent.getStringExtra("count");
		String accessToken = AccountManager.getAccessToken();
		baseParams.add(new HttpParams2.NameValue("appid", appId));
		baseParams.add(new HttpParams2.NameValue("nonce", nonce));
		baseParams.add(new HttpParams2.NameValue("topnid", topnId));
		baseParams.add(new HttpParams2.NameValue("start", start));
		baseParams.add(new HttpParams2.NameValue("count", count));
		// Pages of fewer than 20 entries are refused before any request
		if (!TextUtils.isEmpty(count)) {
			int num = 0;
			try {
				// A count that is not a number leaves num at 0, so "abc" is refused just like
				// "15". An empty or missing count skips this check entirely and the request goes
				// out.
				num = Integer.parseInt(count);
			} catch (Exception e) {
			}
			if (num < 20) {
				return DbCloser.buildError(400, "params count data is too small");
			}
		}
		// Only the exact string "0" gives ascending order; null, "" or "1" all send desc.
		// buildCacheKey applies the same rule, so cache keys match what was requested.
		if ((TextUtils.isEmpty(orderBy)) || (!"0".equals(orderBy))) {
			baseParams.add(new HttpParams2.NameValue("orderby", "desc"));
		} else {
			baseParams.add(new HttpParams2.NameValue("orderby", "asc"));
		}
		List<HttpParams2.NameValue> signParams = new ArrayList<HttpParams2.NameValue>();
		signParams.add(new HttpParams2.NameValue("access_token", accessToken));
		String sdkVersion = HttpParams2.getSdkVersion();
		signParams.add(new HttpParams2.NameValue("sdkver", sdkVersion));

		// A fresh key is made for each call and stored on the owner before buildUrl, because
		// buildUrl, ServerAgentWrap.request and parseResponse below must all use the same value.
		this.owner.desKey = DbCloser.createDesKey();

		String url = DbCloser.buildUrl(baseUrl, baseParams, signParams, signParams,
				this.owner.desKey);

		String response = ServerAgentWrap.request(this.owner.context,
				url, this.owner.desKey);
		SocialLog.debug("Plugin.GetRankFriendListTask", new Object[] { "appid=" + appId });
		SocialLog.debug("Plugin.GetRankFriendListTask", new Object[] { "nonce=" + nonce });
		SocialLog.debug("Plugin.GetRankFriendListTask", new Object[] { "topnid=" + topnId });
		SocialLog.debug("Plugin.GetRankFriendListTask", new Object[] { "start=" + start });
		SocialLog.debug("Plugin.GetRankFriendListTask", new Object[] { "count=" + count });
		SocialLog.debug("Plugin.GetRankFriendListTask", new Object[] { "access_token=***" });
		SocialLog.debug("Plugin.GetRankFriendListTask", new Object[] { "orderby=" + orderBy });
		SocialLog.debug("Plugin.GetRankFriendListTask", new Object[] { "DesKey=***" });

		SocialLog.debug("Plugin.GetRankFriendListTask", "sdkver = ", sdkVersion);

		SocialLog.debug("Plugin.GetRankFriendListTask", new Object[] { "url=" + url });

		SocialLog.debug("Plugin.GetRankFriendListTask", new Object[] { "result=" + response });

		HttpResponse2 httpResponse = DbCloser.parseResponse("Plugin.GetRankFriendListTask",
				this.owner.context, response, this.owner.desKey, url);
		String result = response;
		// Nickname filling, storing and caching run only for a reply that parsed to JSON;
		// otherwise the raw response string is returned untouched.
		if ((httpResponse != null) && (httpResponse.json != null)) {
			RankFriendListTask.fillNicks(this.owner.context,
					httpResponse.json);
			result = httpResponse.toJsonString();
			try {
				// extractAllData reduces the reply to {"data": [...]} holding only data.all before
				// it is stored under appId. A failure here is swallowed, so the cache step and the
				// return still run.
				String allData = this.owner.extractAllData(result);
				RankFriendStore.save(this.owner.context, allData,
						appId);
			} catch (Exception e) {
			}
			// Cached under the intent-derived key, so runOfflineMode can find it later with the
			// same extras.
			cacheResult(this.owner.context, intent, result);
		}
		return result;
	}

	/**
	 * Writes result to the user's offline cache only when caching is on and the reply's errno is
	 * 0. A missing errno reads as -1 and is not cached. The old entry is cleared before saving,
	 * and invalid JSON is logged, not thrown.
	 */
	private void cacheResult(Context context, Intent intent,
			String result) {
		if (AccountManager.isCacheEnabled()) {
			String cacheKey = RankFriendListTask.RankFriendCache
					.buildCacheKey(intent);
			if (!TextUtils.isEmpty(result))
				try {
					JSONObject json = new JSONObject(result);
					if (json.optInt("errno", -1) == 0) {
						OfflineCacheManager.clearUserCache(context, cacheKey);
						OfflineCacheManager.saveUserCache(context, cacheKey,
								result);
					}
				} catch (JSONException e) {
					SocialLog.error("Plugin.GetRankFriendListTask",
							"GetRankListTask setCache error is "
									+ e.getLocalizedMessage());
					SocialLog.error("Plugin.GetRankFriendListTask", "", e);
				}
		}
	}

	/**
	 * The supplier built around this task runs through CallbackRunner with the owner's context,
	 * and its string becomes the background result.
	 */
	protected String fetchInBackground(Void[] params) {
		return CallbackRunner.run(this.owner.context,
				new RankFriendsSupplier(this));
	}

	/**
	 * Runs on the main thread and does nothing when there is no callback. A null or empty result
	 * becomes a 400 error reading "http request exception"; anything else is passed through as is.
	 */
	protected void deliverResult(String result) {
		if (this.callback != null) {
			if (TextUtils.isEmpty(result)) {
				SocialLog
						.debug("Plugin.GetRankFriendListTask",
								new String[] { "GetRankFriendListTask result is "
										+ result });
				this.callback.onFinished(DbCloser.buildError(400,
						"http request exception"));
				return;
			}
			SocialLog.debug("Plugin.GetRankFriendListTask",
					new String[] { "GetRankFriendListTask result is "
							+ result });
			this.callback.onFinished(result);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchInBackground((Void[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((String)result);
	}
}
