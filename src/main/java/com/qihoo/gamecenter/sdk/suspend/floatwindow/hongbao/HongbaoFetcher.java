package com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HongbaoFetcher
{
  public static String fetch(Context paramContext, String paramString)
  {
    if ((paramContext == null) || (TextUtils.isEmpty(paramString))) {
      return null;
    }
    List localAppParams = new ArrayList();
    String appId = AppInfoUtils.getAppId(paramContext);
    String nonce = HttpParams2.generateNonce();
    localAppParams.add(new HttpParams2.NameValue("appid", appId));
    localAppParams.add(new HttpParams2.NameValue("nonce", nonce));
    List localUserParams = new ArrayList();
    String accessToken = AccountManager.getAccessToken();
    localUserParams.add(new HttpParams2.NameValue("access_token", accessToken));
    String sdkVersion = HttpParams2.getSdkVersion();
    localUserParams.add(new HttpParams2.NameValue("sdkver", sdkVersion));
    localUserParams.add(new HttpParams2.NameValue("paramstr", paramString));
    Logger.debug("FetchHongbaoRequest", "fetchHongbao paramstr = ", paramString);
    List localSignParams = localUserParams;
    String secretKey = HttpParams2.generateSecretKey();
    String url = HttpParams2.buildSignedUrl("https://service.hongbao.example/10/popup/fetchhongbao?", localAppParams, localUserParams, localSignParams, secretKey);
    Logger.debug("FetchHongbaoRequest", "fetchHongbao url = ", url);
    String result = ServerAgentWrap.fetchResultWithValue(paramContext, url, secretKey);
    if (result != null)
    {
      result = HttpParams2.decryptResponse(result, secretKey);
      Logger.debug("FetchHongbaoRequest", "fetchHongbao ret = ", result);
    }
    return result;
  }
  
  public static boolean fetchAsync(final Context paramContext, final String paramString, final FetchCallback paramFetchCallback)
  {
    if (paramContext == null) {
      return false;
    }
    final Handler localHandler = new Handler();
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        final HongbaoResult localHongbaoResult = HongbaoResult.parse(HongbaoFetcher.fetch(paramContext, paramString));
        // deliver the result on the thread that started the request
        localHandler.post(new Runnable()
        {
          @Override
          public void run()
          {
            if (paramFetchCallback != null) {
              paramFetchCallback.onFetched(localHongbaoResult);
            }
          }
        });
      }
    }).start();
    return true;
  }
  
  public static class HongbaoResult
  {
    public int errno = -1;
    public int type;
    public String customName;
    public String value;
    
    public static HongbaoResult parse(String paramString)
    {
      if (!TextUtils.isEmpty(paramString)) {
        try
        {
          JSONObject localRoot = new JSONObject(paramString);
          HongbaoResult localHongbaoResult = new HongbaoResult();
          localHongbaoResult.errno = localRoot.optInt("errno", -1);
          if (localHongbaoResult.errno == 0)
          {
            JSONObject localData = localRoot.getJSONObject("data");
            if (localData != null)
            {
              localHongbaoResult.type = localData.optInt("type", -1);
              localHongbaoResult.customName = localData.optString("custom_name", "");
              localHongbaoResult.value = localData.optString("value", "");
            }
          }
          return localHongbaoResult;
        }
        catch (Throwable localThrowable)
        {
          Logger.error("FetchHongbaoRequest", "parse error", localThrowable.getLocalizedMessage());
        }
      }
      return null;
    }
  }
  
  public static abstract interface FetchCallback
  {
    public abstract void onFetched(HongbaoFetcher.HongbaoResult paramHongbaoResult);
  }
}
