package com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeCodeStorage
{
  public static String getExchangeCodeJson(Context paramContext)
  {
    if (paramContext == null) {
      return "";
    }
    String userId = AccountManager.getUserId();
    if (TextUtils.isEmpty(userId)) {
      return "";
    }
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("hongbao_local_data", 0);
    String json = localSharedPreferences.getString("key_exchange_code_" + userId, "");
    return json;
  }
  
  public static boolean saveExchangeCode(Context paramContext, String paramName, String paramValue)
  {
    if (paramContext == null) {
      return false;
    }
    try
    {
      String userId = AccountManager.getUserId();
      if (TextUtils.isEmpty(userId)) {
        return false;
      }
      JSONObject localJSONObject = new JSONObject();
      localJSONObject.put("name", paramName);
      localJSONObject.put("value", paramValue);
      JSONArray localJSONArray = getExchangeArray(paramContext);
      if (localJSONArray == null) {
        localJSONArray = new JSONArray();
      }
      localJSONArray.put(localJSONObject);
      SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("hongbao_local_data", 0);
      String json = localJSONArray.toString();
      String key = "key_exchange_code_" + userId;
      localSharedPreferences.edit().putString(key, json).commit();
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    return true;
  }
  
  public static String getExchangeCodesReversed(Context paramContext)
  {
    if (paramContext == null) {
      return "";
    }
    try
    {
      String json = getExchangeCodeJson(paramContext);
      if (TextUtils.isEmpty(json)) {
        return "";
      }
      JSONArray localReversed = null;
      JSONArray localStored = new JSONArray(json);
      if (localStored != null)
      {
        int count = localStored.length();
        for (int i = count - 1; i >= 0; i--)
        {
          JSONObject localJSONObject = localStored.getJSONObject(i);
          if (localReversed == null) {
            localReversed = new JSONArray();
          }
          localReversed.put(localJSONObject);
        }
      }
      String result = localReversed == null ? "" : localReversed.toString();
      return result;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return "";
  }
  
  public static JSONArray getExchangeArray(Context paramContext)
  {
    JSONArray localJSONArray = null;
    if (paramContext == null) {
      return localJSONArray;
    }
    String json = getExchangeCodeJson(paramContext);
    try
    {
      localJSONArray = new JSONArray(json);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return localJSONArray;
  }
  
  public static JSONArray getReversedExchangeArray(Context paramContext)
  {
    if (paramContext == null) {
      return null;
    }
    String json = getExchangeCodesReversed(paramContext);
    try
    {
      JSONArray localJSONArray = new JSONArray(json);
      return localJSONArray;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }
}
