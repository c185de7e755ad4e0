/*
 * Drives the timed display of a hongbao bubble and tip over an activity. requestHongbao loads the
 * upcoming list asynchronously and, if any entry is still pending, starts a 30-second polling
 * timer on a Handler; each tick either reschedules, stops, or shows the entry whose scheduled
 * minute has arrived and records its id as shown. The shared state is the activity, the loaded
 * list and the two views; the views are replaced on every show and released on destroy. The hide
 * callback handed to the bubble restarts polling so later entries can still appear.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.util.SuspendStatistics;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager;
import com.qihoo.gamecenter.sdk.suspend.settings.FloatSettings;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

public class FloatIconHongbaoManager
{
  private Activity activity = null;
  private SuspendManager.FloatCallback iconListener = null;
  private IconFloatView bubbleView = null;
  private TipFloatView tipView = null;
  /**
   * Bound to the Looper of the thread that constructs the manager, so timer ticks run there.
   * destroy sets it to null, after which startTimer and stopTimer do nothing.
   */
  private Handler handler = new Handler();
  private HongbaoInfoFetcher.HongbaoInfoList hongbaoInfos = null;
  
  public FloatIconHongbaoManager(Activity activity, SuspendManager.FloatCallback iconListener)
  {
    this.activity = activity;
    this.iconListener = iconListener;
  }
  
  public void requestHongbao()
  {
    Logger.debug("FloattingIconHongBaoMgr", "requestHongbao");
    HongbaoInfoFetcher.fetchInfosAsync(this.activity, new HongbaoInfoFetcher.InfosCallback()
    {
      @Override
      public void onInfosLoaded(HongbaoInfoFetcher.HongbaoInfoList list)
      {
        // A null list (empty, unparsable or incomplete reply) or a non-zero errno tells the
        // listener that no hongbao text will be shown.
        if ((list == null) || (list.errno != 0))
        {
          if (FloatIconHongbaoManager.this.iconListener != null) {
            FloatIconHongbaoManager.this.iconListener.onTextAction(false, "hongbao");
          }
          return;
        }
        FloatIconHongbaoManager.this.hongbaoInfos = list;
        // A valid list with no unshown entry due now or later is reported the same way as a failed
        // request.
        if ((!FloatIconHongbaoManager.this.startTimerIfValid()) && (FloatIconHongbaoManager.this.iconListener != null)) {
          FloatIconHongbaoManager.this.iconListener.onTextAction(false, "hongbao");
        }
      }
    });
  }
  
  protected void showHongbao(HongbaoInfoFetcher.HongbaoInfoList.HongbaoInfo info)
  {
    if ((info == null) || (this.activity == null)) {
      return;
    }
    SuspendStatistics.recordEvent("360FloatSdk_hongbao_showed", this.activity.getPackageName(), this.activity.getApplicationContext());
    // Releasing first means showViews always builds new views for this info instead of reusing
    // ones created for an earlier entry.
    releaseViews();
    showViews(info);
  }
  
  protected void markShown(String id)
  {
    if ((TextUtils.isEmpty(id)) || (this.activity == null)) {
      return;
    }
    Logger.debug("FloattingIconHongBaoMgr", "setHaveShow id=" + id);
    FloatSettings.setHongbaoIdFlag(this.activity, id, true);
  }
  
  public void destroy()
  {
    Logger.debug("FloattingIconHongBaoMgr", "destroy");
    releaseViews();
    // Must run before handler is cleared: stopTimer does nothing once handler is null, and a
    // queued tick would stay posted.
    stopTimer();
    this.handler = null;
  }
  
  public static abstract interface ReadyListener
  {
    public abstract void onReady();
  }
  
  protected void showViews(HongbaoInfoFetcher.HongbaoInfoList.HongbaoInfo info)
  {
    if (info == null) {
      return;
    }
    if (this.iconListener != null) {
      // The regular float icon is hidden before the hongbao bubble and tip are shown in its place.
      this.iconListener.onFloatHidden();
    }
    if (this.bubbleView == null) {
      // hideCallback is handed to the bubble so that, when invoked, polling resumes for any
      // remaining pending entry.
      this.bubbleView = new IconFloatView(this.activity, this.iconListener, this.hideCallback, info);
    }
    this.bubbleView.show();
    if (this.tipView == null) {
      this.tipView = new TipFloatView(this.activity, info.msg);
    }
    this.tipView.show();
  }
  
  protected boolean startTimerIfValid()
  {
    if ((this.activity == null) || (this.hongbaoInfos == null))
    {
      Logger.debug("FloattingIconHongBaoMgr", "mActivity == null || mHongbaoInfos == null");
      return false;
    }
    if (this.hongbaoInfos.hasPendingHongbao(this.activity))
    {
      SuspendStatistics.recordEvent("360FloatSdk_hongbao_checked", this.activity.getPackageName(), this.activity.getApplicationContext());
      Logger.debug("FloattingIconHongBaoMgr", "start timer hongbao info valid!");
      startTimer();
      return true;
    }
    Logger.debug("FloattingIconHongBaoMgr", "not start timer hongbao info invalid!");
    return false;
  }
  
  protected void startTimer()
  {
    if (this.handler == null) {
      return;
    }
    Logger.debug("FloattingIconHongBaoMgr", "start timer!");
    // One-shot: each tick that wants to keep polling calls startTimer again, giving one check
    // every 30 seconds.
    this.handler.postDelayed(this.timerTask, 30000L);
  }
  
  protected void stopTimer()
  {
    if (this.handler == null) {
      return;
    }
    Logger.debug("FloattingIconHongBaoMgr", "stop timer!");
    this.handler.removeCallbacks(this.timerTask);
  }
  
  protected void releaseViews()
  {
    if (this.bubbleView != null)
    {
      this.bubbleView.reset();
      this.bubbleView = null;
    }
    if (this.tipView != null)
    {
      this.tipView.hide();
      this.tipView = null;
    }
  }
  
  protected Runnable timerTask = new Runnable()
  {
    @Override
    public void run()
    {
      if (FloatIconHongbaoManager.this.activity == null)
      {
        Logger.debug("FloattingIconHongBaoMgr", "mRunnableTimer activity==null");
        return;
      }
      // While the setting disables hongbao display the tick only reschedules itself, so polling
      // carries on until the setting allows showing.
      if (!FloatSettings.isShowHongbao(FloatIconHongbaoManager.this.activity))
      {
        Logger.debug("FloattingIconHongBaoMgr", "close show hongbao");
        FloatIconHongbaoManager.this.startTimer();
        return;
      }
      // hasPendingHongbao accepts entries due in the current minute or later, while
      // findPendingHongbao accepts only the current minute, so an entry due later leads to the
      // reschedule branch.
      if ((FloatIconHongbaoManager.this.hongbaoInfos != null) && (FloatIconHongbaoManager.this.hongbaoInfos.hasPendingHongbao(FloatIconHongbaoManager.this.activity)))
      {
        HongbaoInfoFetcher.HongbaoInfoList.HongbaoInfo info = FloatIconHongbaoManager.this.hongbaoInfos.findPendingHongbao(FloatIconHongbaoManager.this.activity);
        if (info != null)
        {
          Logger.debug("FloattingIconHongBaoMgr", "hongbao time show info");
          // Polling stops while a hongbao is on screen; it restarts through hideCallback.
          FloatIconHongbaoManager.this.stopTimer();
          FloatIconHongbaoManager.this.showHongbao(info);
          // Marking the id keeps this entry from matching on later checks, including ticks within
          // the same minute.
          FloatIconHongbaoManager.this.markShown(info.id);
        }
        else
        {
          FloatIconHongbaoManager.this.startTimer();
        }
      }
      else
      {
        // Nothing unshown is due now or later, so polling ends for this list.
        Logger.debug("FloattingIconHongBaoMgr", "hongbao info invalid");
        FloatIconHongbaoManager.this.stopTimer();
      }
    }
  };
  protected ReadyListener hideCallback = new ReadyListener()
  {
    @Override
    public void onReady()
    {
      FloatIconHongbaoManager.this.startTimerIfValid();
    }
  };
}
