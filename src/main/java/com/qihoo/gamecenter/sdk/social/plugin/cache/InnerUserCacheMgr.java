/*
 * Caches each qid's game friend list for the social plugin. A last-update time string is kept in
 * the inner_user_cache_pre preferences. The list itself is stored encrypted under CACHE_KEY in an
 * innerusercache file named gamefriendlist plus the qid. Time and list are set separately, so
 * callers keep them in step.
 */
package com.qihoo.gamecenter.sdk.social.plugin.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.FileUtil;
import com.qihoo.gamecenter.sdk.social.plugin.stat.DbCloser;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;

import java.io.File;

/**
 * 内部用户缓存数据管理
 * 
 * @ClassName: InnerUserCacheMgr
 * 
 */
public class InnerUserCacheMgr {

	/** 缓存内容加解密所用的密钥 */
	private static final String CACHE_KEY = "CACHE_KEY_PLACEHOLDER";

	private static SharedPreferences prefs = null;

	/**
	 * Opens the private preferences once and keeps them in the static field, so later calls reuse
	 * that instance whatever Context they pass.
	 */
	private static SharedPreferences getPrefs(Context context) {
		if (prefs == null) {

			prefs = context.getSharedPreferences("inner_user_cache_pre",
					Context.MODE_PRIVATE);
		}
		return prefs;
	}

	public static String getGameFriendListLastTime(Context ctx, String qid) {
		SocialLog.logMessage("Plugin.InnerUserCacheMgr",
				"getGameFriendListLastTime Entry!");
		// Returns "0" when no time has been stored for this qid, so a first request gets zero
		// instead of null.
		return getPrefs(ctx).getString(
				"game_friend_list_lasttime_" + qid, "0");
	}

	public static void setGameFriendListLastTime(Context ctx, String qid,
			String lastTime) {
		SocialLog.logMessage("Plugin.InnerUserCacheMgr",
				"setGameFriendListLastTime Entry! qid: " + qid + "lasttime: "
						+ lastTime);
		SharedPreferences.Editor edit = getPrefs(ctx).edit();
		edit.putString("game_friend_list_lasttime_" + qid,
				lastTime);
		edit.commit();
	}

	private static String getCacheDir(Context ctx) {
		// Builds the folder under getFilesDir and creates it and any missing parents on first use.
		String sCacheDir = ctx.getFilesDir().getAbsolutePath() + File.separator
				+ "innerusercache" + File.separator;
		File cacheDir = new File(sCacheDir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		return sCacheDir;
	}

	public static String getGameFriendListCacheData(Context ctx, String qid) {
		SocialLog.logMessage("Plugin.InnerUserCacheMgr",
				"getGameFriendListCacheData Entry! qid: " + qid);
		String sCacheDir = getCacheDir(ctx);
		String szResult = null;
		try {
			String sFileName = sCacheDir + File.separator
					+ "gamefriendlist" + qid;
			File file = new File(sFileName);
			if (!file.exists()) {
				SocialLog.logMessage("Plugin.InnerUserCacheMgr",
						"friendlist cache file not exist!");
				szResult = null;
			} else {
				String encryptype_content = FileUtil.readFile(file, "UTF-8");
				szResult = encryptype_content;
				// An empty file is returned as read without decrypting; only non-empty text goes
				// through decryptString.
				if (!TextUtils.isEmpty(encryptype_content)) {
					szResult = DbCloser.decryptString(encryptype_content,
							CACHE_KEY);
				}
			}
		} catch (Exception e) {
			// Any read or decrypt failure becomes null, the same result as a missing file.
			SocialLog.logDebugError("Plugin.InnerUserCacheMgr", "", e);
			SocialLog.logMessage("Plugin.InnerUserCacheMgr",
					"getGameFriendListCacheData Exception return null");
			return null;
		}
		return szResult;
	}

	public static void setGameFriendListCacheData(Context ctx, String qid,
			String friendlist) {
		SocialLog.logMessage("Plugin.InnerUserCacheMgr",
				"setGameFriendListCacheData Entry! qid: " + qid);
		String sCacheDir = getCacheDir(ctx);
		try {
			String sFileName = sCacheDir + File.separator
					+ "gamefriendlist" + qid;
			File htmlFile = new File(sFileName);
			// Encrypts with the same CACHE_KEY the reader uses; a failure is only logged and is
			// not reported to the caller.
			FileUtil.writeFile(htmlFile, DbCloser.encryptString(friendlist,
					CACHE_KEY), "UTF-8");
		} catch (Exception e) {
			SocialLog.logDebugError("Plugin.InnerUserCacheMgr", "", e);
		}
	}

}
