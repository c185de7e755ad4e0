/*
 * Runs the lifecycle of a floating promotional icon. requestNotice fetches a notice and keeps it
 * only when its error code is 0 and its id is not -1; startCheck then preloads its image and
 * starts a 30-second timer on the Handler. Each tick shows the icon while the notice is in its
 * period and reschedules itself while the notice stays effective. Once the notice is no longer
 * effective, the callback is asked to show the normal float again and the manager destroys itself.
 * showIcon hides the normal float before adding the icon, and a click opens the home float, marks
 * the notice id shown and destroys the manager.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.wukong;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.stat.ErrorReporter;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager;
import com.qihoo.gamecenter.sdk.suspend.settings.FloatSettings;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.wukong.WukongSdk;

/**
 * 悟空浮标管理器
 */
public class WuKongIconManager {

    // 界面上下文
    private Activity activity = null;

    // 悟空网址和请求结果
    private WuKongNoticeRequest.WuKongNotice notice = null;

    // 一个handler，用来手动调度消息
    private Handler handler = new Handler();

    // 悟空图标界面
    private WuKongIconView iconView = null;

    // 关闭/显示的消息发送对象
    private SuspendManager.FloatCallback listener = null;

    /**
     * The handler field is created with the instance, so construction must happen on a thread with
     * a Looper; every timer tick runs on that thread.
     */
    public WuKongIconManager(Activity activity, SuspendManager.FloatCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 发起悟空活动请求
     */
    public void requestNotice() {
        Logger.debug("FloatIconWuKongMgr", "requestWuKong");

        // 发起请求
        WuKongNoticeRequest.fetch(activity, new WuKongNoticeRequest.NoticeCallback() {
            @Override
            public void onResult(WuKongNoticeRequest.WuKongNotice result) {
                // An id of -1 is the constructor default, which remains when no notice item was
                // parsed.
                if (result != null && result.errorCode == 0 && result.noticeId != -1) {
                    // 保存数据
                    notice = result;

                    // 开始检查结果
                    startCheck();
                }
            }
        });
    }

    /**
     * 销毁
     */
    public void destroy() {
        Logger.debug("FloatIconWuKongMgr", "destroy");

        // Each tick reschedules itself, so removing the pending tick here ends the timer chain;
        // after the fields below are cleared, any later tick or click finds activity null and does
        // nothing more.
        handler.removeCallbacks(timerRunnable);
        hideIcon();

        activity = null;
        notice = null;
        listener = null;
    }

    /**
     * 开始检查
     */
    protected void startCheck() {
        if (activity != null && notice != null) {
            // isEffective is checked before preloading so that an expired or already-shown notice
            // neither downloads its image nor starts the timer.
            if (notice.isEffective(activity)) {
                Logger.debug("FloatIconWuKongMgr", "start timer");
                // 预下载图片
                ImageCache.preload(activity, notice.imageUrl);
                // The first tick comes 30 seconds later, which gives the preload time to finish;
                // if the file is not yet renamed into place, the view falls back to its default
                // icon.
                handler.postDelayed(timerRunnable, 30 * 1000);
            }
        } else {
            Logger.debug("FloatIconWuKongMgr", "startCheckWuKongInfo activity==null");
        }
    }

    /**
     * 显示浮标
     */
    protected void showIcon() {
        // The null check means that repeated in-period ticks add the view only once.
        if (iconView == null) {
            Logger.debug("FloatIconWuKongMgr", "showIcon");

            if (activity != null) {
                ErrorReporter.report(activity, "360sdk_wukong_floatting_show_wukong");
            }

            if (listener != null) {
                listener.onFloatHidden();
            }

            // 创建一个对象
            String imagePath = ImageCache.getCachedPath(activity, notice.imageUrl);
            iconView = new WuKongIconView(activity, listener, imagePath, clickListener);
            iconView.addToWindow();
        }
    }

    /**
     * 隐藏浮标
     */
    protected void hideIcon() {
        if (iconView != null) {
            Logger.debug("FloatIconWuKongMgr", "hideIcon");

            iconView.removeFromWindow();
            iconView = null;
        }
    }

    /**
     * 定时检测悟空的开始和结束时间
     */
    protected Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (activity != null && notice != null) {
                // Effectiveness is rechecked on every tick because the shown flag and the clock
                // can change between ticks.
                if (notice.isEffective(activity)) {
                    if (notice.isInPeriod(activity)) {
                        showIcon();
                    }

                    Logger.debug("FloatIconWuKongMgr", "start timer");
                    // The rescheduling sits only in the effective branch, so the chain stops by
                    // itself once the notice expires or is marked shown.
                    handler.postDelayed(timerRunnable, 30 * 1000);
                } else {
                    Logger.debug("FloatIconWuKongMgr", "stop timer");

                    if (listener != null) {
                        // The normal float is restored here because showIcon hid it, then destroy
                        // removes the icon and clears state.
                        listener.onShowRequested();
                    }

                    // 停止结束后就直接销毁
                    destroy();
                }
            } else {
                Logger.debug("FloatIconWuKongMgr", "mRunnableTimer activity==null");
            }
        }
    };

    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (activity != null) {
                ErrorReporter.report(activity, "360sdk_wukong_floatting_click_wukong");
            }

            // The home float opens first; the normal float is then restored and this notice id
            // marked shown.
            WukongSdk.showHomeFloat();

            if (listener != null) {
                listener.onShowRequested();
            }

            if (activity != null && notice != null) {
                // Marking the id shown makes both isEffective and isInPeriod return false for this
                // notice afterwards.
                FloatSettings.setWukongFlag(activity, notice.noticeId, true);
            }

            // destroy also cancels the pending tick, so no further check runs after a click.
            destroy();
        }
    };
}
