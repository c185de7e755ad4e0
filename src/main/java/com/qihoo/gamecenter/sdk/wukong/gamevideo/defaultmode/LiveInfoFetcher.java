/*
 * Fetches a video room's details or its playable stream addresses over HTTP without blocking the
 * caller, then hands the parsed result to a callback on the Android main thread. Each public load
 * method starts a fresh worker thread that builds a request URL, performs a GET and feeds the
 * response text into the parseJson of a new LiveInfo or StreamUrls. A result object is delivered
 * whether or not the request worked, and its success flag tells the two cases apart. Nothing is
 * posted when the callback is null.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.http.SdkSettings;
import com.qihoo.gamecenter.sdk.wukong.api.WukongUrls;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.util.WukongUtils;

import org.json.JSONObject;

public class LiveInfoFetcher
{
  /**
   * Returns at once. The result reaches the callback later, on the main thread. Each call creates
   * its own thread, so repeated calls run concurrently and their callbacks may arrive in any
   * order.
   */
  public static void loadStreamUrls(Context context, String vid, StreamUrlsCallback callback)
  {
    final Context ctx = context;
    final String id = vid;
    final StreamUrlsCallback cb = callback;
    // The handler is bound to the main looper rather than the caller's looper, so the callback
    // runs on the main thread even when this is called from a background thread.
    final Handler handler = new Handler(Looper.getMainLooper());
    new Thread(new Runnable()
    {
      public void run()
      {
        // The result is never null: doFetchStreamUrls always returns an object, possibly
        // unpopulated.
        final LiveInfoFetcher.StreamUrls rs = doFetchStreamUrls();
        if (cb != null) {
          // Posting through the handler moves the fully built result from the worker thread to the
          // main thread before the callback reads it.
          handler.post(new Runnable()
          {
            public void run()
            {
              cb.onStreamUrlsLoaded(rs);
            }
          });
        }
      }
      
      // Any failure in building the URL, the GET or turning the response into a JSONObject is
      // caught here. The caller then gets a fresh StreamUrls with success false and errorCode -1.
      private LiveInfoFetcher.StreamUrls doFetchStreamUrls()
      {
        LiveInfoFetcher.StreamUrls ret = new LiveInfoFetcher.StreamUrls();
        try
        {
          String url = WukongUrls.getPullAddrUrl(ctx, id);
          WukongLog.info("GameVideoLiveInfoFetchTask", new Object[] { "rs url: ", url });
          String res = SdkSettings.getInstance(ctx).httpGet(url);
          WukongLog.info("GameVideoLiveInfoFetchTask", new Object[] { "rs res: ", res });
          // parseJson catches its own exceptions, so a reply that is valid JSON but has the wrong
          // shape does not reach the catch below.
          ret.parseJson(new JSONObject(res));
        }
        catch (Throwable t)
        {
          WukongLog.error("GameVideoLiveInfoFetchTask", new Object[] { "doFetchStreamUrls error: ", t });
        }
        return ret;
      }
    }).start();
  }
  
  /**
   * Same threading and delivery pattern as loadStreamUrls, but it requests the room-info URL and
   * fills a LiveInfo.
   */
  public static void loadLiveInfo(Context context, String vid, LiveInfoCallback callback)
  {
    final Context ctx = context;
    final String id = vid;
    final LiveInfoCallback cb = callback;
    final Handler handler = new Handler(Looper.getMainLooper());
    new Thread(new Runnable()
    {
      public void run()
      {
        final LiveInfoFetcher.LiveInfo rs = doFetch();
        if (cb != null) {
          handler.post(new Runnable()
          {
            public void run()
            {
              cb.onLiveInfoLoaded(rs);
            }
          });
        }
      }
      
      // On any exception before parsing, the caller still receives a LiveInfo with success false,
      // errorCode -1 and all public fields null.
      private LiveInfoFetcher.LiveInfo doFetch()
      {
        LiveInfoFetcher.LiveInfo ret = new LiveInfoFetcher.LiveInfo();
        try
        {
          String url = WukongUrls.getRoomInfoUrl(ctx, id);
          WukongLog.info("GameVideoLiveInfoFetchTask", new Object[] { "url: ", url });
          String res = SdkSettings.getInstance(ctx).httpGet(url);
          WukongLog.info("GameVideoLiveInfoFetchTask", new Object[] { "res: ", res });
          ret.parseJson(new JSONObject(res));
        }
        catch (Throwable t)
        {
          WukongLog.error("GameVideoLiveInfoFetchTask", new Object[] { "doFetch error: ", t });
        }
        return ret;
      }
    }).start();
  }
  
  public interface StreamUrlsCallback
  {
    public abstract void onStreamUrlsLoaded(LiveInfoFetcher.StreamUrls paramStreamUrls);
  }
  
  public interface LiveInfoCallback
  {
    public abstract void onLiveInfoLoaded(LiveInfoFetcher.LiveInfo paramLiveInfo);
  }
  
  /**
   * Flattened view of the room-info reply. Fields stay null when their section (hostinfo,
   * videoinfo, roominfo, userinfo) is absent, and become "" when the section exists but the key
   * does not.
   */
  public static class LiveInfo
  {
    public String sign;
    public String time;
    /**
     * Set to -1 when videoinfo exists but has no ts. It stays 0 when videoinfo is missing.
     */
    public long ts;
    public String status;
    public String roomKey;
    public String videoName;
    public String plflag;
    public String streamUrl;
    public String streamUrlFlv;
    public String streamUrlHls;
    /**
     * True only when the direction string is exactly "transverse". Any other value, or a missing
     * key, gives false.
     */
    public boolean transverse;
    public String avatar;
    public String qid;
    public String bamboos;
    public String hostName;
    public String remindTime;
    public String roomId;
    public String personNum;
    public String cate;
    public String details;
    public String remindStatus;
    public String fans;
    public String classification;
    public String roomName;
    public String remindContent;
    public String bulletin;
    public String picture;
    public String type;
    public String spIdentity;
    public String userQid;
    public String isFollowed;
    public String identity;
    private int errorCode = -1;
    private String errorMsg = null;
    private boolean success = false;
    
    /**
     * The top-level error_code is read first but is overwritten by content.errno whenever content
     * exists. If content is missing, getJSONObject throws, and errorCode keeps the top-level
     * value.
     */
    private void parseJson(JSONObject json)
    {
      try
      {
        this.errorCode = json.optInt("error_code", -1);
        this.errorMsg = json.optString("error_msg", "");
        JSONObject content = json.getJSONObject("content");
        this.errorCode = content.optInt("errno", -1);
        this.errorMsg = content.optString("errmsg", "");
        // success is set before data and info are read. If either is missing, the thrown exception
        // lands in the catch, which sets success back to false.
        if (this.errorCode == 0)
        {
          this.success = true;
          JSONObject data = content.getJSONObject("data");
          JSONObject info = data.getJSONObject("info");
          // Each of the four sections is optional and parsed on its own, so a reply carrying only
          // roominfo still succeeds with host, video and user fields left null.
          JSONObject host = info.optJSONObject("hostinfo");
          if (host != null)
          {
            this.avatar = host.optString("avatar", "");
            this.qid = host.optString("qid", "");
            this.bamboos = host.optString("bamboos", "");
            this.hostName = host.optString("name", "");
          }
          JSONObject videoInfo = info.optJSONObject("videoinfo");
          if (videoInfo != null)
          {
            this.sign = videoInfo.optString("sign", "");
            this.time = videoInfo.optString("time", "");
            this.ts = videoInfo.optLong("ts", -1L);
            this.status = videoInfo.optString("status", "");
            this.roomKey = videoInfo.optString("room_key", "");
            this.videoName = videoInfo.optString("name", "");
            this.plflag = videoInfo.optString("plflag", "");
            this.streamUrl = videoInfo.optString("stream_url", "");
            this.streamUrlFlv = videoInfo.optString("stream_url_flv", "");
            this.streamUrlHls = videoInfo.optString("stream_url_hls", "");
            this.transverse = "transverse".equals(videoInfo.optString("direction", ""));
          }
          JSONObject roomInfo = info.optJSONObject("roominfo");
          if (roomInfo != null)
          {
            this.remindTime = roomInfo.optString("remind_time", "");
            this.roomId = roomInfo.optString("id", "");
            this.personNum = roomInfo.optString("person_num", "");
            // The raw count is replaced by the output of WukongUtils.formatNumber, so personNum
            // and fans hold that method's result and not the server's digits.
            this.personNum = WukongUtils.formatNumber(this.personNum);
            this.cate = roomInfo.optString("cate", "");
            this.details = roomInfo.optString("details", "");
            this.remindStatus = roomInfo.optString("remind_status", "");
            this.fans = roomInfo.optString("fans", "");
            this.fans = WukongUtils.formatNumber(this.fans);
            this.classification = roomInfo.optString("classification", "");
            this.roomName = roomInfo.optString("name", "");
            this.remindContent = roomInfo.optString("remind_content", "");
            this.bulletin = roomInfo.optString("bulletin", "");
            // picture stays null unless a pictures object is present, even when roominfo itself
            // exists.
            JSONObject pictures = roomInfo.optJSONObject("pictures");
            if (pictures != null) {
              this.picture = pictures.optString("img", "");
            }
            this.type = roomInfo.optString("type", "");
          }
          JSONObject userInfo = info.optJSONObject("userinfo");
          if (userInfo != null)
          {
            this.spIdentity = userInfo.optString("sp_identity", "");
            this.userQid = userInfo.optString("qid", "");
            this.isFollowed = userInfo.optString("is_followed", "");
            this.identity = userInfo.optString("identity", "");
          }
        }
      }
      catch (Throwable e)
      {
        WukongLog.error("GameVideoLiveInfoFetchTask", new Object[] { "parseJson error: ", e });
        // errorCode is not reset here, so it can still read 0 from errno while success is false.
        // Check isSuccess rather than the code alone.
        this.success = false;
      }
    }
    
    public final boolean isSuccess()
    {
      return this.success;
    }
    
    public final int getErrorCode()
    {
      return this.errorCode;
    }
  }
  
  /**
   * Stream addresses for a room, read straight from content.data with no nested sections.
   */
  public static class StreamUrls
  {
    public String url;
    public String hlsUrl;
    public String flvUrl;
    public boolean transverse;
    private int errorCode = -1;
    private String errorMsg = null;
    private boolean success = false;
    
    /**
     * For example, a reply of
     * {"content":{"errno":0,"data":{"direction":"transverse","stream_url":"u"}}} gives success
     * true, transverse true and url "u", while hlsUrl and flvUrl are set to "".
     */
    private void parseJson(JSONObject json)
    {
      try
      {
        this.errorCode = json.optInt("error_code", -1);
        this.errorMsg = json.optString("error_msg", "");
        JSONObject content = json.getJSONObject("content");
        this.errorCode = content.optInt("errno", -1);
        this.errorMsg = content.optString("errmsg", "");
        // A nonzero errno leaves success false and all URL fields null, but it is not treated as
        // an exception.
        if (this.errorCode == 0)
        {
          this.success = true;
          JSONObject data = content.getJSONObject("data");
          this.transverse = "transverse".equals(data.optString("direction", ""));
          this.url = data.optString("stream_url", "");
          this.hlsUrl = data.optString("stream_url_hls", "");
          this.flvUrl = data.optString("stream_url_flv", "");
        }
      }
      catch (Throwable e)
      {
        WukongLog.error("GameVideoLiveInfoFetchTask", new Object[] { "rs from json error: ", e });
        // Unlike LiveInfo, a parse failure here forces errorCode back to -1 and replaces errorMsg
        // with a prefixed exception message.
        this.errorCode = -1;
        this.errorMsg = ("解析错误：" + e.getLocalizedMessage());
        this.success = false;
      }
    }
    
    public final boolean isSuccess()
    {
      return this.success;
    }
  }
}
