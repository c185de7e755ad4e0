/*
 * Keeps a per-user list of exchange codes as a JSON array string in the shared preferences file
 * "hongbao_local_data", under a key built from the current account's user id. Saving reads the
 * stored array through getExchangeArray, appends one name/value object and writes the whole array
 * back, so entries stay in insertion order. The reversed readers rebuild that array newest-first,
 * either as a string or as a parsed JSONArray. With no context or no logged-in user the readers
 * return an empty string or null and saving returns false.
 */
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
  public static String getExchangeCodeJson(Context context)
  {
    if (context == null) {
      return "";
    }
    String userId = AccountManager.getUserId();
    if (TextUtils.isEmpty(userId)) {
      return "";
    }
    // Mode 0 opens a private preferences file; "" comes back when nothing has been saved for this
    // user.
    return context.getSharedPreferences("hongbao_local_data", 0).getString("key_exchange_code_" + userId, "");
  }
  
  public static boolean saveExchangeCode(Context context, String name, String value)
  {
    if (context == null) {
      return false;
    }
    try
    {
      String userId = AccountManager.getUserId();
      if (TextUtils.isEmpty(userId)) {
        return false;
      }
      JSONObject code = new JSONObject();
      code.put("name", name);
      code.put("value", value);
      // With nothing stored the JSON string is "", which JSONArray rejects, so getExchangeArray
      // yields null and a fresh array is started here.
      JSONArray codes = getExchangeArray(context);
      if (codes == null) {
        codes = new JSONArray();
      }
      // Appends without checking for an existing entry with the same name, so repeated saves keep
      // duplicates.
      codes.put(code);
      SharedPreferences prefs = context.getSharedPreferences("hongbao_local_data", 0);
      String json = codes.toString();
      String key = "key_exchange_code_" + userId;
      // commit() writes synchronously on the calling thread.
      prefs.edit().putString(key, json).commit();
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return true;
  }
  
  public static String getExchangeCodesReversed(Context context)
  {
    if (context == null) {
      return "";
    }
    try
    {
      String json = getExchangeCodeJson(context);
      if (TextUtils.isEmpty(json)) {
        return "";
      }
      JSONArray reversed = null;
      JSONArray stored = new JSONArray(json);
      if (stored != null)
      {
        // Walks from the last saved entry to the first, so the newest code comes first; a stored
        // "[]" leaves reversed null and the method returns "".
        for (int i = stored.length() - 1; i >= 0; i--)
        {
          JSONObject code = stored.getJSONObject(i);
          if (reversed == null) {
            reversed = new JSONArray();
          }
          reversed.put(code);
        }
      }
      return reversed == null ? "" : reversed.toString();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return "";
  }
  
  public static JSONArray getExchangeArray(Context context)
  {
    JSONArray array = null;
    if (context == null) {
      return array;
    }
    String json = getExchangeCodeJson(context);
    try
    {
      array = new JSONArray(json);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return array;
  }
  
  public static JSONArray getReversedExchangeArray(Context context)
  {
    if (context == null) {
      return null;
    }
    String json = getExchangeCodesReversed(context);
    try
    {
      // An empty string from getExchangeCodesReversed fails to parse, so having no codes yields
      // null rather than an empty array.
      return new JSONArray(json);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
