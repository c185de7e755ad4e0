/*
 * Reads and writes account credentials and per-user data through Android ContentResolver calls on
 * two fixed content URIs. getRTKT and putRTKT exchange one credential row with the system account
 * URI. getUserInfo and putUserInfo exchange name/value data keyed by uid with the userinfo URI.
 * get lazily builds one shared instance, and that instance's Context serves every resolver lookup.
 * Each method catches any Throwable and only logs it, so callers get null or true instead of an
 * exception.
 */
package com.zalrelor.uac.android.api.provider;

import java.util.Set;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.zalrelor.uac.android.common.provider.BasicProvider;
import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.util.DESEncoder;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;

/**
 * 从系统级别拿取数据
 */
public class QikuSystemProvider extends BasicProvider {

	private static final String TAG = "QikuSystemProvider";

	/**
	 * Shared instance that get creates on its first call and returns on every later call.
	 */
	private static Provider provider = null;

	public static Provider get(Context context){
		if(provider == null){
			// The application context is cached instead of the caller's context, so the shared
			// instance does not hold on to a short-lived component such as an Activity.
			Context ctx = context.getApplicationContext();
			provider = new QikuSystemProvider(ctx);
		}
		return provider;
	}
	
	public static final String COLUMN_UID = "uid";

	public static final String COLUMN_USER = "user";

	public static final String COLUMN_PWD = "pwd";

	public static final String COLUMN_RTKT = "rtkt";

	public static final String COLUMN_NAME = "name";

	public static final String COLUMN_VALUE = "value";

	public static final String COLUMN_LOGINSOURCE = "loginsource";

	public static final String COLUMN_INPUTACCOUNT = "inputaccount";

	public static final String COLUMN_PREFERRED = "preferred";

	public static final String COLUMN_360Q = "Q";

	public static final String COLUMN_360T = "T";

	public static final String COLUMN_360QID = "qid";

	private String COLUMN_COUNTR = "country";

	private Context mContext = null;

	public QikuSystemProvider(Context context) {
		mContext = context;
	}

