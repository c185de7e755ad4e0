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
  private Context context;
  private String desKey;

  public RankListTask(Context paramContext)
  {
    this.context = paramContext;
  }

  private String buildRankRequest(Intent paramIntent)
  {
    String str1 = "https://social.example/11/rank/getall?";
    List<HttpParams2.NameValue> localList1 = new ArrayList<HttpParams2.NameValue>();
    String str2 = AppParams.getAppId(this.context, paramIntent);
    String str3 = DbCloser.createNonce();
    String str4 = paramIntent.getStringExtra("topnid");
    String str5 = paramIntent.getStringExtra("orderby");
    String str6 = paramIntent.getStringExtra("start");
    String str7 = paramIntent.getStringExtra("count");
    String str8 = AccountManager.getAccessToken();
    HttpParams2.NameValue localNameValue1 = new HttpParams2.NameValue("appid", str2);
    localList1.add(localNameValue1);
    HttpParams2.NameValue localNameValue2 = new HttpParams2.NameValue("nonce", str3);
    localList1.add(localNameValue2);
    HttpParams2.NameValue localNameValue3 = new HttpParams2.NameValue("topnid", str4);
    localList1.add(localNameValue3);
    HttpParams2.NameValue localNameValue4 = new HttpParams2.NameValue("start", str6);
    localList1.add(localNameValue4);
    HttpParams2.NameValue localNameValue5 = new HttpParams2.NameValue("count", str7);
    localList1.add(localNameValue5);
    if ((TextUtils.isEmpty(str5)) || (!"0".equals(str5)))
    {
      HttpParams2.NameValue localNameValue7 = new HttpParams2.NameValue("orderby", "desc");
      localList1.add(localNameValue7);
    }
    else
    {
      localList1.add(new HttpParams2.NameValue("orderby", "asc"));
    }
    List<HttpParams2.NameValue> localList2 = new ArrayList<>();
    HttpParams2.NameValue localNameValue8 = new HttpParams2.NameValue("access_token", str8);
    localList2.add(localNameValue8);
    String str9 = HttpParams2.getSdkVersion();
    HttpParams2.NameValue localNameValue9 = new HttpParams2.NameValue("sdkver", str9);
    localList2.add(localNameValue9);
    this.desKey = DbCloser.createDesKey();
    String str10 = DbCloser.buildUrl(str1, localList1, localList2, localList2, this.desKey);
    String str11 = ServerAgentWrap.request(this.context, str10, this.desKey);
    Object[] arrayOfObject1 = new Object[1];
    arrayOfObject1[0] = ("appid=" + str2);
    SocialLog.debug("Plugin.GetRankListTask", arrayOfObject1);
    Object[] arrayOfObject2 = new Object[1];
    arrayOfObject2[0] = ("nonce=" + str3);
    SocialLog.debug("Plugin.GetRankListTask", arrayOfObject2);
    Object[] arrayOfObject3 = new Object[1];
    arrayOfObject3[0] = ("topnid=" + str4);
    SocialLog.debug("Plugin.GetRankListTask", arrayOfObject3);
    Object[] arrayOfObject4 = new Object[1];
    arrayOfObject4[0] = ("start=" + str6);
    SocialLog.debug("Plugin.GetRankListTask", arrayOfObject4);
    Object[] arrayOfObject5 = new Object[1];
    arrayOfObject5[0] = ("count=" + str7);
    SocialLog.debug("Plugin.GetRankListTask", arrayOfObject5);
    Object[] arrayOfObject6 = new Object[1];
    arrayOfObject6[0] = "access_token=***";
    SocialLog.debug("Plugin.GetRankListTask", arrayOfObject6);
    SocialLog.debug("Plugin.GetRankListTask", "sdkver = ", str9);
    Object[] arrayOfObject7 = new Object[1];
    arrayOfObject7[0] = ("orderby=" + str5);
    SocialLog.debug("Plugin.GetRankListTask", arrayOfObject7);
    Object[] arrayOfObject8 = new Object[1];
    arrayOfObject8[0] = "DesKey=***";

    SocialLog.debug("Plugin.GetRankListTask", arrayOfObject8);
    Object[] arrayOfObject9 = new Object[1];
    arrayOfObject9[0] = ("url=" + str10);
    SocialLog.debug("Plugin.GetRankListTask", arrayOfObject9);
    Object[] arrayOfObject10 = new Object[1];
    arrayOfObject10[0] = ("result=" + str11);
    SocialLog.debug("Plugin.GetRankListTask", arrayOfObject10);
    HttpResponse2 localHttpResponse2 = DbCloser.parseResponse("Plugin.GetRankListTask", this.context, str11, this.desKey, str10);
    String str12 = str11;
    if ((localHttpResponse2 != null) && (localHttpResponse2.json != null))
    {
      RankFriendListTask.fillNicks(this.context, localHttpResponse2.json);
      str12 = localHttpResponse2.toJsonString();
      Object[] arrayOfObject11 = new Object[1];
      arrayOfObject11[0] = ("GetRankListTask nick is " + str12);
      SocialLog.debug("Plugin.GetRankListTask", arrayOfObject11);
      cacheResult(this.context, paramIntent, str12);
    }
    return str12;
  }

  private void cacheResult(Context paramContext, Intent paramIntent, String paramString)
  {
    if (AccountManager.isCacheEnabled())
    {
      String str = RankListTask.RankListCache.buildCacheKey(paramIntent);
      if (!TextUtils.isEmpty(paramString))
      try
      {
        JSONObject localJSONObject = new JSONObject(paramString);
        int i = localJSONObject.optInt("errno", -1);
        if (i == 0)
        {
          OfflineCacheManager.clearUserCache(paramContext, str);
          OfflineCacheManager.saveUserCache(paramContext, str, paramString);
        }
        return;
      }
      catch (JSONException localJSONException)
      {
        SocialLog.error("Plugin.GetRankListTask", "GetRankListTask setCache error is " + localJSONException.getLocalizedMessage());
        SocialLog.error("Plugin.GetRankListTask", "", localJSONException);
      }
    }
  }

  @Override
  public void run(Context paramContext, final Intent paramIntent, final IDispatcherCallback paramIDispatcherCallback)
  {
    SocialLog.debug("Plugin.GetRankListTask", new Object[] { "begin GetRankListTask... " });
    // Offline: answer from the local cache
    if (AccountManager.isOfflineMode())
      RankListTask.RankListCache.runOfflineMode(paramContext, paramIntent, paramIDispatcherCallback);
    else
    {
      AsyncTask<Void, Void, String> local1 = new AsyncTask<Void, Void, String>() {
          @Override
          protected String doInBackground(Void[] paramAnonymousArrayOfVoid) {
              return fetchInBackground(paramAnonymousArrayOfVoid);
          }

          @Override
          protected void onPostExecute(String paramAnonymousString) {
              deliverResult(paramAnonymousString);
          }

        protected void deliverResult(String paramAnonymousString)
        {
          if (paramIDispatcherCallback != null)
          {
            if (TextUtils.isEmpty(paramAnonymousString))
            {
              SocialLog.debug("Plugin.GetRankListTask", new Object[] { "GetRankListTask result is " + paramAnonymousString });
              paramIDispatcherCallback.onFinished(DbCloser.buildError(400, "http request exception"));
              return;
            }
            SocialLog.debug("Plugin.GetRankListTask", new Object[] { "GetRankListTask result is " + paramAnonymousString });
            paramIDispatcherCallback.onFinished(paramAnonymousString);
          }
        }

        protected String fetchInBackground(Void[] paramAnonymousArrayOfVoid)
        {
          return CallbackRunner.run(context,  new CallbackRunner.ResultSupplier()
            {
              @Override
              public String get()
              {
                String str = buildRankRequest(paramIntent);
                return str;
              }
            });
        }
      };
      local1.execute(new Void[0]);
    }
  }

  private static class RankListCache
  {
    public static String buildCacheKey(Intent paramIntent)
    {
      StringBuilder localStringBuilder = new StringBuilder();
      String str1 = paramIntent.getStringExtra("start");
      String str2 = paramIntent.getStringExtra("count");
      String str3 = paramIntent.getStringExtra("topnid");
      String str4 = paramIntent.getStringExtra("orderby");
      Object localObject = "desc";
      if ((!TextUtils.isEmpty(str4)) && ("0".equals(str4)))
        localObject = "asc";
      Object[] arrayOfObject = { "GetRankListTaskCache_", AccountManager.getUserId(), "_", str1, "_", str2, "_", str3, "_", localObject };
      for (int i = 0; ; i++)
      {
        if (i >= arrayOfObject.length)
          return localStringBuilder.toString();
        Object localObject2 = arrayOfObject[i];
        localStringBuilder.append(localObject2);
      }
    }

    public static void runOfflineMode(final Context paramContext, final Intent paramIntent, final IDispatcherCallback paramIDispatcherCallback)
    {
      Object[] arrayOfObject1 = new Object[1];
      arrayOfObject1[0] = "run Entry!";
      SocialLog.debug("GetRankListTaskOfflineMode", arrayOfObject1);
      AsyncTask<Void, Void, String> local2 = new AsyncTask<Void, Void, String>()
      {
          @Override
          protected String doInBackground(Void[] paramAnonymousArrayOfVoid) {
              return fetchInBackground(paramAnonymousArrayOfVoid);
          }

          @Override
          protected void onPostExecute(String paramAnonymousString) {
              deliverResult(paramAnonymousString);
          }

        protected void deliverResult(String paramAnonymousString)
        {
          if (paramIDispatcherCallback != null)
          {
            if (TextUtils.isEmpty(paramAnonymousString))
            {
              SocialLog.debug("GetRankListTaskOfflineMode", new Object[] { "GetRankListTask result is null" });
              paramIDispatcherCallback.onFinished(DbCloser.buildError(400, "http request exception"));
              return;
            }
            SocialLog.debug("GetRankListTaskOfflineMode", new Object[] { "GetRankListTask result is " + paramAnonymousString });
            paramIDispatcherCallback.onFinished(paramAnonymousString);
          }
        }

        protected String fetchInBackground(Void[] paramAnonymousArrayOfVoid)
        {
          String str1 = LoginPrefs.getUserId(paramContext);
          String str2;
          if (TextUtils.isEmpty(str1))
            str2 = DbCloser.buildError(0, "no data found");
          else
          {
            String str3 = buildCacheKey(paramIntent);
            String str4 = OfflineCacheManager.getUserCache(paramContext, str3);
            if (TextUtils.isEmpty(str4))
              str2 = DbCloser.buildError(0, "no data found");
            else
              str2 = str4;
          }
          return str2;
        }
      };
      local2.execute(new Void[0]);
    }
  }

}
