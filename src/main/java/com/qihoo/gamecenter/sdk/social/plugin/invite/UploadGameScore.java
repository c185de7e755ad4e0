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

public class UploadGameScore implements ActivityLauncher.Task
{
  private Context context;

  public UploadGameScore(Context paramContext)
  {
    this.context = paramContext;
  }

  private String doRequest(Context paramContext, Intent paramIntent)
  {
    SocialLog.logMessage("Plugin.UploadGameScore", new Object[] { "doRequest Entry!" });
    String str1 = AppParams.getAppKey(this.context, paramIntent);
    String str2 = DbCloser.generateNonce();
    String str3 = paramIntent.getStringExtra("score");
    String str4 = paramIntent.getStringExtra("topnid");
    String str5 = AccountManager.getAccessToken();
    List localList1 = new ArrayList();
    HttpParams2.NameValue localNameValue1 = new HttpParams2.NameValue("appid", str1);
    localList1.add(localNameValue1);
    HttpParams2.NameValue localNameValue2 = new HttpParams2.NameValue("nonce", str2);
    localList1.add(localNameValue2);
    List localList2 = new ArrayList();
    HttpParams2.NameValue localNameValue3 = new HttpParams2.NameValue("score", str3);
    localList2.add(localNameValue3);
    HttpParams2.NameValue localNameValue4 = new HttpParams2.NameValue("topnid", str4);
    localList2.add(localNameValue4);
    HttpParams2.NameValue localNameValue5 = new HttpParams2.NameValue("access_token", str5);
    localList2.add(localNameValue5);
    String str6 = HttpParams2.getSdkVersion();
    HttpParams2.NameValue localNameValue6 = new HttpParams2.NameValue("sdkver", str6);
    localList2.add(localNameValue6);
    String str7 = DbCloser.getDesKey();
    String str8 = "http://relation.gamebox.example/11/rank/up?";
    String str9 = DbCloser.buildUrl(str8, localList1, localList2, localList2, str7);
    String str10 = "appid=" + str1;
    SocialLog.logMessage("Plugin.UploadGameScore", new Object[] { str10 });
    String str11 = "nonce=" + str2;
    SocialLog.logMessage("Plugin.UploadGameScore", new Object[] { str11 });
    String str12 = "score=" + str3;
    SocialLog.logMessage("Plugin.UploadGameScore", new Object[] { str12 });
    SocialLog.logMessage("Plugin.UploadGameScore", new Object[] { "sdkver = ", str6 });
    String str15 = "url=" + str9;
    SocialLog.logMessage("Plugin.UploadGameScore", new Object[] { str15 });
    String str16 = ServerAgentWrap.fetchResultWithValue(this.context, str9, str7);
    String str17 = DbCloser.decrypt(str16, str7);
    String str18 = "result=" + str17;
    SocialLog.logMessage("Plugin.UploadGameScore", new Object[] { str18 });
    return str17;
  }

  @Override
  public void run(Context paramContext, final Intent paramIntent, final IDispatcherCallback paramIDispatcherCallback)
  {
    SocialLog.logMessage("Plugin.UploadGameScore", new Object[] { "begin UploadGameScore... " });
    new AsyncTask<Void, Void, String>()
    {
      @Override
      protected String doInBackground(Void[] paramAnonymousArrayOfVoid)
      {
        return CallbackRunner.run(UploadGameScore.this.context, new CallbackRunner.ResultSupplier()
        {
          @Override
          public String get()
          {
            return doRequest(UploadGameScore.this.context, paramIntent);
          }
        });
      }

      @Override
      protected void onPostExecute(String paramAnonymousString)
      {
        if (paramIDispatcherCallback != null)
        {
          if (TextUtils.isEmpty(paramAnonymousString))
          {
            int code = 400;
            String msg = "http request exception";
            String str = DbCloser.buildErrorJson(code, msg);
            String logmsg = "UploadGameScore result is " + str;
            SocialLog.logMessage("Plugin.UploadGameScore", new Object[] { logmsg });
            paramIDispatcherCallback.onFinished(str);
          }
          else
          {
            String str1 = "UploadGameScore result is " + paramAnonymousString;
            SocialLog.logMessage("Plugin.UploadGameScore", new Object[] { str1 });
            paramIDispatcherCallback.onFinished(paramAnonymousString);
          }
        }
      }
    }
    .execute(new Void[0]);
  }
}
