/*
 * Reads channel names from a JSON array stored under the channels key of the zalrelor_config
 * preferences and caches them as a set in a static field.
 */
package com.qihoo.gamecenter.sdk.login.plugin.zalrelor;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

/**
 * @desc ZalreLorChannels
 */
public class ZalreLorChannels {

	/**
	 * Once built, this set is returned on every later call, so preference changes made after the
	 * first call are not seen.
	 */
	private static HashSet channelCache = null;

	public static Set getChannels(Context context) {
		if (channelCache != null) {
			return channelCache;
		}
		channelCache = new HashSet();
		String channelsString = PrefsHelper.getStringFrom(context, "channels", "", "zalrelor_config");
		try {
			JSONArray array = new JSONArray(channelsString);
			for (int i = 0; i < array.length(); i++) {
				String channel = array.getString(i);
				// Skips empty names and duplicates. A parse failure is logged and keeps whatever
				// entries were added before it.
				if (!TextUtils.isEmpty(channel) && !channelCache.contains(channel)) {
					channelCache.add(channel);
				}
			}
		} catch (Throwable e) {
			LoginLog.logError("ZalreLorConfigUpdate", "get zalrelor channels error!", e);
		}
		return channelCache;
	}
}
