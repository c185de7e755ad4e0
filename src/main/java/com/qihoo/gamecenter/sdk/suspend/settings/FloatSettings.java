/*
 * Stores the floating-window SDK's switches, flags, positions, paths and a URL in one
 * SharedPreferences file, which is opened by name with mode 0 on every call, so this class keeps
 * no state of its own. Per-item flags are boolean keys made of a fixed prefix plus an id. Most
 * prefixes also append the current user id from SuspendManager2, so switching users reads a
 * separate set of flags. Auto-login goes through LoginPrefs instead, and one reminder flag is
 * keyed by the current calendar day. Writes use commit(), so each setter blocks until the value is
 * stored.
 */
package com.qihoo.gamecenter.sdk.suspend.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.gamecenter.sdk.login.plugin.util.LoginPrefs;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager2;

import java.util.Calendar;
import java.util.Date;

/**
 * Only static helpers: every value lives in the named preferences file, so it survives restarts
 * and is seen by any code that opens the same file name.
 */
@SuppressLint(value = { "WorldReadableFiles", "InlinedApi", "WorldWriteableFiles" })
public class FloatSettings {
    // Reads any boolean by its full key and returns false when the key is absent. The msg, mygift,
    // mygift_more, personal, paysale, service and live setters have no getter of their own, so a
    // reader must rebuild the exact key: prefix, then id, then user id. A null context throws
    // NullPointerException here, as in every method without the null check.
    public static boolean getFlag(Context c, String key) {
        SharedPreferences sdkPreferences = c.getSharedPreferences("qlocal_float_sdk_share_preference", 0);
        return sdkPreferences.getBoolean(key, false);
    }

    // The key joins prefix, id and user id with no separator: id "7" with user id "1001" gives
    // "qlocal_float_msg_71001". The user id is read at call time, so a flag set under one user is
    // not seen once SuspendManager2 reports another.
    public static boolean setMsgFlag(Context c, String id, boolean flag) {
        SharedPreferences sdkPreferences = c.getSharedPreferences("qlocal_float_sdk_share_preference", 0);
        return sdkPreferences.edit().putBoolean("qlocal_float_msg_" + id + SuspendManager2.getInstance(c).getUserId(), flag).commit();
    }

    public static boolean setMygiftMoreFlag(Context c, String id, boolean flag) {
        SharedPreferences sdkPreferences = c.getSharedPreferences("qlocal_float_sdk_share_preference", 0);
        return sdkPreferences.edit().putBoolean("qlocal_float_mygift_more_" + id + SuspendManager2.getInstance(c).getUserId(), flag).commit();
    }

    // Unlike the per-user setters, this key carries no user id, so the shown state is shared by
    // every account on the device.
    public static boolean setBenefitIdShown(Context c, String id, boolean flag) {
        SharedPreferences sdkPreferences = c.getSharedPreferences("qlocal_float_sdk_share_preference", 0);
        return sdkPreferences.edit().putBoolean("qlocal_float_benefit_id_" + id, flag).commit();
    }

    public static boolean setMygiftFlag(Context c, String id, boolean flag) {
        SharedPreferences sdkPreferences = c.getSharedPreferences("qlocal_float_sdk_share_preference", 0);
        return sdkPreferences.edit().putBoolean("qlocal_float_mygift_" + id + SuspendManager2.getInstance(c).getUserId(), flag).commit();
    }

    public static boolean setPersonalFlag(Context c, String id, boolean flag) {
        SharedPreferences sdkPreferences = c.getSharedPreferences("qlocal_float_sdk_share_preference", 0);
        return sdkPreferences.edit().putBoolean("qlocal_float_personal_" + id + SuspendManager2.getInstance(c).getUserId(), flag).commit();
    }

    public static boolean setPaySaleFlag(Context c, String id, boolean flag) {
        SharedPreferences sdkPreferences = c.getSharedPreferences("qlocal_float_sdk_share_preference", 0);
        return sdkPreferences.edit().putBoolean("qlocal_float_paysale_" + id + SuspendManager2.getInstance(c).getUserId(), flag).commit();
    }

    public static boolean setServiceFlag(Context c, String id, boolean flag) {
        SharedPreferences sdkPreferences = c.getSharedPreferences("qlocal_float_sdk_share_preference", 0);
        return sdkPreferences.edit().putBoolean("qlocal_float_service_" + id + SuspendManager2.getInstance(c).getUserId(), flag).commit();
    }

