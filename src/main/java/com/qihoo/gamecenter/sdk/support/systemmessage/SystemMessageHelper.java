package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinManager;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.BaseHttpTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.RecentMessageTask;

import java.util.Random;

/**
 * 新系统消息提醒：取登录用户最近的消息（RecentMessageTask），有未读的就广播给悬浮窗
 * action_receive_new_system_message，没有则action_no_new_system_message；之后按SupportConfig的
 * 间隔再查。提醒关闭（消息界面2057打开期间）或活动弹窗的公告还在显示时不打扰；
 * 活动弹窗关闭（dismiss）后立即查一次。
 */
public class SystemMessageHelper {

    private static SystemMessageHelper instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private boolean notifyEnabled = true;

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            check();
        }
    };

    public static synchronized SystemMessageHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new SystemMessageHelper(app);
        }
        return instance;
    }

    private SystemMessageHelper(Context context) {
        this.context = context;
    }

    public void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
        handler.removeCallbacks(checkRunnable);
        if (enabled) {
            check();
        }
    }

    /** 活动弹窗已关闭（或没有活动）：立即查新消息。 */
    public void dismiss() {
        handler.removeCallbacks(checkRunnable);
        check();
    }

    private void scheduleNext() {
        int min = SupportConfig.getMessageMinInterval(context);
        int max = Math.max(min, SupportConfig.getMessageMaxInterval(context));
        handler.removeCallbacks(checkRunnable);
        handler.postDelayed(checkRunnable, min + random.nextInt(max - min + 1));
    }

    private void check() {
        String qid = AccountManager.getQid();
        if (!notifyEnabled || TextUtils.isEmpty(qid) || !SupportConfig.shouldShowMessage(context)) {
            return;
        }
        if (BulletinManager.getInstance().isShowing()) {
            scheduleNext();
            return;
        }
        new RecentMessageTask(context, new BaseHttpTask.Callback() {
            @Override
            public void onResult(int errorCode, String errorMsg, Object res) {
                if (!notifyEnabled) {
                    return;
                }
                if (res instanceof RecentMessageTask.RecentResult) {
                    boolean unread = false;
                    for (Object msg : ((RecentMessageTask.RecentResult) res).getMessages()) {
                        unread |= !((SystemMessage) msg).isRead;
                    }
                    Intent intent = new Intent(unread ? "action_receive_new_system_message"
                            : "action_no_new_system_message");
                    intent.putExtra("packagename", context.getPackageName());
                    context.sendBroadcast(intent);
                }
                scheduleNext();
            }
        }).execute(new String[] { qid });
    }
}