	@Override
	public RTKTEntity getRTKT() {
		RTKTEntity entity = null;
		ContentResolver db = mContext.getContentResolver();
		Cursor cursor = null;
		try {
			 cursor = db.query(Uri.parse("content://com.qiku.uac.android.systemaccount"), null, null,null,null);

			 if (null != cursor) {
				// Only the first row is read; any extra rows only produce a warning.
				if (cursor.getCount() > 1) {
					LOG.w(TAG, "there're " + cursor.getCount()
							+ " ContentProvider rtkts");
				}
				if (cursor.moveToFirst()) {
					String user = cursor.getString(cursor
							.getColumnIndex(COLUMN_USER));
					// The stored password is decoded with the user name as the second argument of
					// DESEncoder.decB64, matching the encB64 call in putRTKT, so both sides must
					// see the same user value.
					String pwd = DESEncoder.decB64(cursor.getString(cursor
							.getColumnIndex(COLUMN_PWD)), user);

					String uid = cursor.getString(cursor
							.getColumnIndex(COLUMN_UID));
					String rtkt = cursor.getString(cursor
							.getColumnIndex(COLUMN_RTKT));
					String loginsource = cursor.getString(cursor
							.getColumnIndex(COLUMN_LOGINSOURCE));
					String inputaccount = cursor.getString(cursor
							.getColumnIndex(COLUMN_INPUTACCOUNT));
					String Q = cursor.getString(cursor.getColumnIndex(COLUMN_360Q));
					String T = cursor.getString(cursor.getColumnIndex(COLUMN_360T));
					String qid = cursor.getString(cursor.getColumnIndex(COLUMN_360QID));
					// The country argument is a fixed JSON literal rather than a cursor value,
					// even though putRTKT writes a country column.
					entity = new RTKTEntity("{\"CountryAbb\":\"CN\",\"CountryName\":\"中国\",\"CountryCode\":\"86\",\"CountryDetail\":\"China\"}",
							                user, pwd, uid, rtkt, loginsource,inputaccount,Q,T,qid);
					LOG.i(TAG, "get rtkt (" + entity + ")");
				} else {
					LOG.w(TAG, "there's no rtkt from ContentProvider");
				}
			 }
		} catch (Throwable e) {
			LOG.e(TAG, "[db:" + db.hashCode() + "] get  rtkt from ContentProvider failed(Throwable)" + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// Stays null when the resolver returns no cursor, the cursor is empty, or reading fails.
		return entity;
	}

	@Override
	public boolean putRTKT(RTKTEntity entity) {
		ContentResolver db = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		try {
			Uri uri = Uri.parse("content://com.qiku.uac.android.systemaccount");

			values.put(COLUMN_UID, entity.getUID());
			// Every row this method inserts is marked preferred with the value 1.
			values.put(COLUMN_PREFERRED, 1);
			values.put(COLUMN_USER, entity.getUser());
			values.put(COLUMN_PWD,
					DESEncoder.encB64(entity.getPwd(), entity.getUser()));
			values.put(COLUMN_RTKT, entity.getRTKT());
			values.put(COLUMN_LOGINSOURCE, entity.getLoginSource());
			values.put(COLUMN_INPUTACCOUNT, entity.getInputAccount());
			values.put(COLUMN_360Q, entity.getQ());
			values.put(COLUMN_360T, entity.getT());
			values.put(COLUMN_360QID, entity.getqid());
			values.put(COLUMN_COUNTR, entity.getCountry());
			db.insert(uri, values);
		} catch (Throwable e) {
			LOG.e(TAG, "[db:" + db.hashCode() + "][entity：" + entity.toString() +"] put  rtkt to ContentProvider failed(Throwable)" + e);
		}
		// Returns true whether or not the insert succeeded; failures appear only in the log.
		return true;
	}

	@Override
	public boolean putUserInfo(String uid, Bundle userInfo) {
		ContentValues values = new ContentValues();
		ContentResolver db = mContext.getContentResolver();
		try {
			Set<String> keys = userInfo.keySet();
			// Every bundle key becomes a column name, and its value is read through KVUtils.get.
			for (String name : keys) {
				values.put(name, KVUtils.get(userInfo, name));
			}
			// Because uid is put after the loop, it replaces any uid key that came from the
			// bundle.
			values.put(COLUMN_UID, uid);

			Uri uri = Uri.parse("content://com.zalrelor.android.uac.provider.userinfo");
			db.insert(uri, values);
		} catch (Throwable e) {
			LOG.e(TAG, "[uid:" + uid + "][userInfo:" + userInfo
					+ "] putUserInfo user info failed(Throwable)" + e);
		}
		return true;
	}

	@Override
	public Bundle getUserInfo(String uid) {
		ContentResolver db = mContext.getContentResolver();
		Bundle userInfo = null;
		Cursor cursor = null;
		try {
			Uri uri = Uri.parse("content://com.zalrelor.android.uac.provider.userinfo");
			// the uid is passed as the selection argument
			cursor = db.query(uri, null, uid, null, null);
			if (null != cursor) {
				// When the cursor has no rows, userInfo stays null rather than becoming an empty
				// Bundle.
				if (cursor.moveToFirst()) {
					userInfo = new Bundle();
					do {
						String key = cursor.getString(cursor
								.getColumnIndex(COLUMN_NAME));
						// Each row contributes one entry: the name column becomes the key, and the
						// value column is decoded with the uid as the second argument to decB64.
						String value = DESEncoder.decB64(cursor.getString(cursor
								.getColumnIndex(COLUMN_VALUE)), uid);
						userInfo.putString(key, value);
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable e) {
			LOG.e(TAG, "[db:" + db.hashCode() + "] get  userinfo from ContentProvider failed(Throwable)" + e );
		} finally {
			if (null != cursor)
				cursor.close();
		}
		return userInfo;
	}
}