    public static boolean setLiveFlag(Context c, String id, boolean flag) {
        SharedPreferences sdkPreferences = c.getSharedPreferences("qlocal_float_sdk_share_preference", 0);
        return sdkPreferences.edit().putBoolean("qlocal_float_live_" + id + SuspendManager2.getInstance(c).getUserId(), flag).commit();
    }

    // Reads the same per-user key that setRedPointShown writes, so the answer depends on the user
    // id current at call time; it is false when the key was never set.
    public static boolean isRedPointShown(Context c, String id) {
        SharedPreferences sdkPreferences = c.getSharedPreferences("qlocal_float_sdk_share_preference", 0);
        return sdkPreferences.getBoolean("qlocal_float_redpoint_" + id + SuspendManager2.getInstance(c).getUserId(), false);
    }

    public static boolean setRedPointShown(Context c, String id, boolean flag) {
        SharedPreferences sdkPreferences = c.getSharedPreferences("qlocal_float_sdk_share_preference", 0);
        return sdkPreferences.edit().putBoolean("qlocal_float_redpoint_" + id + SuspendManager2.getInstance(c).getUserId(), flag).commit();
    }

    public static boolean isBenefitIdShown(Context c, String id) {
        SharedPreferences sdkPreferences = c.getSharedPreferences("qlocal_float_sdk_share_preference", 0);
        return sdkPreferences.getBoolean("qlocal_float_benefit_id_" + id, false);
    }

