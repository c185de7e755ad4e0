/*
 * Claims a single hongbao from the server using the paramstr that identifies it. fetch builds a
 * signed request URL from app parameters and user parameters, sends it, and decrypts the reply
 * with the same generated secret key; fetchAsync runs that on a new thread and hands the parsed
 * HongbaoResult back through a Handler of the calling thread. HongbaoResult keeps the errno and,
 * only when errno is 0, the type, custom name and value from the data object.
 */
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
  public static String fetch(Context context, String paramStr)
  {
    // No request is sent without a paramstr; null is also what a failed request returns.
    if ((context == null) || (TextUtils.isEmpty(paramStr))) {
      return null;
    }
    List appParams = new ArrayList();
    String appId = AppInfoUtils.getAppId(context);
    String nonce = HttpParams2.generateNonce();
    appParams.add(new HttpParams2.NameValue("appid", appId));
    appParams.add(new HttpParams2.NameValue("nonce", nonce));
    List userParams = new ArrayList();
    String accessToken = AccountManager.getAccessToken();
    userParams.add(new HttpParams2.NameValue("access_token", accessToken));
    String sdkVersion = HttpParams2.getSdkVersion();
    userParams.add(new HttpParams2.NameValue("sdkver", sdkVersion));
    userParams.add(new HttpParams2.NameValue("paramstr", paramStr));
    Logger.debug("FetchHongbaoRequest", "fetchHongbao paramstr = ", paramStr);
    // The user parameter list doubles as the signed list, so access_token, sdkver and paramstr are
    // covered by the signature.
    List signParams = userParams;
    // Generated per call; this one key is passed to URL building, to the request and to decrypting
    // the reply, so all three must share it.
    String secretKey = HttpParams2.generateSecretKey();
    String url = HttpParams2.buildSignedUrl("https://service.hongbao.example/10/popup/fetchhongbao?", appParams, userParams, signParams, secretKey);
    Logger.debug("FetchHongbaoRequest", "fetchHongbao url = ", url);
    String result = ServerAgentWrap.fetchResultWithValue(context, url, secretKey);
    if (result != null)
    {
      result = HttpParams2.decryptResponse(result, secretKey);
      Logger.debug("FetchHongbaoRequest", "fetchHongbao ret = ", result);
    }
    return result;
  }
  
  public static boolean fetchAsync(final Context context, final String paramStr, final FetchCallback callback)
  {
    if (context == null) {
      return false;
    }
    // A no-argument Handler binds to the calling thread's Looper, so fetchAsync must be called
    // from a thread that has one, such as the main thread.
    final Handler handler = new Handler();
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        final HongbaoResult result = HongbaoResult.parse(HongbaoFetcher.fetch(context, paramStr));
        // deliver the result on the thread that started the request
        handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            if (callback != null) {
              callback.onFetched(result);
            }
          }
        });
      }
    }).start();
    // True only means the worker thread started; failures reach the callback as a null result.
    return true;
  }
  
  public static class HongbaoResult
  {
    /**
     * Stays -1 when the reply has no errno.
     */
    public int errno = -1;
    public int type;
    public String customName;
    public String value;
    
    public static HongbaoResult parse(String json)
    {
      if (!TextUtils.isEmpty(json)) {
        try
        {
          JSONObject root = new JSONObject(json);
          HongbaoResult result = new HongbaoResult();
          result.errno = root.optInt("errno", -1);
          if (result.errno == 0)
          {
            // getJSONObject throws when "data" is missing; the catch below then makes the whole
            // parse return null.
            JSONObject data = root.getJSONObject("data");
            if (data != null)
            {
              result.type = data.optInt("type", -1);
              result.customName = data.optString("custom_name", "");
              result.value = data.optString("value", "");
            }
          }
          return result;
        }
        catch (Throwable e)
        {
          Logger.error("FetchHongbaoRequest", "parse error", e.getLocalizedMessage());
        }
      }
      // Empty input or malformed JSON gives null, not an object with errno -1.
      return null;
    }
  }
  
  public static abstract interface FetchCallback
  {
    public abstract void onFetched(HongbaoFetcher.HongbaoResult result);
  }
}
