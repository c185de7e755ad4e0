/*
 * Stand-in for the device's system account app (Qiku/360 OS), whose content providers hold the
 * device's Qiku account: "com.qiku.uac.android.systemaccount" (the account row) and
 * "com.zalrelor.android.uac.provider.userinfo" (name/value rows of its profile, values DES-encoded
 * with the uid). Tests register it with Robolectric under one or both authorities; rows are kept in
 * memory.
 */
package com.zalrelor.uac.android.systemaccount;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.zalrelor.uac.android.common.util.DESEncoder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SystemAccountProvider extends ContentProvider {

	private static final String[] ACCOUNT_COLUMNS = { "uid", "user", "pwd", "rtkt", "loginsource", "inputaccount",
			"preferred", "Q", "T", "qid", "country" };

	private final List<ContentValues> accounts = new ArrayList<ContentValues>();
	private final Map<String, Map<String, String>> userInfos = new LinkedHashMap<String, Map<String, String>>();

	private static boolean isUserInfo(Uri uri) {
		return uri.getAuthority().endsWith(".userinfo");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (isUserInfo(uri)) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "name", "value" });
			Map<String, String> info = userInfos.get(selection);
			if (info != null) {
				for (Map.Entry<String, String> e : info.entrySet()) {
					cursor.addRow(new Object[] { e.getKey(), e.getValue() });
				}
			}
			return cursor;
		}
		MatrixCursor cursor = new MatrixCursor(ACCOUNT_COLUMNS);
		for (ContentValues row : accounts) {
			Object[] values = new Object[ACCOUNT_COLUMNS.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = row.get(ACCOUNT_COLUMNS[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	/** An account row replaces the one with its uid and comes first; profile values are stored encoded. */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		String uid = values.getAsString("uid");
		if (isUserInfo(uri)) {
			Map<String, String> info = new LinkedHashMap<String, String>();
			for (String name : values.keySet()) {
				if (!"uid".equals(name)) {
					info.put(name, DESEncoder.encB64(values.getAsString(name), uid));
				}
			}
			userInfos.put(uid, info);
		} else {
			delete(uri, "uid=?", new String[] { uid });
			accounts.add(0, new ContentValues(values));
		}
		return Uri.withAppendedPath(uri, uid);
	}

	/** Removes the account rows of the uid in selectionArgs, or all of them. */
	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		String uid = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : null;
		int n = 0;
		for (int i = accounts.size() - 1; i >= 0; i--) {
			if (uid == null || uid.equals(accounts.get(i).getAsString("uid"))) {
				accounts.remove(i);
				n++;
			}
		}
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
