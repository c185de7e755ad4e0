/*
 * Loads the list of upcoming hongbao announcements and decides which of them is due. fetchInfos
 * sends a signed request with app id, nonce, access token and SDK version and returns the
 * decrypted reply; fetchInfosAsync does this on a worker thread and delivers a parsed
 * HongbaoInfoList through a Handler of the calling thread. Each HongbaoInfo takes its due time
 * from "stime" plus a random delay, and the list compares those times with the current minute
 * while skipping ids that FloatSettings reports as already shown.
 */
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
  public static String fetchInfos(Context context)
  {
    // Default endpoint for the upcoming-hongbao list; the overload below accepts any base URL with
    // the same parameters.
    return fetchInfos(context, "https://service.hongbao.example/10/popup/cominghongbao?");
  }
  
  // 同样的参数取另一个弹窗接口（悟空活动WuKongNoticeRequest）
  public static String fetchInfos(Context context, String baseUrl)
  {
    if (context == null) {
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
    // The signed parameters are the user list itself: access_token and sdkver.
    List signParams = userParams;
    // Generated per call; the same key goes into the URL, the request and the reply decryption.
    String secretKey = HttpParams2.generateSecretKey();
    String url = HttpParams2.buildSignedUrl(baseUrl, appParams, userParams, signParams, secretKey);
    Logger.debug("HongbaoInfoRequest", "getHongbaoInfosFromServer url = ", url);
    String result = ServerAgentWrap.fetchResultWithValue(context, url, secretKey);
    if (result != null)
    {
      result = HttpParams2.decryptResponse(result, secretKey);
      Logger.debug("HongbaoInfoRequest", "getHongbaoInfosFromServer ret = ", result);
    }
    return result;
  }
  
  public static boolean fetchInfosAsync(final Context context, final InfosCallback callback)
  {
    if (context == null) {
      return false;
    }
    // Requires a Looper on the calling thread, as with any no-argument Handler.
    final Handler handler = new Handler();
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        final HongbaoInfoList list = HongbaoInfoList.parse(HongbaoInfoFetcher.fetchInfos(context));
        // deliver the result on the thread that started the request
        handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            if (callback != null) {
              callback.onInfosLoaded(list);
            }
          }
        });
      }
    }).start();
    // Returns true once the thread starts; a failed request arrives as a null list.
    return true;
  }
  
  public static abstract interface InfosCallback
  {
    public abstract void onInfosLoaded(HongbaoInfoFetcher.HongbaoInfoList list);
  }
  
  public static class HongbaoInfoList
  {
    /**
     * Stays -1 if the reply lacks errno; any non-zero value leaves infos empty.
     */
    public int errno = -1;
    public ArrayList infos = new ArrayList();
    
    public static HongbaoInfoList parse(String json)
    {
      if (!TextUtils.isEmpty(json)) {
        try
        {
          JSONObject root = new JSONObject(json);
          HongbaoInfoList list = new HongbaoInfoList();
          list.errno = root.optInt("errno", -1);
          // For a non-zero errno the list is still returned, with empty infos, so callers can read
          // the error code.
          if (list.errno == 0)
          {
            // A missing "data" or "result" makes getJSONObject or getJSONArray throw, and the
            // catch turns that into a null list.
            JSONObject data = root.getJSONObject("data");
            if (data == null) {
              return null;
            }
            JSONArray items = data.getJSONArray("result");
            if (items != null)
            {
              int count = items.length();
              for (int i = 0; i < count; i++)
              {
                JSONObject item = items.getJSONObject(i);
                if (item != null)
                {
                  // Items are kept in server order; an item whose stime fails to parse is still
                  // added, with a null date.
                  HongbaoInfoList.HongbaoInfo info = HongbaoInfoList.HongbaoInfo.parse(item);
                  if (info != null) {
                    list.infos.add(info);
                  }
                }
              }
            }
          }
          return list;
        }
        catch (Throwable e)
        {
          Logger.error("HongbaoInfoRequest", "parse error", e.getLocalizedMessage());
        }
      }
      return null;
    }
    
    // compares with minute precision, seconds and milliseconds are ignored
    protected int compareDay(Date first, Date second)
    {
      Calendar firstCalendar = Calendar.getInstance();
      firstCalendar.setTime(first);
      // Fields 13 and 14 are Calendar.SECOND and Calendar.MILLISECOND, so 12:30:59.900 and
      // 12:30:00.000 compare as equal.
      firstCalendar.set(13, 0);
      firstCalendar.set(14, 0);
      long firstMillis = firstCalendar.getTimeInMillis();
      Calendar secondCalendar = Calendar.getInstance();
      secondCalendar.setTime(second);
      secondCalendar.set(13, 0);
      secondCalendar.set(14, 0);
      long secondMillis = secondCalendar.getTimeInMillis();
      if (firstMillis == secondMillis) {
        return 0;
      }
      // Returns 1 when first falls in a later minute than second, -1 when earlier.
      if (firstMillis > secondMillis) {
        return 1;
      }
      return -1;
    }
    
    @SuppressLint({"DefaultLocale"})
    protected String formatTime(Date date)
    {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      int year = calendar.get(1);
      // Calendar.MONTH is zero-based, hence the +1; fields 1, 5, 11 and 12 are YEAR, DAY_OF_MONTH,
      // HOUR_OF_DAY and MINUTE.
      int month = calendar.get(2) + 1;
      int day = calendar.get(5);
      int hour = calendar.get(11);
      int minute = calendar.get(12);
      int second = calendar.get(13);
      int millis = calendar.get(14);
      // Puts a colon before the three-digit milliseconds, so the time part reads like
      // 09:05:03:007.
      return String.format("%04d-%02d-%02d %02d:%02d:%02d:%03d", new Object[] { Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(minute), Integer.valueOf(second), Integer.valueOf(millis) });
    }
    
    public void logInfos(Context context)
    {
      if (context == null) {
        return;
      }
      String log = "";
      Date now = new Date(System.currentTimeMillis());
      log = log + "now=" + formatTime(now) + "\n";
      Iterator it = this.infos.iterator();
      while (it.hasNext())
      {
        HongbaoInfoList.HongbaoInfo info = (HongbaoInfoList.HongbaoInfo)it.next();
        log = log + "id=" + info.id + ", mStime=" + info.stime + ", mDate=" + (info.date == null ? "null" : formatTime(info.date)) + ", mMsg=" + info.msg + ", mParamStr=" + info.paramStr + ", haveshow=" + FloatSettings.isHongbaoIdShown(context, info.id) + "\n";
      }
      Logger.debug("HongbaoInfoRequest", log);
    }
    
    public boolean hasPendingHongbao(Context context)
    {
      if (context == null) {
        return false;
      }
      // Logs the whole list, with the current time, on every check.
      logInfos(context);
      Date now = new Date(System.currentTimeMillis());
      Iterator it = this.infos.iterator();
      while (it.hasNext())
      {
        HongbaoInfoList.HongbaoInfo info = (HongbaoInfoList.HongbaoInfo)it.next();
        Date showDate = info.date;
        // True if any unshown entry is due in the current minute or a later one; entries with a
        // null date or an earlier minute are ignored. With now at 12:30:40, an entry at 12:30:10
        // compares 0 and counts, while one at 12:29:50 compares -1 and does not.
        if ((showDate != null) && (compareDay(showDate, now) >= 0) && (!FloatSettings.isHongbaoIdShown(context, info.id))) {
          return true;
        }
      }
      return false;
    }
    
    public HongbaoInfoList.HongbaoInfo findPendingHongbao(Context context)
    {
      if (context == null) {
        return null;
      }
      Date now = new Date(System.currentTimeMillis());
      Iterator it = this.infos.iterator();
      while (it.hasNext())
      {
        HongbaoInfoList.HongbaoInfo info = (HongbaoInfoList.HongbaoInfo)it.next();
        Date showDate = info.date;
        // Only an entry due in exactly the current minute is returned, the first in list order; an
        // entry due later gives null even though hasPendingHongbao counts it.
        if ((showDate != null) && (compareDay(showDate, now) == 0) && (!FloatSettings.isHongbaoIdShown(context, info.id))) {
          return info;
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
      
      public static HongbaoInfo parse(JSONObject json)
      {
        if (json != null) {
          try
          {
            HongbaoInfo info = new HongbaoInfo();
            // Missing fields become empty strings rather than null.
            info.id = json.optString("id", "");
            info.stime = json.optString("stime", "");
            info.msg = json.optString("msg", "");
            info.paramStr = json.optString("paramstr", "");
            // The random delay is drawn here, so each parse of the same reply gives a new due
            // time.
            info.date = parseTime(info.stime);
            return info;
          }
          catch (Throwable e)
          {
            Logger.error("HongbaoInfoRequest", "parse error", e.getLocalizedMessage());
          }
        }
        return null;
      }
      
      // parses the start time and shifts it by a random 5 to 25 minutes
      @SuppressLint({"SimpleDateFormat"})
      public static Date parseTime(String time)
      {
        try
        {
          if (!TextUtils.isEmpty(time))
          {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
            // Math.random() lies in [0, 1), so 5 + r*21 lies in [5, 26) and truncates to 5..25; r
            // = 0.5 gives 15.5, so 15 minutes.
            int delayMinutes = (int)(5.0D + Math.random() * 21.0D);
            // At most 25*60*1000 = 1500000 ms, well within int range; 15 minutes adds 900000 ms.
            date.setTime(date.getTime() + delayMinutes * 60 * 1000);
            return date;
          }
        }
        catch (Throwable e)
        {
          Logger.error("HongbaoInfoRequest", "getRandTime error ", e.getLocalizedMessage());
        }
        // An empty stime or one not matching yyyy-MM-dd HH:mm:ss gives null.
        return null;
      }
    }
  }
}
