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
	String desKey;

	public RankFriendListTask(Context paramContext) {
		this.context = paramContext;
	}

	// Wraps data.all as {"data": [...]}; returns the input unchanged otherwise
	final String extractAllData(String paramString) {
		try {
			JSONObject localJSONObject1 = new JSONObject(paramString);
			JSONObject localJSONObject2 = localJSONObject1.getJSONObject("data");
			if (localJSONObject2 != null) {
				JSONArray localJSONArray = localJSONObject2.optJSONArray("all");
				if (localJSONArray != null) {
					JSONObject localJSONObject3 = new JSONObject();
					localJSONObject3.put("data", localJSONArray);
					paramString = localJSONObject3.toString();
				}
			}
		} catch (Exception localException) {
		}
		return paramString;
	}

	protected static void fillNicks(Context paramContext,
			JSONObject paramJSONObject) {
		try {
			JSONObject localJSONObject1 = paramJSONObject
					.getJSONObject("data");
			if (localJSONObject1 != null) {
				String str1;
				JSONObject localJSONObject2 = localJSONObject1
						.optJSONObject("self");
				if (localJSONObject2 != null) {
					String str8 = localJSONObject2.optString("nick", null);
					String str9 = localJSONObject2.optString("phone", null);
					if (!TextUtils.isEmpty(str9))
						str9 = DbCloser.decodeSelfPhone(paramContext, str9);
					String str10 = localJSONObject2.optString("id", null);
					String str11 = DbCloser.resolveNick(paramContext, str8, str10, str9,
							null, true);
					if (!TextUtils.isEmpty(str11))
						localJSONObject2.put("nick", str11);

					DbCloser.adjustUser(localJSONObject2);
					str1 = str10;
				} else {
					str1 = null;
				}
				JSONArray localJSONArray = localJSONObject1.optJSONArray("all");
				if (localJSONArray != null) {
					int i = localJSONArray.length();
					for (int j = 0;; j++) {
						if (j >= i)
							break;
						JSONObject localJSONObject3 = localJSONArray
								.getJSONObject(j);
						if (localJSONObject3 != null) {
							String str3 = localJSONObject3.optString("nick",
									null);
							String str4 = localJSONObject3
									.optString("phone", null);
							if (!TextUtils.isEmpty(str4))
								str4 = DbCloser.decodePhone(paramContext, str4);
							String str5 = localJSONObject3.optString("id", null);
							if ((str5 != null) && (str5.equals(str1))) {
								String str7 = DbCloser.resolveNick(paramContext, str3,
										str5, str4, null, true);
								if (!TextUtils.isEmpty(str7))
									localJSONObject3.put("nick", str7);
							} else {
								String str6 = DbCloser.resolveNick(paramContext, str3,
										str5, str4, null, false);
								if (!TextUtils.isEmpty(str6))
									localJSONObject3.put("nick", str6);

							}
							DbCloser.adjustUser(localJSONObject3);
						}
					}
				}
			}
		} catch (Exception localException) {
		}
	}

	@Override
	public void run(Context paramContext, final Intent paramIntent,
			final IDispatcherCallback paramIDispatcherCallback) {
		SocialLog.debug("Plugin.GetRankFriendListTask",
				new Object[] { "begin GetRankFriendListTask... " });
		// Offline: answer from the local cache
		if (AccountManager.isOfflineMode()) {
			RankFriendCache.runOfflineMode(paramContext, paramIntent,
					paramIDispatcherCallback);
		} else
			new FetchRankFriendsTask(this, paramIntent, paramIDispatcherCallback)
					.execute(new Void[0]);
	}

	static class RankFriendCache {
		public static String buildCacheKey(Intent paramIntent) {
			StringBuilder localStringBuilder = new StringBuilder();
			String str1 = paramIntent.getStringExtra("start");
			String str2 = paramIntent.getStringExtra("count");
			String str3 = paramIntent.getStringExtra("topnid");
			String str4 = paramIntent.getStringExtra("orderby");
			Object localObject = "desc";
			if ((!TextUtils.isEmpty(str4)) && ("0".equals(str4)))
				localObject = "asc";
			Object[] arrayOfObject = new Object[] { "GetRankFriendListTaskCache_", AccountManager.getUserId(), "_",
					str1, "_", str2, "_", str3, "_", localObject };
			for (int i = 0; i < arrayOfObject.length; i++) {
				Object localObject2 = arrayOfObject[i];
				localStringBuilder.append(localObject2);
			}
			String str5 = localStringBuilder.toString();
			return str5;
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		public static void runOfflineMode(final Context context,
				final Intent intent,
				final IDispatcherCallback callback) {
			SocialLog.debug("GetRankFriendListTaskOfflineMode",
					new Object[] { "run Entry!" });

			new AsyncTask() {
				protected void deliverResult(String paramAnonymousString) {
					if (callback != null) {
						if (TextUtils.isEmpty(paramAnonymousString)) {
							SocialLog
									.debug("GetRankFriendListTaskOfflineMode",
											new String[] { "GetRankFriendListTask result is null" });
							callback.onFinished(DbCloser.buildError(400, "http request exception"));
							return;
						}
						SocialLog.debug("GetRankFriendListTaskOfflineMode",
								new String[] { "GetRankFriendListTask result is "
										+ paramAnonymousString });
						callback.onFinished(paramAnonymousString);
					}
				}

				protected String fetchInBackground(Void[] paramAnonymousArrayOfVoid) {
					String str1 = LoginPrefs.getUserId(context);
					if (TextUtils.isEmpty(str1)) {
						return DbCloser.buildError(0, "no data found");
					}
					String str2 = buildCacheKey(intent);
					String str3 = OfflineCacheManager.getUserCache(context, str2);
					if (TextUtils.isEmpty(str3)) {
						return DbCloser.buildError(0, "no data found");
					}

					return str3;
				}

				@Override
				protected Object doInBackground(Object[] paramAnonymousArrayOfObject) {
					return fetchInBackground((Void[]) paramAnonymousArrayOfObject);
				}

				@Override
				protected void onPostExecute(Object paramAnonymousObject) {
					deliverResult((String) paramAnonymousObject);
				}
			}
					.execute(new Void[0]);
		}
	}
}
