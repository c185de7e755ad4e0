/*
 * Wraps the application's default SharedPreferences in typed get and put calls. Each put opens its
 * own editor and commits at once, so writes are synchronous and cover one key at a time.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DefaultPrefs {
	
	private SharedPreferences prefs;

	/**
	 * Private, so instances come only from create. The preferences object is fetched once and kept
	 * for the life of the wrapper.
	 */
	private DefaultPrefs(Context ctxt) {
		prefs = PreferenceManager.getDefaultSharedPreferences(ctxt);
	}
	
	private SharedPreferences getPrefs() {
		return prefs;
	}
	
	public static DefaultPrefs create(Context ctxt) {
		return new DefaultPrefs(ctxt);
	}
	
	public void putInt(String key, int value) {
		// Each put commits on its own, so storing several keys costs one synchronous write per
		// key.
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void putLong(String key, long value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public void putString(String key, String value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * The getters return the given default when the key is absent.
	 */
	public int getInt(String key, int def) {
		return getPrefs().getInt(key, def);
	}
	
	public long getLong(String key, long def) {
		return getPrefs().getLong(key, def);
	}
	
	public String getString(String key, String def) {
		return getPrefs().getString(key, def);
	}
	
	public boolean getBoolean(String key, boolean def) {
		return getPrefs().getBoolean(key, def);
	}
	
}
