/*
 * Static front end for key-value storage with two routes. Calls without a file name go through one
 * lazily created DefaultPrefs over the application's default preferences. Calls taking a file name
 * open that private named preferences file on each call and commit at once. Overloads without a
 * default fall back to null, 0, 0L or false, and loadString and saveString are aliases of
 * getString and putString.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {
	
	/**
	 * Created on first use from the first caller's context and kept for the process; contexts
	 * passed later do not change it.
	 */
	private static DefaultPrefs prefsWrapper = null;
	
	public static long getLongFrom(Context ctxt, String key, long def, String filename) {
		SharedPreferences prefs = getSharedPreferences(ctxt, filename);
		return prefs.getLong(key, def);
	}
	
	private static DefaultPrefs getPrefsWrapper(Context ctxt) {
		if (prefsWrapper == null) {
			// Uses the application context, so the cached wrapper keeps no reference to the
			// context passed in.
			prefsWrapper = DefaultPrefs.create(ctxt.getApplicationContext());
		}
		return prefsWrapper;
	}
	
	public static String getString(Context ctxt, String key) {
		return getString(ctxt, key, null);
	}
	
	/**
	 * 从指定文件读取字符串值
	 */
	public static String getStringFrom(Context ctxt, String key, String def, String filename) {
		SharedPreferences prefs = getSharedPreferences(ctxt, filename);
		return prefs.getString(key, def);
	}
	
	public static String loadString(Context ctxt, String key) {
		return getString(ctxt, key);
	}
	
	public static void saveString(Context ctxt, String key, String value) {
		putString(ctxt, key, value);
	}
	
	public static void removeStrings(Context ctxt, String[] keys) {
		// Goes around the wrapper but edits the same default preferences. All keys are removed in
		// one commit, and keys that are absent are no-ops.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctxt.getApplicationContext()).edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}
	
	public static void putInt(Context ctxt, String key, int value) {
		getPrefsWrapper(ctxt).putInt(key, value);
	}
	
	public static void putLong(Context ctxt, String key, long value) {
		getPrefsWrapper(ctxt).putLong(key, value);
	}
	
	public static void putString(Context ctxt, String key, String value) {
		getPrefsWrapper(ctxt).putString(key, value);
	}
	
	public static void putBoolean(Context ctxt, String key, boolean value) {
		getPrefsWrapper(ctxt).putBoolean(key, value);
	}
	
	public static int getInt(Context ctxt, String key) {
		return getInt(ctxt, key, 0);
	}
	
	public static int getInt(Context ctxt, String key, int def) {
		return getPrefsWrapper(ctxt).getInt(key, def);
	}
	
	public static long getLong(Context ctxt, String key, long def) {
		return getPrefsWrapper(ctxt).getLong(key, def);
	}
	
	public static String getString(Context ctxt, String key, String def) {
		return getPrefsWrapper(ctxt).getString(key, def);
	}
	
	/**
	 * Values written to a named file are read back only by the getters that take the same file
	 * name.
	 */
	public static void putLong(Context ctxt, String key, long value, String filename) {
		SharedPreferences prefs = getSharedPreferences(ctxt, filename);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * indicate SharedPreferences file name
	 */
	public static void putString(Context ctxt, String key, String value, String filename) {
		SharedPreferences prefs = getSharedPreferences(ctxt, filename);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static boolean getBoolean(Context ctxt, String key, boolean def) {
		return getPrefsWrapper(ctxt).getBoolean(key, def);
	}
	
	public static void remove(Context ctxt, String key, String filename) {
		SharedPreferences prefs = getSharedPreferences(ctxt, filename);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		editor.commit();
	}
	
	public static boolean getBoolean(Context ctxt, String key) {
		return getBoolean(ctxt, key, false);
	}
	
	public static long getLong(Context ctxt, String key) {
		return getLong(ctxt, key, 0L);
	}
	
	private static SharedPreferences getSharedPreferences(Context ctxt, String filename) {
		// MODE_PRIVATE limits the file to this app's user ID, and the same name returns the same
		// SharedPreferences instance.
		return ctxt.getSharedPreferences(filename, Context.MODE_PRIVATE);
	}
	
}
