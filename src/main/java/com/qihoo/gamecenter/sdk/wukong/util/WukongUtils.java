package com.qihoo.gamecenter.sdk.wukong.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.ConnectivityUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.wukong.cloud.CloudControl;
import com.qihoo.gamecenter.sdk.wukong.net.MiopMessage;

import java.util.List;

/**
 * 悟空模块的工具：网络判断、云控开关、打开页面、窗口尺寸与聊天消息文本。
 */
public class WukongUtils {

    /** 网络可用时返回true，否则提示网络错误。 */
    public static boolean showNetworkErrorToast(Context context) {
        if (isNetworkAvailable(context)) {
            return true;
        }
        ToastUtil.showToast(context, "无法连接到网络，请检查您的手机网络设置!");
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        return ConnectivityUtils.isNetworkAvailable(context);
    }

    /** 当前是否为移动数据网络。 */
    public static boolean isMobileConnection(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
        } catch (Throwable e) {
            return false;
        }
    }

    /** 直播播放器需要Android 4.1以上。 */
    public static boolean checkLivePlayerSupport(Context context) {
        if (Build.VERSION.SDK_INT >= 16) {
            return true;
        }
        ToastUtil.showToast(context, "当前系统版本过低，暂不支持观看直播");
        return false;
    }

    /** 人数格式化：一万及以上显示为"1.2万"。 */
    public static String formatNumber(String number) {
        try {
            long n = Long.parseLong(number);
            if (n >= 10000) {
                return String.format("%.1f万", n / 10000.0);
            }
        } catch (Throwable e) {
        }
        return number;
    }

    /** 云控开关（s1..s3）是否打开。 */
    public static boolean isEnabled(Context context, String key) {
        return "1".equals(CloudControl.getAdOpen(context, key));
    }

    public static String getConfigValue(Context context, String key) {
        return CloudControl.getAdText(context, key);
    }

    /** 云控的推广位：已安装对应应用时打开它，否则打开推广地址。 */
    public static void openPageByKey(Context context, String key) {
        String pkg = CloudControl.getAdPname(context, key);
        if (AppInfoUtils.isPackageInstalled(context, pkg)) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        }
        openPage(context, CloudControl.getAdUrl(context, key));
    }

    public static void openPage(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            WukongLog.error("WukongUtils", "openPage error: ", e);
        }
    }

    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        if (frame.top > 0) {
            return frame.top;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * 聊天消息的显示文本。notifyCode：3 消息，4 进入房间的系统提示，2 连接断开。
     * 列表中的消息带发送者昵称，弹幕只有内容。
     */
    public static SpannableStringBuilder buildMessage(Context context, int notifyCode, MiopMessage msg, boolean forList) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (notifyCode == 4) {
            sb.append("系统消息：欢迎来到直播间，请文明发言");
        } else if (notifyCode == 2) {
            sb.append("系统消息：聊天连接已断开");
        } else if (notifyCode == 3 && msg != null && msg.isValid()) {
            if (msg.type == 206) {
                sb.append(msg.eventSender.nickname).append(" 送出 ").append(String.valueOf(msg.giftNum))
                        .append(" 个").append(msg.giftName);
            } else if (forList) {
                sb.append(msg.chatSender.nickname).append("：");
                sb.setSpan(new ForegroundColorSpan(0xFF4A90E2), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(msg.content);
            } else {
                sb.append(msg.content);
            }
        } else {
            return null;
        }
        return sb;
    }
}
