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

  static
  {
    PrivacySettings localPrivacySettings = new PrivacySettings();
    instance = localPrivacySettings;
  }

  private void handleSyncResponse(Context paramContext, String paramString)
  {
    SocialLog.logMessage("Plugin.PrivacySetter", new Object[] { "res = ", paramString });
    updateSyncFlag(paramContext, true);
    if (TextUtils.isEmpty(paramString))
      return;
    try
    {
      JSONObject localJSONObject1 = new JSONObject(paramString);
      int errno = localJSONObject1.optInt("errno", -1);
      if (errno == 0)
      {
        String str2 = "data";
        JSONObject localJSONObject2 = localJSONObject1.getJSONObject(str2);
        int i = localJSONObject2.getInt("status");
        if (i == 1)
          updateSyncFlag(paramContext, false);
      }
    }
    catch (Exception localException)
    {
      // malformed response: the sync flag stays set
    }
  }

  public static PrivacySettings getInstance()
  {
    return instance;
  }

  private void syncToService(final Context context, final Map<String, String> paramMap)
  {
    Thread local1 = new Thread(new Runnable()
    {
      String requestSync(Context paramContext, Map<String, String> paramMap)
      {
        List localList1 = new ArrayList();
        String str1 = AppInfoUtils.getAppKey(paramContext);
        String str2 = DbCloser.generateNonce();
        String str3 = AccountManager.getAccessToken();
        HttpParams2.NameValue localNameValue1 = new HttpParams2.NameValue("appid", str1);
        localList1.add(localNameValue1);
        HttpParams2.NameValue localNameValue2 = new HttpParams2.NameValue("nonce", str2);
        localList1.add(localNameValue2);
        List localList2 = new ArrayList();
        HttpParams2.NameValue localNameValue3 = new HttpParams2.NameValue("access_token", str3);
        localList2.add(localNameValue3);
        String str4 = HttpParams2.getSdkVersion();
        HttpParams2.NameValue localNameValue4 = new HttpParams2.NameValue("sdkver", str4);
        localList2.add(localNameValue4);
        byte[] arrayOfByte = DbCloser.getMachineIdBytes(paramContext);
        String str5 = Md5Util.md5(arrayOfByte);
        HttpParams2.NameValue localNameValue5 = new HttpParams2.NameValue("mid", str5);
        localList2.add(localNameValue5);
        for (String str : paramMap.keySet())
        {
          HttpParams2.NameValue localNameValue = new HttpParams2.NameValue(str, paramMap.get(str));
          localList2.add(localNameValue);
        }
        String str6 = DbCloser.getDesKey();
        String str7 = "http://relation.gamebox.example/11/user/setprivacy?";
        String str8 = DbCloser.buildUrl(str7, localList1, localList2, localList2, str6);
        SocialLog.logMessage("Plugin.PrivacySetter", new Object[] { "url = ", str8 });
        String str9 = ServerAgentWrap.fetchResultWithValue(paramContext, str8, str6);
        String str10 = DbCloser.decrypt(str9, str6);
        return str10;
      }

      @Override
      public void run()
      {
        SocialLog.logMessage("Plugin.PrivacySetter", new Object[] { "syncToService Entry!", " fields = ", paramMap });
        CallbackRunner.ResultSupplier localRequest = new CallbackRunner.ResultSupplier()
        {
          @Override
          public String get()
          {
            return requestSync(context, paramMap);
          }
        };
        String str = CallbackRunner.run(context, localRequest);
        handleSyncResponse(context, str);
      }
    });
    local1.start();
  }

  private void updateSyncFlag(Context paramContext, boolean paramBoolean)
  {
    String str1 = "user_privacy_setting_need_sync_" + AccountManager.getUserId();
    if (paramBoolean)
    {
      String str2 = "true";
      PrefUtil.saveString(paramContext, str1, str2);
    }
    else
    {
      String[] arrayOfString = new String[1];
      arrayOfString[0] = str1;
      PrefUtil.removeStrings(paramContext, arrayOfString);
    }
  }

  public boolean isContactsAllowed(Context paramContext)
  {
    String str1 = PrefUtil.getString(paramContext, "usr_agree_access_contacts");
    return (str1 != null) && (str1.equals("true"));
  }

  public boolean isNickInInviteMsg(Context paramContext)
  {
    String str1 = PrefUtil.loadString(paramContext, "usr_agree_add_nick_to_invitemsg");
    return (str1 != null) && (str1.equals("true"));
  }

  public boolean isSyncPending(Context paramContext)
  {
    String str1 = "user_privacy_setting_need_sync_" + AccountManager.getUserId();
    String str2 = PrefUtil.loadString(paramContext, str1);
    return (str2 != null) && (str2.equals("true"));
  }

  public void setContactsAllowed(Context paramContext, boolean paramBoolean)
  {
    String str = paramBoolean ? "true" : "false";
    PrefUtil.putString(paramContext, "usr_agree_access_contacts", str);
  }

  public void setNickInInviteMsg(Context paramContext, boolean paramBoolean)
  {
    String str = paramBoolean ? "true" : "false";
    PrefUtil.saveString(paramContext, "usr_agree_add_nick_to_invitemsg", str);
  }

  public void syncSettings(Context paramContext)
  {
    boolean bool1 = isContactsAllowed(paramContext);
    boolean bool2 = isNickInInviteMsg(paramContext);
    Map<String, String> localMap = new HashMap<String, String>();
    localMap.put("sdkaccesscontact", bool1 ? "on" : "off");
    localMap.put("sdkinvitefriendname", bool2 ? "on" : "off");
    syncToService(paramContext, localMap);
  }
}
