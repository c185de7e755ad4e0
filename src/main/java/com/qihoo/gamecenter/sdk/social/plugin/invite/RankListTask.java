/*
 * Fetches the overall ranking from the getall endpoint, with the same request, nickname and cache
 * steps as FetchRankFriendsTask but all inside this one class. run picks one of two paths. The
 * live path is an anonymous AsyncTask whose worker step runs buildRankRequest through
 * CallbackRunner. The offline path in RankListCache reads the cached reply. desKey is a field that
 * buildRankRequest writes and then uses for both the request and the parse. Unlike the friend
 * ranking, count is not checked and the reply is neither reduced to data.all nor stored in
 * RankFriendStore.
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
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResponse2;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginPrefs;
import com.qihoo.gamecenter.sdk.social.plugin.cache.OfflineCacheManager;
import com.qihoo.gamecenter.sdk.social.plugin.stat.AppParams;
import com.qihoo.gamecenter.sdk.social.plugin.stat.CallbackRunner;
import com.qihoo.gamecenter.sdk.social.plugin.stat.DbCloser;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RankListTask
  implements ActivityLauncher.Task
{
  /**
   * context comes from the constructor and serves every live request; desKey is replaced on each
   * buildRankRequest call.
   */
  private Context context;
  private String desKey;

  public RankListTask(Context context)
  {
    this.context = context;
  }

  /**
   * Runs on the worker thread and blocks on the network. It returns the re-serialized parsed reply
   * when parsing yields JSON, otherwise the raw response string; deliverResult turns an empty
   * string into an error.
   */
  private String buildRankRequest(Intent intent)
  {
    String baseUrl = "https://social.example/11/rank/getall?";
    List<HttpParams2.NameValue> baseParams = new ArrayList<HttpParams2.NameValue>();
    String appId = AppParams.getAppId(this.context, intent);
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
    // Only "0" maps to asc; null, "" or any other value sends desc. RankListCache.buildCacheKey
    // uses the same rule.
    if ((TextUtils.isEmpty(orderBy)) || (!"0".equals(orderBy)))
    {
      baseParams.add(new HttpParams2.NameValue("orderby", "desc"));
    }
    else
    {
      baseParams.add(new HttpParams2.NameValue("orderby", "asc"));
    }
    List<HttpParams2.NameValue> signParams = new ArrayList<>();
    signParams.add(new HttpParams2.NameValue("access_token", accessToken));
    String sdkVersion = HttpParams2.getSdkVersion();
    signParams.add(new HttpParams2.NameValue("sdkver", sdkVersion));
    // A new key is made for each request. It must be set before buildUrl and kept until
    // parseResponse, since both read this field.
    this.desKey = DbCloser.createDesKey();
    String url = DbCloser.buildUrl(baseUrl, baseParams, signParams, signParams, this.desKey);
    String response = ServerAgentWrap.request(this.context, url, this.desKey);
    SocialLog.debug("Plugin.GetRankListTask", new Object[] { "appid=" + appId });
    SocialLog.debug("Plugin.GetRankListTask", new Object[] { "nonce=" + nonce });
    SocialLog.debug("Plugin.GetRankListTask", new Object[] { "topnid=" + topnId });
    SocialLog.debug("Plugin.GetRankListTask", new Object[] { "start=" + start });
    SocialLog.debug("Plugin.GetRankListTask", new Object[] { "count=" + count });
    SocialLog.debug("Plugin.GetRankListTask", new Object[] { "access_token=***" });
    SocialLog.debug("Plugin.GetRankListTask", "sdkver = ", sdkVersion);
    SocialLog.debug("Plugin.GetRankListTask", new Object[] { "orderby=" + orderBy });
    SocialLog.debug("Plugin.GetRankListTask", new Object[] { "DesKey=***" });
    SocialLog.debug("Plugin.GetRankListTask", new Object[] { "url=" + url });
    SocialLog.debug("Plugin.GetRankListTask", new Object[] { "result=" + response });
    HttpResponse2 httpResponse = DbCloser.parseResponse("Plugin.GetRankListTask", this.context, response, this.desKey, url);
    String result = response;
    // Without parsed JSON the raw response is returned and nothing is cached.
    // RankFriendListTask.fillNicks edits the JSON in place before it is serialized, so the cached
    // and returned text carry the resolved nicks.
    if ((httpResponse != null) && (httpResponse.json != null))
    {
      RankFriendListTask.fillNicks(this.context, httpResponse.json);
      result = httpResponse.toJsonString();
      SocialLog.debug("Plugin.GetRankListTask", new Object[] { "GetRankListTask nick is " + result });
      cacheResult(this.context, intent, result);
    }
    return result;
  }

  /**
   * Caches only when caching is enabled, the result is non-empty and its errno is exactly 0; a
   * missing errno counts as -1. The old entry is cleared first, and bad JSON is logged and
   * swallowed.
   */
  private void cacheResult(Context context, Intent intent, String result)
  {
    if (AccountManager.isCacheEnabled())
    {
      String cacheKey = RankListTask.RankListCache.buildCacheKey(intent);
      if (!TextUtils.isEmpty(result))
      try
      {
        JSONObject json = new JSONObject(result);
        if (json.optInt("errno", -1) == 0)
        {
          OfflineCacheManager.clearUserCache(context, cacheKey);
          OfflineCacheManager.saveUserCache(context, cacheKey, result);
        }
        return;
      }
      catch (JSONException e)
      {
        SocialLog.error("Plugin.GetRankListTask", "GetRankListTask setCache error is " + e.getLocalizedMessage());
        SocialLog.error("Plugin.GetRankListTask", "", e);
      }
    }
  }

  @Override
  public void run(Context context, final Intent intent, final IDispatcherCallback callback)
  {
    SocialLog.debug("Plugin.GetRankListTask", new Object[] { "begin GetRankListTask... " });
    // Offline: answer from the local cache
    if (AccountManager.isOfflineMode())
      RankListTask.RankListCache.runOfflineMode(context, intent, callback);
    else
    {
      // doInBackground runs on a worker thread and onPostExecute on the main thread, so the
      // callback is invoked on the main thread.
      AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
          @Override
          protected String doInBackground(Void[] params) {
              return fetchInBackground(params);
          }

          @Override
          protected void onPostExecute(String result) {
              deliverResult(result);
          }

        // A null callback makes delivery a no-op. An empty result is replaced with a 400 error
        // reading "http request exception".
        protected void deliverResult(String result)
        {
          if (callback != null)
          {
            if (TextUtils.isEmpty(result))
            {
              SocialLog.debug("Plugin.GetRankListTask", new Object[] { "GetRankListTask result is " + result });
              callback.onFinished(DbCloser.buildError(400, "http request exception"));
              return;
            }
            SocialLog.debug("Plugin.GetRankListTask", new Object[] { "GetRankListTask result is " + result });
            callback.onFinished(result);
          }
        }

        protected String fetchInBackground(Void[] params)
        {
          // The supplier's get calls buildRankRequest with the captured intent, and
          // CallbackRunner.run returns that string as the background result.
          return CallbackRunner.run(RankListTask.this.context,  new CallbackRunner.ResultSupplier()
            {
              @Override
              public String get()
              {
                return buildRankRequest(intent);
              }
            });
        }
      };
      task.execute(new Void[0]);
    }
  }

  private static class RankListCache
  {
    /**
     * Same layout as the friend-ranking key but with the prefix GetRankListTaskCache_, so the two
     * rankings do not share entries. Example: user 42, start "0", count "50", topnid "3" and no
     * orderby give GetRankListTaskCache_42_0_50_3_desc. Missing extras appear as "null".
     */
    public static String buildCacheKey(Intent intent)
    {
      StringBuilder builder = new StringBuilder();
      String start = intent.getStringExtra("start");
      String count = intent.getStringExtra("count");
      String topnId = intent.getStringExtra("topnid");
      String orderBy = intent.getStringExtra("orderby");
      Object order = "desc";
      if ((!TextUtils.isEmpty(orderBy)) && ("0".equals(orderBy)))
        order = "asc";
      Object[] parts = { "GetRankListTaskCache_", AccountManager.getUserId(), "_", start, "_", count, "_", topnId, "_", order };
      // The loop has no condition of its own and exits only through the return once every part is
      // appended.
      for (int i = 0; ; i++)
      {
        if (i >= parts.length)
          return builder.toString();
        builder.append(parts[i]);
      }
    }

    /**
     * Serves the last cached getall reply on a worker thread, without any network access.
     */
    public static void runOfflineMode(final Context context, final Intent intent, final IDispatcherCallback callback)
    {
      SocialLog.debug("GetRankListTaskOfflineMode", new Object[] { "run Entry!" });
      AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
      {
          @Override
          protected String doInBackground(Void[] params) {
              return fetchInBackground(params);
          }

          @Override
          protected void onPostExecute(String result) {
              deliverResult(result);
          }

        protected void deliverResult(String result)
        {
          if (callback != null)
          {
            if (TextUtils.isEmpty(result))
            {
              SocialLog.debug("GetRankListTaskOfflineMode", new Object[] { "GetRankListTask result is null" });
              callback.onFinished(DbCloser.buildError(400, "http request exception"));
              return;
            }
            SocialLog.debug("GetRankListTaskOfflineMode", new Object[] { "GetRankListTask result is " + result });
            callback.onFinished(result);
          }
        }

        protected String fetchInBackground(Void[] params)
        {
          // The stored login user id is checked here, while the key itself uses
          // AccountManager.getUserId(). An empty stored id or no cache entry gives buildError(0,
          // "no data found"), which deliverResult passes on like any non-empty result.
          String userId = LoginPrefs.getUserId(context);
          String result;
          if (TextUtils.isEmpty(userId))
            result = DbCloser.buildError(0, "no data found");
          else
          {
            String cacheKey = buildCacheKey(intent);
            String cached = OfflineCacheManager.getUserCache(context, cacheKey);
            if (TextUtils.isEmpty(cached))
              result = DbCloser.buildError(0, "no data found");
            else
              result = cached;
          }
          return result;
        }
      };
      task.execute(new Void[0]);
    }
  }

}
