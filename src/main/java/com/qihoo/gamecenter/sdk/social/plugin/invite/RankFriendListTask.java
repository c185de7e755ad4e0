/*
 * Entry point for the friend-ranking request, plus the nickname-filling and cache-key rules shared
 * with the fetch tasks. run chooses between a live fetch in FetchRankFriendsTask and an offline
 * read through RankFriendCache, and both report to the same callback. FetchRankFriendsTask reads
 * context from this object and writes desKey on it before each request.
 */
package com.qihoo.gamecenter.sdk.social.plugin.invite;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginPrefs;
import com.qihoo.gamecenter.sdk.social.plugin.cache.OfflineCacheManager;
import com.qihoo.gamecenter.sdk.social.plugin.stat.DbCloser;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankFriendListTask implements ActivityLauncher.Task {
	Context context;
	/**
	 * Key of the most recent request. FetchRankFriendsTask sets it before building the URL and
	 * reads it back to parse the reply.
	 */
	String desKey;

	public RankFriendListTask(Context context) {
		this.context = context;
	}

	// Wraps data.all as {"data": [...]}; returns the input unchanged otherwise
	final String extractAllData(String json) {
		try {
			// For {"errno":0,"data":{"all":[a,b]}} this gives {"data":[a,b]}. Missing data,
			// missing all, or text that is not JSON returns the input unchanged, because the
			// exception is caught.
			JSONObject data = new JSONObject(json).getJSONObject("data");
			if (data != null) {
				JSONArray all = data.optJSONArray("all");
				if (all != null) {
					JSONObject wrapper = new JSONObject();
					wrapper.put("data", all);
					json = wrapper.toString();
				}
			}
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * Edits json in place. It resolves the nick of data.self and of each data.all entry through
	 * DbCloser.resolveNick, then runs adjustUser on each. Any exception ends the work silently,
	 * keeping the changes already made.
	 */
	protected static void fillNicks(Context context, JSONObject json) {
		try {
			JSONObject data = json.getJSONObject("data");
			if (data != null) {
				String selfId;
				JSONObject self = data.optJSONObject("self");
				if (self != null) {
					String nick = self.optString("nick", null);
					String phone = self.optString("phone", null);
					// The user's own phone goes through decodeSelfPhone, while friends' phones
					// below go through decodePhone.
					if (!TextUtils.isEmpty(phone))
						phone = DbCloser.decodeSelfPhone(context, phone);
					String id = self.optString("id", null);
					String resolvedNick = DbCloser.resolveNick(context, nick, id, phone,
							null, true);
					if (!TextUtils.isEmpty(resolvedNick))
						self.put("nick", resolvedNick);

					DbCloser.adjustUser(self);
					// Kept so the list entry for the current user is resolved with the same true
					// flag as self. selfId stays null when there is no self object, so every entry
					// then uses false.
					selfId = id;
				} else {
					selfId = null;
				}
				JSONArray all = data.optJSONArray("all");
				if (all != null) {
					int length = all.length();
					for (int i = 0;; i++) {
						if (i >= length)
							break;
						JSONObject friend = all.getJSONObject(i);
						if (friend != null) {
							String nick = friend.optString("nick", null);
							String phone = friend.optString("phone", null);
							if (!TextUtils.isEmpty(phone))
								phone = DbCloser.decodePhone(context, phone);
							String id = friend.optString("id", null);
							// equals is called on the entry's id, so an entry without an id is
							// treated as another user.
							if ((id != null) && (id.equals(selfId))) {
								String resolvedNick = DbCloser.resolveNick(context, nick,
										id, phone, null, true);
								if (!TextUtils.isEmpty(resolvedNick))
									friend.put("nick", resolvedNick);
							} else {
								String resolvedNick = DbCloser.resolveNick(context, nick,
										id, phone, null, false);
								if (!TextUtils.isEmpty(resolvedNick))
									friend.put("nick", resolvedNick);

							}
							DbCloser.adjustUser(friend);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The network path uses the context given to the constructor; only the offline path uses the
	 * one passed here.
	 */
	@Override
	public void run(Context context, final Intent intent,
			final IDispatcherCallback callback) {
		SocialLog.debug("Plugin.GetRankFriendListTask",
				new Object[] { "begin GetRankFriendListTask... " });
		// Offline: answer from the local cache
		if (AccountManager.isOfflineMode()) {
			RankFriendCache.runOfflineMode(context, intent,
					callback);
		} else
			new FetchRankFriendsTask(this, intent, callback)
					.execute(new Void[0]);
	}

	static class RankFriendCache {
		/**
		 * Example: user 42, start "0", count "20", topnid "7" and orderby "0" give
		 * GetRankFriendListTaskCache_42_0_20_7_asc. A missing extra is appended as "null". The
		 * order rule matches fetchRankFriends, so live writes and offline reads meet.
		 */
		public static String buildCacheKey(Intent intent) {
			StringBuilder builder = new StringBuilder();
			String start = intent.getStringExtra("start");
			String count = intent.getStringExtra("count");
			String topnId = intent.getStringExtra("topnid");
			String orderBy = intent.getStringExtra("orderby");
			Object order = "desc";
			if ((!TextUtils.isEmpty(orderBy)) && ("0".equals(orderBy)))
				order = "asc";
			Object[] parts = new Object[] { "GetRankFriendListTaskCache_", AccountManager.getUserId(), "_",
					start, "_", count, "_", topnId, "_", order };
			for (int i = 0; i < parts.length; i++) {
				builder.append(parts[i]);
			}
			return builder.toString();
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		public static void runOfflineMode(final Context context,
				final Intent intent,
				final IDispatcherCallback callback) {
			SocialLog.debug("GetRankFriendListTaskOfflineMode",
					new Object[] { "run Entry!" });

			new AsyncTask() {
				protected void deliverResult(String result) {
					if (callback != null) {
						if (TextUtils.isEmpty(result)) {
							SocialLog
									.debug("GetRankFriendListTaskOfflineMode",
											new String[] { "GetRankFriendListTask result is null" });
							callback.onFinished(DbCloser.buildError(400, "http request exception"));
							return;
						}
						SocialLog.debug("GetRankFriendListTaskOfflineMode",
								new String[] { "GetRankFriendListTask result is "
										+ result });
						callback.onFinished(result);
					}
				}

				protected String fetchInBackground(Void[] params) {
					String userId = LoginPrefs.getUserId(context);
					if (TextUtils.isEmpty(userId)) {
						return DbCloser.buildError(0, "no data found");
					}
					String cacheKey = buildCacheKey(intent);
					String cached = OfflineCacheManager.getUserCache(context, cacheKey);
					if (TextUtils.isEmpty(cached)) {
						return DbCloser.buildError(0, "no data found");
					}

					return cached;
				}

				@Override
				protected Object doInBackground(Object[] params) {
					return fetchInBackground((Void[]) params);
				}

				@Override
				protected void onPostExecute(Object result) {
					deliverResult((String) result);
				}
			}
					.execute(new Void[0]);
		}
	}
}
