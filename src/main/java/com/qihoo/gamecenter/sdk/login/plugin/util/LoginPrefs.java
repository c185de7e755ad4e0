/*
 * Persists login-related settings in three kinds of Android SharedPreferences stores: the app's
 * default preferences, a fixed file named gamecenter_sdk_plugin_pre, and caller-named files opened
 * on each call. Username, current-user and password values in the default store are kept under
 * keys ending in _en. They pass through HttpParams2.encrypt on save and HttpParams2.decrypt on
 * read, with one fixed key string. Their readers also move a value found under an older plain key
 * into the _en key before returning it. The first two stores are opened once and cached in static
 * fields, so the Context given on the first call decides which stores every later call uses; every
 * write commits synchronously.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class LoginPrefs {
	
	/**
	 * Cached default-preferences store; null until getDefaultPrefs first runs, and never reset
	 * afterwards.
	 */
	private static SharedPreferences defaultPrefs = null;
	
	/**
	 * Reads from a caller-named private file that is reopened on each call; returns defVal when
	 * the key is absent.
	 */
	public static long getLongInFile(Context context, String key, long defVal, String fileName) {
		SharedPreferences prefs = openPrefs(context, fileName);
		return prefs.getLong(key, defVal);
	}
	
	public static String getMemoryPassword(Context context) {
		SharedPreferences sp = getDefaultPrefs(context);
		// The plain key is checked first. A non-empty value there is re-saved in encoded form,
		// which also drops the plain key, and is returned as read, so the next call takes the _en
		// branch.
		String res = sp.getString("memory_password_key", null);
		if (!TextUtils.isEmpty(res)) {
			saveMemoryPassword(context, res);
		} else {
			res = sp.getString("memory_password_en", null);
			if (!TextUtils.isEmpty(res)) {
				// Only non-empty values are decrypted; a missing or empty entry is returned
				// unchanged as null or empty.
				res = HttpParams2.decrypt(res, "H#XcQSdK");
			}
		}
		return res;
	}
	
	public static void saveMemoryPassword(Context context, String memoryPassword) {
		SharedPreferences sp = getDefaultPrefs(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("memory_password_en", HttpParams2.encrypt(memoryPassword, "H#XcQSdK"));
		// Removing the plain key in the same commit leaves only the _en copy, which completes the
		// move started in getMemoryPassword.
		edit.remove("memory_password_key");
		edit.commit();
	}
	
	public static void saveDefaultInt(Context context, String key, int val) {
		SharedPreferences sp = getDefaultPrefs(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(key, val);
		edit.commit();
	}
	
	public static void saveLong(Context context, String key, long val) {
		SharedPreferences sp = getSdkPrefs(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong(key, val);
		edit.commit();
	}
	
	public static void saveDefaultString(Context context, String key, String val) {
		SharedPreferences sp = getDefaultPrefs(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, val);
		edit.commit();
	}
	
	public static boolean getBooleanOrDefault(Context context, String key, boolean res) {
		SharedPreferences sp = getSdkPrefs(context);
		return sp.getBoolean(key, res);
	}
	
	public static boolean getBoolean(Context context, String key, boolean res) {
		return getBooleanOrDefault(context, key, res);
	}
	
	public static boolean getBoolean4(Context context, String key, boolean res) {
		return getBooleanOrDefault(context, key, res);
	}
	
	/**
	 * Delegates to the two-argument getBoolean, so a missing key reads as false.
	 */
	public static boolean getFlag(Context context, String key) {
		return getBoolean(context, key);
	}
	
	public static void setLastLogin360Account(Context context, boolean flag) {
		saveLastLogin360Account(context, flag);
	}
	
	/**
	 * The context is unused; the id comes from AccountManager.
	 */
	public static String getUserId(Context context) {
		return AccountManager.getUserId();
	}
	
	/**
	 * Reads the flag written by saveLastLogin360Account from the SDK store; def applies only when
	 * it was never saved.
	 */
	public static boolean isLastLogin360Account(Context context, boolean def) {
		return getBooleanOrDefault(context, "last_login_360_account", def);
	}
	
	public static int getInt(Context context, String key, int res) {
		SharedPreferences sp = getSdkPrefs(context);
		return sp.getInt(key, res);
	}
	
	public static String getCurrentUser(Context context) {
		SharedPreferences sp = getDefaultPrefs(context);
		String result = sp.getString("qihoo_login_service_curruser", null);
		if (!TextUtils.isEmpty(result)) {
			// The old plain value is re-saved under the _en key, then the plain key is removed in
			// a separate commit; the plain text read here is what gets returned.
			saveCurrentUser(context, result);
			SharedPreferences.Editor edit = getDefaultPrefs(context).edit();
			edit.remove("qihoo_login_service_curruser");
			edit.commit();
		} else {
			result = getDefaultPrefs(context).getString("qihoo_login_service_curruser_en", null);
			if (!TextUtils.isEmpty(result)) {
				result = HttpParams2.decrypt(result, "H#XcQSdK");
			}
		}
		return result;
	}
	
	/**
	 * Unlike saveMemoryPassword, this leaves the old plain key in place; getMemoryUsername removes
	 * it itself after calling this.
	 */
	public static void saveMemoryUsername(Context context, String username) {
		SharedPreferences sp = getDefaultPrefs(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("memory_username_en", HttpParams2.encrypt(username, "H#XcQSdK"));
		edit.commit();
	}
	
	public static void saveLongInFile(Context context, String key, long val, String fileName) {
		SharedPreferences prefs = openPrefs(context, fileName);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(key, val);
		edit.commit();
	}
	
	public static void saveString(Context context, String key, String val) {
		SharedPreferences sp = getSdkPrefs(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, val);
		edit.commit();
	}
	
	public static void saveBoolean(Context context, String key, boolean val) {
		SharedPreferences sp = getSdkPrefs(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(key, val);
		edit.commit();
	}
	
	public static void saveLastLogin360Account(Context context, boolean flag) {
		saveBoolean(context, "last_login_360_account", flag);
	}
	
	public static void clearCurrentUser(Context context) {
		SharedPreferences.Editor edit = getDefaultPrefs(context).edit();
		// Both the encoded key and the old plain key are dropped, so getCurrentUser finds neither
		// and returns null.
		edit.remove("qihoo_login_service_curruser_en");
		edit.remove("qihoo_login_service_curruser");
		edit.commit();
	}
	
	public static void saveCurrentUser(Context context, String username) {
		SharedPreferences sp = getDefaultPrefs(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("qihoo_login_service_curruser_en", HttpParams2.encrypt(username, "H#XcQSdK"));
		edit.commit();
	}
	
	public static void saveInt(Context context, String key, int val) {
		SharedPreferences sp = getSdkPrefs(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(key, val);
		edit.commit();
	}
	
	public static String getMemoryUsername(Context context) {
		SharedPreferences sp = getDefaultPrefs(context);
		String result = sp.getString("memory_username_key", null);
		if (!TextUtils.isEmpty(result)) {
			saveMemoryUsername(context, result);
			SharedPreferences.Editor edit = getDefaultPrefs(context).edit();
			edit.remove("memory_username_key");
			edit.commit();
		} else {
			result = getDefaultPrefs(context).getString("memory_username_en", null);
			if (!TextUtils.isEmpty(result)) {
				result = HttpParams2.decrypt(result, "H#XcQSdK");
			}
		}
		return result;
	}
	
	public static String getStringDefault(Context context, String key) {
		SharedPreferences sp = getDefaultPrefs(context);
		// A missing key yields an empty string, unlike getString on the SDK store, which yields
		// null.
		return sp.getString(key, "");
	}
	
	public static int getDefaultInt(Context context, String key) {
		SharedPreferences sp = getDefaultPrefs(context);
		return sp.getInt(key, 0);
	}
	
	public static boolean isUserExperienceEnabled(Context context) {
		SharedPreferences sp = getDefaultPrefs(context);
		// Defaults to true when the key was never written.
		return sp.getBoolean("user_experience_key", true);
	}
	
	/**
	 * Opened lazily; the context matters only on the first call.
	 */
	private static SharedPreferences getDefaultPrefs(Context context) {
		if (defaultPrefs == null) {
			defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return defaultPrefs;
	}
	
	public static boolean getBoolean(Context context, String key) {
		SharedPreferences sp = getSdkPrefs(context);
		return sp.getBoolean(key, false);
	}
	
	public static long getLong(Context context, String key) {
		SharedPreferences sp = getSdkPrefs(context);
		return sp.getLong(key, 0);
	}
	
	/**
	 * Same lazy caching as defaultPrefs, for the fixed SDK file.
	 */
	private static SharedPreferences sdkPrefs = null;
	
	private static SharedPreferences getSdkPrefs(Context context) {
		if (sdkPrefs == null) {
			// Mode 0 is Context.MODE_PRIVATE, the mode openPrefs also uses.
			sdkPrefs = context.getSharedPreferences("gamecenter_sdk_plugin_pre", 0);
		}
		return sdkPrefs;
	}
	
	public static String getString(Context context, String key) {
		SharedPreferences sp = getSdkPrefs(context);
		return sp.getString(key, null);
	}
	
	public static void clearPrefs(Context context, String fileName) {
		SharedPreferences prefs = openPrefs(context, fileName);
		SharedPreferences.Editor edit = prefs.edit();
		// Empties the whole named file, not only keys this class wrote.
		edit.clear();
		edit.commit();
	}
	
	/**
	 * Not cached, unlike the two fixed stores, so fileName can differ per call.
	 */
	private static SharedPreferences openPrefs(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}
	
}
