/*
 * Stores social contacts in a local SQLite database of two tables and serves paged queries,
 * invite-flag updates and phone/nick lookups over them. The contacts table holds one JSON blob per
 * contact in its data column, filed under sort1 (the appKey given to addContacts) and sort2 (the
 * nick), with qid, phone and weiboid columns copied out for keyed updates and deletes. The
 * contactsmap table pairs nick, md5 and phone, and is read by getPhoneByMd5 and getNickByPhone.
 * Every method holds the static LOCK while it works and closes its cursor and database handle in
 * finally. The one exception is cachedDb, which openReadDatabase fills and getPhoneByMd5 reuses.
 */
package com.qihoo.gamecenter.sdk.social.plugin.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.stat.DbCloser;
import com.qihoo.gamecenter.sdk.social.plugin.stat.PrefUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsDatabase extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance and never replaced, so every caller shares one helper and one
     * LOCK.
     */
    private static ContactsDatabase sInstance = null;
    /**
     * Kept from the first getInstance call; it is passed to ContactSortStore during queries and to
     * PrefUtil during upgrades.
     */
    private Context context;
    /**
     * Set only by openReadDatabase and closed only by closeDatabase; getPhoneByMd5 uses it instead
     * of opening a new handle while it is open.
     */
    SQLiteDatabase cachedDb = null;

    /**
     * Static, so all reads and writes across the process run one at a time against the database.
     */
    private static final Object LOCK = new Object();

    private ContactsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * The context argument only matters on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static synchronized ContactsDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ContactsDatabase(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        SocialLog.d(TAG, "onCreate Entry!");
        // Both tables are dropped before they are created, so onCreate still works when old tables
        // remain from an earlier layout.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MAP);
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + TABLE_SORT + " TEXT ,"
                + TABLE_SORT2 + " TEXT," + TABLE_DATA + " TEXT," + TABLE_QID + " TEXT," + TABLE_PHONE + " TEXT, " + TABLE_WEIBOID + " TEXT" + ");");
        db.execSQL("CREATE TABLE " + TABLE_NAME_MAP + "(" + TABLE_NICK + " TEXT," + TABLE_MD5 + " TEXT," + TABLE_PHONE + " TEXT" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SocialLog.d(TAG, "onUpgrade Entry!");
        // The upgrade does not migrate anything: both tables are dropped and rebuilt, so every
        // stored contact and map row is lost whatever oldVersion was.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MAP);
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + TABLE_SORT + " TEXT ,"
                + TABLE_SORT2 + " TEXT," + TABLE_DATA + " TEXT," + TABLE_QID + " TEXT," + TABLE_PHONE + " TEXT, " + TABLE_WEIBOID + " TEXT" + ");");
        db.execSQL("CREATE TABLE " + TABLE_NAME_MAP + "(" + TABLE_NICK + " TEXT," + TABLE_MD5 + " TEXT," + TABLE_PHONE + " TEXT" + ");");
        SocialLog.d(TAG, "context = " + context);
        // The stored int under this key is reset to 0 together with the emptied tables, so the two
        // stay consistent after an upgrade.
        PrefUtil.putInt(context, "plugin_contact_quert_position", 0);
    }

    private static final String DATABASE_NAME = "com.qihoo.gamecenter.sdk";
    /**
     * Raising this number makes onUpgrade run on existing installs, and that wipes both tables.
     */
    private static final int DATABASE_VERSION = 5;
    public static final String TABLE_NAME = "contacts";
    public static final String TABLE_NAME_MAP = "contactsmap";

    public static final String TABLE_SORT = "sort1";
    public static final String TABLE_SORT2 = "sort2";
    public static final String TABLE_DATA = "data";
    public static final String TABLE_QID = "qid";
    public static final String TABLE_WEIBOID = "weiboid";
    public static final String TABLE_PHONE = "phone";
    public static final String TABLE_NICK = "nick";
    public static final String TABLE_MD5 = "md5";

    private static final String TAG = "DatabaseHelper";

    /**
     * Returns the parsed data JSON of rows whose sort1 equals selection, optionally narrowed by
     * qSort2, in a row range taken from the two page strings. Errors are logged, and whatever was
     * collected before the error is returned, which may be an empty array.
     */
    public JSONArray queryContacts(String nPageSize, String nPageIndex,
                           String selection, String qSort2) {
        Cursor c = null;
        long t1 = System.currentTimeMillis();
        SQLiteDatabase db = null;
        JSONArray contacts = new JSONArray();
        synchronized (LOCK) {
            try {
                String limit = null;
                String[] selectionArgs = null;
                if (!TextUtils.isEmpty(nPageSize)
                        && !TextUtils.isEmpty(nPageIndex)) {
                    // The limit string is "<nPageSize as int>,<nPageIndex>". SQLite reads "x,y" as
                    // offset x, then at most y rows, so "20" and "10" give "20,10": skip 20 rows
                    // and return up to 10. A non-numeric nPageSize throws here and the method
                    // returns an empty array.
                    int pageIndex = Integer.parseInt(nPageSize);
                    limit = pageIndex + "," + nPageIndex;
                }

                db = getReadableDatabase();
                // "%%" is treated like an empty filter: only the sort1 match is applied.
                if (!TextUtils.isEmpty(qSort2) && !qSort2.equals("%%")) {
                    // ContactSortStore may expand qSort2 into an exact list of sort2 values. If it
                    // gives none, qSort2 is used directly as a LIKE pattern.
                    List<String> sort2List = ContactSortStore.getInstance(context).getSortList(qSort2);
                    if (sort2List == null || sort2List.size() == 0) {
                        // A pattern containing "/%" is taken to use '/' as its escape character,
                        // so "/%" matches a literal percent sign instead of acting as a wildcard.
                        if (qSort2.contains("/%")) {
                            c = db.query(TABLE_NAME, new String[]{TABLE_DATA},
                                    TABLE_SORT + "=? and " + TABLE_SORT2 + " like ? escape '/'", new String[]{selection, qSort2},
                                    null, null, null, limit);
                        } else {
                            c = db.query(TABLE_NAME, new String[]{TABLE_DATA},
                                    TABLE_SORT + "=? and " + TABLE_SORT2 + " like ?",
                                    new String[]{selection, qSort2}, null,
                                    null, null, limit);
                        }
                    } else {
                        // Builds one placeholder for each list entry. For ["a","b"] the clause is
                        // "(sort2=? or sort2=?) and sort1=?", and the arguments below become
                        // ["a","b",selection].
                        StringBuilder sb = new StringBuilder();
                        sb.append("(");
                        sb.append(TABLE_SORT2 + "=?");
                        for (int i = 0; i < sort2List.size() - 1; i++) {
                            sb.append(" or ");
                            sb.append(TABLE_SORT2 + "=?");
                        }
                        sb.append(") and ");
                        sb.append(TABLE_SORT + "=?");

                        // selection must go last so that it binds to the trailing sort1=?
                        // placeholder. The list object returned by ContactSortStore is appended to
                        // directly.
                        sort2List.add(selection);
                        selectionArgs = sort2List.toArray(new String[sort2List.size()]);
                        String sortSelection = sb.toString();

                        SocialLog.d(TAG, "sort2: " + sort2List.toString());
                        SocialLog.d(TAG, "selection: " + sortSelection);

                        c = db.query(TABLE_NAME, new String[]{TABLE_DATA}, sortSelection,
                                selectionArgs, null, null, null, limit);
                    }
                } else {
                    selectionArgs = new String[]{selection};
                    c = db.query(TABLE_NAME, new String[]{TABLE_DATA},
                            TABLE_SORT + "=?", selectionArgs, null,
                            null, null, limit);
                }

                String columnData = null;
                if (c != null) {
                    SocialLog.d(TAG, "getContactsDataFromDB  getCount = " + c.getCount());
                    while (c.moveToNext()) {
                        int columnIndex = c.getColumnIndex(TABLE_DATA);
                        columnData = c.getString(columnIndex);
                        SocialLog.d(TAG, "getContactsDataFromDB  columnData = " + columnData);
                        // A data value that is not valid JSON throws out of the loop, so the rows
                        // before it are returned and the rows after it are dropped.
                        contacts.put(new JSONObject(columnData));
                    }
                }
            } catch (Exception e1) {
                SocialLog.e(TAG, "getContactsDataFromDB  error", e1);
            } finally {
                // The cursor is closed before the database so that no open cursor is left on a
                // closed handle.
                DbCloser.closeCursor(c);
                DbCloser.closeDb(db);
            }
        }
        long t2 = System.currentTimeMillis();
        SocialLog.d(TAG, "query cost = " + (t2 - t1));
        return contacts;
    }

    public void updateContactData(String qid, String phone, String weiboid, String isInvited,
                          String invitedTime, String appKey) {
        String query = null;
        String value = null;
        String columnData = null;
        SocialLog.d(TAG, "updateContactData Entry");
        SocialLog.d(TAG, "qid=" + qid);
        SocialLog.d(TAG, "phone=" + phone);
        SocialLog.d(TAG, "weiboid=" + weiboid);
        SocialLog.d(TAG, "isInvited=" + isInvited);
        SocialLog.d(TAG, "lastInviteTime=" + invitedTime);
        SocialLog.d(TAG, "appkey=" + appKey);

        // The phone is hashed before the key is chosen, so the phone branch matches stored phone
        // values against this md5 string.
        phone = Md5Util.md5(phone);
        SocialLog.d(TAG, "phone md5=" + phone);

        // Only one key is used, in priority order: qid first, then the hashed phone, then weiboid.
        // If all three are empty, the method returns without touching the database.
        if (!TextUtils.isEmpty(qid)) {
            query = "qid=?";
            value = qid;
        } else if (!TextUtils.isEmpty(phone)) {
            query = "phone=?";
            value = phone;
        } else if (!TextUtils.isEmpty(weiboid)) {
            query = "weiboid=?";
            value = weiboid;
        }

        SocialLog.d(TAG, "query: " + query + " value: " + value);
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(value))
            return;
        synchronized (LOCK) {
            Cursor cursor = null;
            SQLiteDatabase sqLiteDatabase = null;
            try {
                sqLiteDatabase = getWritableDatabase();
                cursor = sqLiteDatabase.query(TABLE_NAME,
                        new String[]{TABLE_DATA}, query, new String[]{value},
                        null, null, null, null);
                if (cursor == null)
                    return;

                // Only the first matching row is read and rewritten. Its data gains is_invited
                // (int) and last_invited_time (long) from the two string arguments.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(TABLE_DATA);
                    columnData = cursor.getString(columnIndex);
                    SocialLog.d(TAG, "updateContactData  columnData = " + columnData);
                    // If the JSON or either number fails to parse, columnData still holds the
                    // row's original text, because the reassignment happens only after both puts
                    // succeed. That unchanged data is then written back.
                    try {
                        JSONObject jo = new JSONObject(columnData);
                        jo.put("is_invited", Integer.parseInt(isInvited));
                        jo.put("last_invited_time", Long.parseLong(invitedTime));
                        columnData = jo.toString();
                    } catch (Exception e) {
                        SocialLog.e(TAG, "updateContactData Exception!", e);
                    }
                    ContentValues values = new ContentValues();
                    values.put(TABLE_DATA, columnData);
                    SocialLog.d(TAG, "update data: " + columnData);
                    // The update filters only on the chosen key and not on sort1, so every row
                    // sharing that qid, phone or weiboid, across all appKeys, receives the first
                    // row's data. appKey is only logged.
                    sqLiteDatabase.update(TABLE_NAME, values, query, new String[]{value});
                }
            } catch (Exception e) {
                SocialLog.e(TAG, "updateContactData Exception2!", e);
            } finally {
                DbCloser.closeCursor(cursor);
                DbCloser.closeDb(sqLiteDatabase);
            }
        }
    }


    /**
     * Empties the contacts table for every appKey. contactsmap is left untouched.
     */
    public void clearContacts() {
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                db.execSQL("delete from " + TABLE_NAME);
            } catch (Exception e) {
                // failures are ignored
            } finally {
                DbCloser.closeDb(db);
            }

        }
    }

    /**
     * Inserts every contact under sort1=appKey in one transaction, so any exception rolls back the
     * whole batch. Each caller's JSONObject is modified in place: its otherfriend entry is renamed
     * to sortkey before the JSON is stored.
     */
    public void addContacts(List<JSONObject> contacts, String appKey) {
        SocialLog.d(TAG, "addContacts size : " + contacts.size());

        synchronized (LOCK) {
            // Opened outside the try, so a failure to open propagates to the caller and is not
            // logged here.
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();

                for (int i = 0; i < contacts.size(); i++) {
                    JSONObject contactObj = contacts.get(i);
                    ContentValues values = new ContentValues();
                    String sort = contactObj.optString("otherfriend", "");
                    String nick = contactObj.optString(TABLE_NICK, "");
                    String qid = contactObj.optString(TABLE_QID, "");
                    String phone = contactObj.optString(TABLE_PHONE, "");
                    String weiboid = contactObj.optString("uid", "");
                    // the stored data keeps the "otherfriend" value under "sortkey"
                    contactObj.remove("otherfriend");
                    contactObj.put("sortkey", sort);
                    String data = contactObj.toString();
                    // Missing fields are stored as "" because of the optString defaults. Rows with
                    // an empty qid, phone or weiboid can therefore still be matched by an empty
                    // key in clearFriendsByQids.
                    values.put(TABLE_SORT, appKey);
                    values.put(TABLE_SORT2, nick);
                    values.put(TABLE_QID, qid);
                    values.put(TABLE_PHONE, phone);
                    values.put(TABLE_DATA, data);
                    values.put(TABLE_WEIBOID, weiboid);
                    SocialLog.d(TAG, "addContacts  qid = " + qid + ", weiboid = " + weiboid + ", phone = " + phone + ", data = " + data + ", appKey = " + appKey);
                    db.insert(TABLE_NAME, null, values);
                }
                // Reached only if every insert and JSON edit succeeded. Without this call,
                // endTransaction in finally discards all the inserts.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                SocialLog.e(TAG, "addContacts  error : ", e);
            } finally {
                if (db != null) {
                    db.endTransaction();
                    DbCloser.closeDb(db);
                }
            }
        }
    }

    /**
     * Deletes rows of this appKey whose qid, phone or weiboid appears in the matching list, all in
     * one transaction. An exception undoes every delete, including those from earlier lists. None
     * of the lists may be null.
     */
    public void clearFriendsByQids(List<String> qids, List<String> phones, List<String> weiboids, String appKey) {
        SocialLog.d(TAG, "clearFriendsByQids size : " + qids.size());
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();

                for (int i = 0; i < qids.size(); i++) {
                    String qid = qids.get(i);
                    SocialLog.d(TAG, "clearFriendsByQids qid : " + qid);
                    db.delete(TABLE_NAME, TABLE_QID + "=? and " + TABLE_SORT + "=?", new String[]{qid, appKey});
                }

                for (int i = 0; i < phones.size(); i++) {
                    String phone = phones.get(i);
                    SocialLog.d(TAG, "clearFriendsByQids phone : " + phone);
                    db.delete(TABLE_NAME, TABLE_PHONE + "=? and " + TABLE_SORT + "=?", new String[]{phone, appKey});
                }


                for (String id : weiboids) {
                    SocialLog.d(TAG, "cleartFriendsbyQids weiboid: " + id);
                    db.delete(TABLE_NAME, TABLE_WEIBOID + "=? and " + TABLE_SORT + "=?", new String[]{id, appKey});
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                SocialLog.e(TAG, "clearFriendsByQids qid error : ", e);
            } finally {
                if (db != null) {
                    db.endTransaction();
                    DbCloser.closeDb(db);
                }
            }
        }
    }


    /**
     * Appends one contactsmap row per object, with "" for missing fields. Existing rows are not
     * checked, so repeated calls create duplicate md5 rows. A failure rolls back the batch without
     * logging.
     */
    public void addContactMd5List(List<JSONObject> contactlist) {
        SocialLog.d(TAG, "begin addContactWithMD5  size : " + contactlist.size());
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();

                for (int i = 0; i < contactlist.size(); i++) {
                    JSONObject contact = contactlist.get(i);
                    ContentValues values = new ContentValues();
                    values.put(TABLE_NICK, contact.optString(TABLE_NICK, ""));
                    values.put(TABLE_MD5, contact.optString(TABLE_MD5, ""));
                    values.put(TABLE_PHONE, contact.optString(TABLE_PHONE, ""));
                    db.insert(TABLE_NAME_MAP, null, values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // failures are ignored
            } finally {
                DbCloser.closeCursor(null);
                if (db != null) {
                    db.endTransaction();
                    DbCloser.closeDb(db);
                }
            }
        }
        SocialLog.d(TAG, "end addContactWithMD5  size : " + contactlist.size());
    }

    /**
     * Does the same as addContactMd5List, but takes the map's values; the keys are never read.
     */
    public void addContactMd5Map(Map<String, JSONObject> contactlist) {
        SocialLog.d(TAG, "begin addContactWithMD5  size : " + contactlist.size());
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();

                for (JSONObject contact : contactlist.values()) {
                    ContentValues values = new ContentValues();
                    values.put(TABLE_NICK, contact.optString(TABLE_NICK, ""));
                    values.put(TABLE_MD5, contact.optString(TABLE_MD5, ""));
                    values.put(TABLE_PHONE, contact.optString(TABLE_PHONE, ""));
                    db.insert(TABLE_NAME_MAP, null, values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // failures are ignored
            } finally {
                DbCloser.closeCursor(null);
                if (db != null) {
                    db.endTransaction();
                    DbCloser.closeDb(db);
                }
            }
        }
        SocialLog.d(TAG, "end addContactWithMD5  size : " + contactlist.size());
    }

    /**
     * Returns true if at least one contacts row has sort1 equal to sort. A query exception is
     * swallowed and the result is false.
     */
    public boolean hasContacts(String sort) {
        SocialLog.d(TAG, "checkContactsInDB begin");
        synchronized (LOCK) {
            SQLiteDatabase db = getReadableDatabase();
            // The query runs outside the try, so an exception here reaches the caller and the
            // finally block does not close db.
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + TABLE_SORT + "=?", new String[]{sort});
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getCount() != 0) {
                        SocialLog.d(TAG, "checkContactsInDB true");
                        return true;
                    }
                }
            } catch (Exception e) {
                // treated as no contacts
            } finally {
                DbCloser.closeCursor(cursor);
                DbCloser.closeDb(db);
            }
        }

        SocialLog.d(TAG, "checkContactsInDB false");
        return false;
    }

    /**
     * Returns the phone of the first contactsmap row with this md5, or "" if there is none. It
     * returns null if an exception occurs before phone is assigned.
     */
    public String getPhoneByMd5(String md5) {
        Cursor c = null;
        SQLiteDatabase db = null;
        String phone = null;
        synchronized (LOCK) {
            try {
                // Reuses the handle opened by openReadDatabase so that many lookups in a row can
                // avoid reopening the database. Otherwise a fresh readable handle is used.
                if (cachedDb != null && cachedDb.isOpen()) {
                    db = cachedDb;
                } else {
                    db = getReadableDatabase();
                }
                c = db.rawQuery("select * from " + TABLE_NAME_MAP + " where " + TABLE_MD5 + "=?", new String[]{md5});
                // Duplicate md5 rows are possible, and only the first one the cursor returns is
                // used.
                if (c != null && c.getCount() != 0 && c.moveToFirst()) {
                    int phoneindex = c.getColumnIndex(TABLE_PHONE);
                    phone = c.getString(phoneindex);
                } else {
                    phone = "";
                }
            } catch (Exception e) {
                // failures return the value read so far
            } finally {
                DbCloser.closeCursor(c);
                DbCloser.closeDb(db);
            }
        }

        return phone;
    }

    /**
     * Empties contactsmap only; contacts rows are kept.
     */
    public void clearContactMap() {
        synchronized (LOCK) {

            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                db.execSQL("delete from " + TABLE_NAME_MAP);
            } catch (Exception e) {
                // failures are ignored
            } finally {
                DbCloser.closeDb(db);
            }
        }
    }

    /**
     * Looks up contactsmap by its phone column and returns the first row's nick, or "" if there is
     * none. It returns null if the query throws.
     */
    public String getNickByPhone(String phone) {
        Cursor c = null;
        SQLiteDatabase db = null;
        String nick = null;
        synchronized (LOCK) {
            try {
                db = getReadableDatabase();
                c = db.query(TABLE_NAME_MAP, new String[]{TABLE_NICK, TABLE_MD5, TABLE_PHONE},
                        TABLE_PHONE + "=?", new String[]{phone}, null,
                        null, null, null);
                if (c != null && c.getCount() != 0 && c.moveToFirst()) {
                    int nickindex = c.getColumnIndex(TABLE_NICK);
                    nick = c.getString(nickindex);
                } else {
                    nick = "";
                }
            } catch (Exception e) {
                // failures return the value read so far
            } finally {
                DbCloser.closeCursor(c);
                DbCloser.closeDb(db);
            }
        }

        return nick;
    }

    /**
     * Opens cachedDb only if it is missing or closed, so repeated calls keep one handle. An open
     * failure is logged and leaves cachedDb as it was.
     */
    public void openReadDatabase() {
        synchronized (LOCK) {
            try {
                if (cachedDb == null || !cachedDb.isOpen()) {
                    cachedDb = getReadableDatabase();
                }
            } catch (Exception e) {
                SocialLog.e(TAG, "", e);
            }
        }
    }

    /**
     * Closes cachedDb if it is open but keeps the reference. A later openReadDatabase sees it is
     * closed and opens a new handle.
     */
    public void closeDatabase() {
        synchronized (LOCK) {
            try {
                if (cachedDb != null && cachedDb.isOpen()) {
                    cachedDb.close();
                }
            } catch (Exception e) {
                SocialLog.e(TAG, "", e);
            }
        }
    }
}
