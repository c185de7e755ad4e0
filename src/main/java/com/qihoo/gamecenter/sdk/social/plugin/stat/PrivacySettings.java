/*
 * Keeps two user privacy choices, contact access and adding the nickname to invite messages, as
 * "true"/"false" preference strings and sends them to a remote service. syncSettings reads both
 * choices and maps them to "on"/"off". syncToService sends them on a new background thread, and
 * handleSyncResponse then sets a per-user pending-sync flag. That flag is cleared only when the
 * server answers errno 0 with data.status 1. A single instance, built when the class loads, is
 * shared through getInstance.
 */
package com.qihoo.gamecenter.sdk.social.plugin.stat;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PrivacySettings
{
  private static PrivacySettings instance;

  /**
   * Eager creation means getInstance never returns null.
   */
  static
  {
    instance = new PrivacySettings();
  }

  /**
   * The flag is set before parsing, so it stays set on an empty response, a missing errno (default
   * -1), or any status other than 1. Example: {"errno":0,"data":{"status":1}} clears it;
   * {"errno":0,"data":{"status":0}} keeps it.
   */
  private void handleSyncResponse(Context context, String response)
  {
    SocialLog.logMessage("Plugin.PrivacySetter", new Object[] { "res = ", response });
    updateSyncFlag(context, true);
    if (TextUtils.isEmpty(response))
      return;
    try
    {
      JSONObject json = new JSONObject(response);
      int errno = json.optInt("errno", -1);
      if (errno == 0)
      {
        // getJSONObject throws when "data" is absent, so the catch below leaves the flag set.
        JSONObject data = json.getJSONObject("data");
        if (data.getInt("status") == 1)
          updateSyncFlag(context, false);
      }
    }
    catch (Exception e)
    {
      // malformed response: the sync flag stays set
    }
  }

  public static PrivacySettings getInstance()
  {
    return instance;
  }

  /**
   * The caller returns at once; the only trace of the outcome is the pending-sync flag.
   */
  private void syncToService(final Context context, final Map<String, String> fields)
  {
    new Thread(new Runnable()
    {
      // appid and nonce go in the base list; access_token, sdkver, the MD5 of the machine id bytes
      // and every field go in the signed list, which is passed to buildUrl twice.
      String requestSync(Context context, Map<String, String> fields)
      {
        List baseParams = new ArrayList();
        String appKey = AppInfoUtils.getAppKey(context);
        String nonce = DbCloser.generateNonce();
        String accessToken = AccountManager.getAccessToken();
        baseParams.add(new HttpParams2.NameValue("appid", appKey));
        baseParams.add(new HttpParams2.NameValue("nonce", nonce));
        List signParams = new ArrayList();
        signParams.add(new HttpParams2.NameValue("access_token", accessToken));
        signParams.add(new HttpParams2.NameValue("sdkver", HttpParams2.getSdkVersion()));
        signParams.add(new HttpParams2.NameValue("mid", Md5Util.md5(DbCloser.getMachineIdBytes(context))));
        for (String key : fields.keySet())
        {
          signParams.add(new HttpParams2.NameValue(key, fields.get(key)));
        }
        String desKey = DbCloser.getDesKey();
        String url = DbCloser.buildUrl("https://relation.gamebox.example/11/user/setprivacy?", baseParams, signParams, signParams, desKey);
        SocialLog.logMessage("Plugin.PrivacySetter", new Object[] { "url = ", url });
        // The DES key used to build the URL is reused to decrypt the fetched reply.
        return DbCloser.decrypt(ServerAgentWrap.fetchResultWithValue(context, url, desKey), desKey);
      }

      @Override
      public void run()
      {
        SocialLog.logMessage("Plugin.PrivacySetter", new Object[] { "syncToService Entry!", " fields = ", fields });
        // CallbackRunner.run receives the request as a supplier, and whatever string it returns is
        // handed to handleSyncResponse.
        String response = CallbackRunner.run(context, new CallbackRunner.ResultSupplier()
        {
          @Override
          public String get()
          {
            return requestSync(context, fields);
          }
        });
        handleSyncResponse(context, response);
      }
    }).start();
  }

  /**
   * The key holds the current user id, so each account has its own flag; clearing removes the key,
   * which isSyncPending reads as false.
   */
  private void updateSyncFlag(Context context, boolean needSync)
  {
    String key = "user_privacy_setting_need_sync_" + AccountManager.getUserId();
    if (needSync)
    {
      PrefUtil.saveString(context, key, "true");
    }
    else
    {
      PrefUtil.removeStrings(context, new String[] { key });
    }
  }

  public boolean isContactsAllowed(Context context)
  {
    String value = PrefUtil.getString(context, "usr_agree_access_contacts");
    // Only the exact string "true" counts; a missing value means not allowed.
    return (value != null) && (value.equals("true"));
  }

  public boolean isNickInInviteMsg(Context context)
  {
    String value = PrefUtil.loadString(context, "usr_agree_add_nick_to_invitemsg");
    return (value != null) && (value.equals("true"));
  }

  public boolean isSyncPending(Context context)
  {
    String value = PrefUtil.loadString(context, "user_privacy_setting_need_sync_" + AccountManager.getUserId());
    return (value != null) && (value.equals("true"));
  }

  public void setContactsAllowed(Context context, boolean allowed)
  {
    PrefUtil.putString(context, "usr_agree_access_contacts", allowed ? "true" : "false");
  }

  public void setNickInInviteMsg(Context context, boolean allowed)
  {
    PrefUtil.saveString(context, "usr_agree_add_nick_to_invitemsg", allowed ? "true" : "false");
  }

  /**
   * Example: contacts allowed and nickname refused send sdkaccesscontact=on and
   * sdkinvitefriendname=off.
   */
  public void syncSettings(Context context)
  {
    boolean contactsAllowed = isContactsAllowed(context);
    boolean nickAllowed = isNickInInviteMsg(context);
    Map<String, String> fields = new HashMap<String, String>();
    fields.put("sdkaccesscontact", contactsAllowed ? "on" : "off");
    fields.put("sdkinvitefriendname", nickAllowed ? "on" : "off");
    syncToService(context, fields);
  }
}
