package com.qihoo.gamecenter.sdk.social.plugin.contacts;

import android.content.Context;
import android.database.Cursor;
import android.icu.text.Transliterator;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.social.plugin.stat.DbCloser;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请列表昵称（contacts表的sort2）的拼音搜索键：全拼与首字母。
 * 搜索串为字母时返回拼音匹配的昵称；其他搜索串返回空表，由调用者按LIKE查询。
 */
public class ContactSortStore {

    private static ContactSortStore sInstance;
    private final Context context;
    private final Map<String, String[]> keys = new HashMap<String, String[]>();
    private Transliterator pinyin;

    private ContactSortStore(Context context) {
        this.context = context;
    }

    public static synchronized ContactSortStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ContactSortStore(context);
        }
        return sInstance;
    }

    /** 在ContactsDatabase的锁内调用，用其已打开的库。 */
    public synchronized List<String> getSortList(String key) {
        List<String> ret = new ArrayList<String>();
        String word = key == null ? "" : key.replace("%", "").toLowerCase();
        if (TextUtils.isEmpty(word) || !word.matches("[a-z]+")) {
            return ret;
        }
        Cursor c = null;
        try {
            c = ContactsDatabase.getInstance(context).getReadableDatabase().rawQuery(
                    "select distinct " + ContactsDatabase.TABLE_SORT2 + " from " + ContactsDatabase.TABLE_NAME, null);
            while (c.moveToNext()) {
                String nick = c.getString(0);
                String[] k = keysOf(nick == null ? "" : nick);
                if (k[0].contains(word) || k[1].contains(word)) {
                    ret.add(nick);
                }
            }
        } catch (Throwable e) { // android.icu is API 29+: older systems search by LIKE only
            SocialLog.e("ContactSortStore", "getSortList error", e);
            ret.clear();
        } finally {
            DbCloser.closeCursor(c);
        }
        return ret;
    }

    /** [全拼, 首字母]，如"老王" → ["laowang", "lw"]。 */
    private String[] keysOf(String nick) {
        String[] k = keys.get(nick);
        if (k == null) {
            if (pinyin == null) {
                pinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
            }
            StringBuilder full = new StringBuilder();
            StringBuilder initials = new StringBuilder();
            for (String part : pinyin.transliterate(nick).split("[^a-z]+")) {
                if (part.length() > 0) {
                    full.append(part);
                    initials.append(part.charAt(0));
                }
            }
            k = new String[] { full.toString(), initials.toString() };
            keys.put(nick, k);
        }
        return k;
    }
}
