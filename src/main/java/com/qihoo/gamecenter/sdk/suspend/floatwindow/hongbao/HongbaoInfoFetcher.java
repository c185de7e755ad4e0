package com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.suspend.settings.FloatSettings;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HongbaoInfoFetcher
{
  public static String fetchInfos(Context paramContext)
  {
    return fetchInfos(paramContext, "https://service.hongbao.example/10/popup/cominghongbao?");
  }
  
  // 同样的参数取另一个弹窗接口（悟空活动WuKongNoticeRequest）
  public static String fetchInfos(Context paramContext, String paramBaseUrl)
  {
    if (paramContext == null) {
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
    List localSignParams = localUserParams;
    String secretKey = HttpParams2.generateSecretKey();
    String url = HttpParams2.buildSignedUrl(paramBaseUrl, localAppParams, localUserParams, localSignParams, secretKey);
    Logger.debug("HongbaoInfoRequest", "getHongbaoInfosFromServer url = ", url);
    String result = ServerAgentWrap.fetchResultWithValue(paramContext, url, secretKey);
    if (result != null)
    {
      result = HttpParams2.decryptResponse(result, secretKey);
      Logger.debug("HongbaoInfoRequest", "getHongbaoInfosFromServer ret = ", result);
    }
    return result;
  }
  
  public static boolean fetchInfosAsync(final Context paramContext, final InfosCallback paramInfosCallback)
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
        final HongbaoInfoList localHongbaoInfoList = HongbaoInfoList.parse(HongbaoInfoFetcher.fetchInfos(paramContext));
        // deliver the result on the thread that started the request
        localHandler.post(new Runnable()
        {
          @Override
          public void run()
          {
            if (paramInfosCallback != null) {
              paramInfosCallback.onInfosLoaded(localHongbaoInfoList);
            }
          }
        });
      }
    }).start();
    return true;
  }
  
  public static abstract interface InfosCallback
  {
    public abstract void onInfosLoaded(HongbaoInfoFetcher.HongbaoInfoList paramHongbaoInfoList);
  }
  
  public static class HongbaoInfoList
  {
    public int errno = -1;
    public ArrayList infos = new ArrayList();
    
    public static HongbaoInfoList parse(String paramString)
    {
      if (!TextUtils.isEmpty(paramString)) {
        try
        {
          JSONObject localRoot = new JSONObject(paramString);
          HongbaoInfoList localHongbaoInfoList = new HongbaoInfoList();
          localHongbaoInfoList.errno = localRoot.optInt("errno", -1);
          if (localHongbaoInfoList.errno == 0)
          {
            JSONObject localData = localRoot.getJSONObject("data");
            if (localData == null) {
              return null;
            }
            JSONArray localJSONArray = localData.getJSONArray("result");
            if (localJSONArray != null)
            {
              int count = localJSONArray.length();
              for (int i = 0; i < count; i++)
              {
                JSONObject localItem = localJSONArray.getJSONObject(i);
                if (localItem != null)
                {
                  HongbaoInfoList.HongbaoInfo localHongbaoInfo = HongbaoInfoList.HongbaoInfo.parse(localItem);
                  if (localHongbaoInfo != null) {
                    localHongbaoInfoList.infos.add(localHongbaoInfo);
                  }
                }
              }
            }
          }
          return localHongbaoInfoList;
        }
        catch (Throwable localThrowable)
        {
          Logger.error("HongbaoInfoRequest", "parse error", localThrowable.getLocalizedMessage());
        }
      }
      return null;
    }
    
    // compares with minute precision, seconds and milliseconds are ignored
    protected int compareDay(Date paramDate1, Date paramDate2)
    {
      Calendar localFirstCalendar = Calendar.getInstance();
      localFirstCalendar.setTime(paramDate1);
      localFirstCalendar.set(13, 0);
      localFirstCalendar.set(14, 0);
      long firstMillis = localFirstCalendar.getTimeInMillis();
      Calendar localSecondCalendar = Calendar.getInstance();
      localSecondCalendar.setTime(paramDate2);
      localSecondCalendar.set(13, 0);
      localSecondCalendar.set(14, 0);
      long secondMillis = localSecondCalendar.getTimeInMillis();
      if (firstMillis == secondMillis) {
        return 0;
      }
      if (firstMillis > secondMillis) {
        return 1;
      }
      return -1;
    }
    
    @SuppressLint({"DefaultLocale"})
    protected String formatTime(Date paramDate)
    {
      Calendar localCalendar = Calendar.getInstance();
      localCalendar.setTime(paramDate);
      int year = localCalendar.get(1);
      int month = localCalendar.get(2) + 1;
      int day = localCalendar.get(5);
      int hour = localCalendar.get(11);
      int minute = localCalendar.get(12);
      int second = localCalendar.get(13);
      int millis = localCalendar.get(14);
      return String.format("%04d-%02d-%02d %02d:%02d:%02d:%03d", new Object[] { Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(minute), Integer.valueOf(second), Integer.valueOf(millis) });
    }
    
    public void logInfos(Context paramContext)
    {
      if (paramContext == null) {
        return;
      }
      String localLog = "";
      Date localNow = new Date(System.currentTimeMillis());
      String nowText = formatTime(localNow);
      localLog = localLog + "now=" + nowText + "\n";
      Iterator localIterator = this.infos.iterator();
      while (localIterator.hasNext())
      {
        HongbaoInfoList.HongbaoInfo localHongbaoInfo = (HongbaoInfoList.HongbaoInfo)localIterator.next();
        localLog = localLog + "id=" + localHongbaoInfo.id + ", mStime=" + localHongbaoInfo.stime + ", mDate=" + (localHongbaoInfo.date == null ? "null" : formatTime(localHongbaoInfo.date)) + ", mMsg=" + localHongbaoInfo.msg + ", mParamStr=" + localHongbaoInfo.paramStr + ", haveshow=" + FloatSettings.isHongbaoIdShown(paramContext, localHongbaoInfo.id) + "\n";
      }
      Logger.debug("HongbaoInfoRequest", localLog);
    }
    
    public boolean hasPendingHongbao(Context paramContext)
    {
      if (paramContext == null) {
        return false;
      }
      logInfos(paramContext);
      Date localNow = new Date(System.currentTimeMillis());
      Iterator localIterator = this.infos.iterator();
      while (localIterator.hasNext())
      {
        HongbaoInfoList.HongbaoInfo localHongbaoInfo = (HongbaoInfoList.HongbaoInfo)localIterator.next();
        Date localShowDate = localHongbaoInfo.date;
        if ((localShowDate != null) && (compareDay(localShowDate, localNow) >= 0) && (!FloatSettings.isHongbaoIdShown(paramContext, localHongbaoInfo.id))) {
          return true;
        }
      }
      return false;
    }
    
    public HongbaoInfoList.HongbaoInfo findPendingHongbao(Context paramContext)
    {
      if (paramContext == null) {
        return null;
      }
      Date localNow = new Date(System.currentTimeMillis());
      Iterator localIterator = this.infos.iterator();
      while (localIterator.hasNext())
      {
        HongbaoInfoList.HongbaoInfo localHongbaoInfo = (HongbaoInfoList.HongbaoInfo)localIterator.next();
        Date localShowDate = localHongbaoInfo.date;
        if ((localShowDate != null) && (compareDay(localShowDate, localNow) == 0) && (!FloatSettings.isHongbaoIdShown(paramContext, localHongbaoInfo.id))) {
          return localHongbaoInfo;
        }
      }
      return null;
    }
    
    public static class HongbaoInfo
    {
      public String id;
      public String stime;
      public Date date;
      public String msg;
      public String paramStr;
      
      public static HongbaoInfo parse(JSONObject paramJSONObject)
      {
        if (paramJSONObject != null) {
          try
          {
            HongbaoInfo localHongbaoInfo = new HongbaoInfo();
            localHongbaoInfo.id = paramJSONObject.optString("id", "");
            localHongbaoInfo.stime = paramJSONObject.optString("stime", "");
            localHongbaoInfo.msg = paramJSONObject.optString("msg", "");
            localHongbaoInfo.paramStr = paramJSONObject.optString("paramstr", "");
            localHongbaoInfo.date = parseTime(localHongbaoInfo.stime);
            return localHongbaoInfo;
          }
          catch (Throwable localThrowable)
          {
            Logger.error("HongbaoInfoRequest", "parse error", localThrowable.getLocalizedMessage());
          }
        }
        return null;
      }
      
      // parses the start time and shifts it by a random 5 to 25 minutes
      @SuppressLint({"SimpleDateFormat"})
      public static Date parseTime(String paramString)
      {
        try
        {
          if (!TextUtils.isEmpty(paramString))
          {
            SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date localDate = localSimpleDateFormat.parse(paramString);
            int delayMinutes = (int)(5.0D + Math.random() * 21.0D);
            localDate.setTime(localDate.getTime() + delayMinutes * 60 * 1000);
            return localDate;
          }
        }
        catch (Throwable localThrowable)
        {
          Logger.error("HongbaoInfoRequest", "getRandTime error ", localThrowable.getLocalizedMessage());
        }
        return null;
      }
    }
  }
}