    // Returns 0 for each axis until setFloatX or setFloatY has stored a value.
    public static int getFloatX(Context c) {
        return c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).getInt("qlocal_float_x_", 0);
    }

    public static int getFloatY(Context c) {
        return c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).getInt("qlocal_float_y_", 0);
    }

    public static boolean setFloatX(Context c, int x) {
        return c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).edit().putInt("qlocal_float_x_", x).commit();
    }

    public static boolean setFloatY(Context c, int y) {
        return c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).edit().putInt("qlocal_float_y_", y).commit();
    }

    // Does nothing on a null context; the boolean from commit() is dropped, so a failed write goes
    // unreported.
    public static void setShowHongbao(Context c, boolean showHongbao) {
        if (c != null) {
            c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).edit().putBoolean("setting_showhongbao", showHongbao).commit();
        }
    }

    // Returns true when the key was never written but false for a null context, so missing data
    // and a missing context give opposite answers.
    public static boolean isShowHongbao(Context c) {
        if (c != null) {
            return c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).getBoolean("setting_showhongbao", true);
        }
        return false;
    }

    public static void setAutoJiasu(Context c, boolean autoJiasu) {
        if (c != null) {
            c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).edit().putBoolean("setting_autojiasu", autoJiasu).commit();
        }
    }

    // Uses the same defaults as isShowHongbao: true when unset, false on a null context.
    public static boolean isAutoJiasu(Context c) {
        if (c != null) {
            return c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).getBoolean("setting_autojiasu", true);
        }
        return false;
    }

    public static boolean isGuidShowed(Context c) {
        return c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).getBoolean("qlocal_float_guid_is_showed_", false);
    }

    public static void setGuidShowed(Context c, boolean showed) {
        // Context.MODE_PRIVATE has the same value as the literal 0 used elsewhere, so this opens
        // the same file in the same mode.
        SharedPreferences preferences = c.getSharedPreferences("qlocal_float_sdk_share_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("qlocal_float_guid_is_showed_", showed);
        editor.commit();
    }

    // Defaults to 1 when never set; the int comes back exactly as setFloatSwitch stored it, with
    // no range check.
    public static int getFloatSwitch(Context c) {
        return c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).getInt("qlocal_float_switch", 1);
    }

    public static void setFloatSwitch(Context c, int state) {
        SharedPreferences preferences = c.getSharedPreferences("qlocal_float_sdk_share_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("qlocal_float_switch", state);
        editor.commit();
    }

    // Goes through LoginPrefs rather than the getSharedPreferences calls used elsewhere here;
    // isAutoLogin reads the same key with a default of true.
    public static void setAutoLoginEnabled(Context c, boolean enabled) {
        if (c != null) {
            LoginPrefs.saveBoolean(c, "gamecenter_sdk_plugin_key_setting_autologin", enabled);
        }
    }

    public static boolean isAutoLogin(Context c) {
        if (c != null) {
            return LoginPrefs.getBoolean(c, "gamecenter_sdk_plugin_key_setting_autologin", true);
        }
        return false;
    }

    // Orientation picks one of two keys, so horizontal and vertical paths are kept apart; an unset
    // path and a null context both return "".
    public static String getFloatingImagePath(Context c, boolean isHorizontal) {
        if (c == null) {
            return "";
        }
        return c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).getString(isHorizontal ? "floating_layer_image_path_h" : "floating_layer_image_path_v", "");
    }

    public static void setFloatingImagePath(Context c, String path, boolean isHorizontal) {
        if (c != null) {
            c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).edit().putString(isHorizontal ? "floating_layer_image_path_h" : "floating_layer_image_path_v", path).commit();
        }
    }

    // Keyed only by id, with no user id.
    public static void setHongbaoIdFlag(Context c, String id, boolean flag) {
        if (c != null) {
            c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).edit().putBoolean("hongbaoid_" + id, flag).commit();
        }
    }

    public static boolean isHongbaoIdShown(Context c, String id) {
        if (c != null) {
            return c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).getBoolean("hongbaoid_" + id, false);
        }
        return false;
    }

    public static void setWukongRemindOpen(Context c, int open) {
        if (c != null) {
            c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).edit().putInt("wukong_remind_open", open).commit();
        }
    }

    public static int getWukongRemindOpen(Context c) {
        if (c != null) {
            return c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).getInt("wukong_remind_open", 0);
        }
        return 0;
    }

    /**获取今天的key值*/
    protected static String getTodayRemindKey() {
        String key = "wukong_remind";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        // Calendar.MONTH counts from 0, hence the +1. Month and day are not zero-padded.
        // Calendar.getInstance() uses the default time zone, so the key changes at local midnight.
        // Keys from earlier days stay in the file, because nothing here removes them.
        key = key + "_" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        return key;
    }

    /**今天是否需要提醒*/
    public static boolean hasRemindToday(Context c) {
        // True only when today's key holds a positive int. After midnight the new key is absent
        // and reads as 0, so the answer resets to false without any write.
        if (c != null) {
            int todayRemind = c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).getInt(getTodayRemindKey(), 0);
            return todayRemind > 0;
        }
        return false;
    }

    /**设置今天是否需要提醒*/
    public static void setRemindToday(Context c, boolean remind) {
        if (c != null) {
            // Stored as 1 or 0 rather than a boolean to match the getInt in hasRemindToday; a
            // boolean under this key would make that getInt throw ClassCastException.
            int remindInt = 0;
            if (remind) {
                remindInt = 1;
            }
            c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).edit().putInt(getTodayRemindKey(), remindInt).commit();
        }
    }

    public static void setWukongMenuOpen(Context c, int open) {
        if (c != null) {
            c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).edit().putInt("wukong_menu_open", open).commit();
        }
    }

    public static int getWukongMenuOpen(Context c) {
        if (c != null) {
            return c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).getInt("wukong_menu_open", 0);
        }
        return 0;
    }

    public static void setWukongPersonalOpen(Context c, int open) {
        if (c != null) {
            c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).edit().putInt("wukong_personal_open", open).commit();
        }
    }

    // The int id is concatenated as decimal text, so id 12 gives key "wukongid_12";
    // isWukongIdShown must be passed the same int.
    public static void setWukongFlag(Context c, int id, boolean open) {
        if (c != null) {
            c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).edit().putBoolean("wukongid_" + id, open).commit();
        }
    }

    public static boolean isWukongIdShown(Context c, int id) {
        if (c != null) {
            return c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).getBoolean("wukongid_" + id, false);
        }
        return false;
    }

    // A null bbsUrl removes the entry, since putString treats null as a remove; getBbsUrl then
    // returns "" again.
    public static void setBbsUrl(Context c, String bbsUrl) {
        if (c != null) {
            c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).edit().putString("float_bbs_url", bbsUrl).commit();
        }
    }

    public static String getBbsUrl(Context c) {
        if (c != null) {
            return c.getSharedPreferences("qlocal_float_sdk_share_preference", 0).getString("float_bbs_url", "");
        }
        return "";
    }
}
