/*
 * Uploads a game score to a ranking service on a background task and passes the service's reply to
 * a dispatcher callback. run starts an AsyncTask whose background step goes through CallbackRunner
 * to doRequest. doRequest reads the score and topnid extras from the intent and builds a request
 * URL from an app id and nonce plus a list carrying the score, topnid, access token and SDK
 * version. It fetches that URL with a DES key and decrypts the reply with the same key. Back on
 * the UI thread, the reply, or a built error JSON when the reply is empty, goes to the callback.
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
import com.qihoo.gamecenter.sdk.social.plugin.stat.AppParams;
import com.qihoo.gamecenter.sdk.social.plugin.stat.CallbackRunner;
import com.qihoo.gamecenter.sdk.social.plugin.stat.DbCloser;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs as an ActivityLauncher task and keeps the context given at construction, which both request
 * steps use rather than the context passed to run.
 */
public class UploadGameScore implements ActivityLauncher.Task
{
  private Context context;

  public UploadGameScore(Context context)
  {
    this.context = context;
  }

  private String doRequest(Context context, Intent intent)
  {
    SocialLog.logMessage("Plugin.UploadGameScore", new Object[] { "doRequest Entry!" });
    String appKey = AppParams.getAppKey(this.context, intent);
    String nonce = DbCloser.generateNonce();
    String score = intent.getStringExtra("score");
    String topnid = intent.getStringExtra("topnid");
    String accessToken = AccountManager.getAccessToken();
    // The appid and nonce go in one list, and the score, topnid, access_token and sdkver go in the
    // other.
    List baseParams = new ArrayList();
    baseParams.add(new HttpParams2.NameValue("appid", appKey));
    baseParams.add(new HttpParams2.NameValue("nonce", nonce));
    List signParams = new ArrayList();
    signParams.add(new HttpParams2.NameValue("score", score));
    signParams.add(new HttpParams2.NameValue("topnid", topnid));
    signParams.add(new HttpParams2.NameValue("access_token", accessToken));
    String sdkVersion = HttpParams2.getSdkVersion();
    signParams.add(new HttpParams2.NameValue("sdkver", sdkVersion));
    // One key is fetched here and used both to build the URL and to decrypt the reply, so the two
    // steps must share it.
    String desKey = DbCloser.getDesKey();
    // The same signParams list fills both of the last two list arguments.
    String url = DbCloser.buildUrl("http://relation.gamebox.example/11/rank/up?", baseParams, signParams, signParams, desKey);
    SocialLog.logMessage("Plugin.UploadGameScore", new Object[] { "appid=" + appKey });
    SocialLog.logMessage("Plugin.UploadGameScore", new Object[] { "nonce=" + nonce });
    SocialLog.logMessage("Plugin.UploadGameScore", new Object[] { "score=" + score });
    SocialLog.logMessage("Plugin.UploadGameScore", new Object[] { "sdkver = ", sdkVersion });
    SocialLog.logMessage("Plugin.UploadGameScore", new Object[] { "url=" + url });
    // A null or empty value from this fetch or decrypt is turned into the 400 error JSON in
    // onPostExecute.
    String result = DbCloser.decrypt(ServerAgentWrap.fetchResultWithValue(this.context, url, desKey), desKey);
    SocialLog.logMessage("Plugin.UploadGameScore", new Object[] { "result=" + result });
    return result;
  }

  @Override
  public void run(Context context, final Intent intent, final IDispatcherCallback callback)
  {
    SocialLog.logMessage("Plugin.UploadGameScore", new Object[] { "begin UploadGameScore... " });
    new AsyncTask<Void, Void, String>()
    {
      @Override
      protected String doInBackground(Void[] params)
      {
        // The string the supplier returns through CallbackRunner becomes the task result delivered
        // to onPostExecute.
        return CallbackRunner.run(UploadGameScore.this.context, new CallbackRunner.ResultSupplier()
        {
          @Override
          public String get()
          {
            return doRequest(UploadGameScore.this.context, intent);
          }
        });
      }

      @Override
      protected void onPostExecute(String result)
      {
        // With a null callback the request still runs but its reply is dropped.
        if (callback != null)
        {
          // Both null and "" count as failure, so the callback gets an error payload rather than
          // an empty string.
          if (TextUtils.isEmpty(result))
          {
            String errorJson = DbCloser.buildErrorJson(400, "http request exception");
            SocialLog.logMessage("Plugin.UploadGameScore", new Object[] { "UploadGameScore result is " + errorJson });
            callback.onFinished(errorJson);
          }
          else
          {
            SocialLog.logMessage("Plugin.UploadGameScore", new Object[] { "UploadGameScore result is " + result });
            callback.onFinished(result);
          }
        }
      }
    }
    .execute(new Void[0]);
  }
}
