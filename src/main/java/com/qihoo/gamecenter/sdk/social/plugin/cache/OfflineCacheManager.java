/*
 * Keeps encrypted offline copies of user data as files in the app's offlineusercache folder. Each
 * file is guarded by a timestamp in the sdk_user_cache_time preferences, keyed by file name.
 * saveUserCache zeroes that time, writes the Base64 text of the DbCloser-encrypted content, and
 * then records the file's lastModified. getUserCache reads a file only when isCacheValid finds the
 * stored time still equal to lastModified, and clearUserCache zeroes the time before deleting. So
 * a write that fails midway, or a file changed by other code, reads as a miss.
 */
package com.qihoo.gamecenter.sdk.social.plugin.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Base64Util;
import com.qihoo.gamecenter.sdk.common.util.FileUtil;
import com.qihoo.gamecenter.sdk.social.plugin.stat.DbCloser;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;

import java.io.File;

/**
 * 用户数据的离线缓存管理
 * 
 * @ClassName: OfflineCacheManager
 */
public class OfflineCacheManager {

	/** 缓存内容加解密所用的密钥 */
	private static final String CACHE_KEY = "CACHE_KEY_PLACEHOLDER";

	/**
	 * Opened lazily by whichever of isCacheValid, updateCacheTime or resetCacheTime runs first,
	 * then shared by all three.
	 */
	private static SharedPreferences timePrefs = null;

	/**
	 * 获取用户缓存数据存放文件夹路径
	 */
	private static String getUserCacheFolder(final Context mContext) {
		SocialLog.logMessage("plugin.OfflineCacheManager",
				"getUserCacheFolder Entry!");
		String packageName = mContext.getFilesDir().getAbsolutePath();
		// The returned path has no trailing separator, so each caller joins the file name with
		// "/".
		String folderPath = packageName + File.separator
				+ "offlineusercache";
		File folderFile = new File(folderPath);
		if (!folderFile.exists()) {
			folderFile.mkdirs();
		}
		SocialLog.logMessage("plugin.OfflineCacheManager", "user cache : "
				+ folderPath);
		return folderPath;
	}

	/**
	 * 读取用户缓存数据
	 */
	public static String getUserCache(Context mContext, String fileName) {
		String content = null;
		SocialLog.logMessage("plugin.OfflineCacheManager",
				"getUserCache Entry!");
		if (TextUtils.isEmpty(fileName)) {
			SocialLog.logMessage("plugin.OfflineCacheManager",
					"filename is empty!");
			return content;
		}
		// Files whose recorded time no longer matches are rejected before any read or decryption,
		// and null is returned just as for an empty name.
		if (!isCacheValid(mContext, fileName)) {
			return content;
		}
		String filePath = getUserCacheFolder(mContext);
		SocialLog.logMessage("plugin.OfflineCacheManager", "root : " + filePath);
		SocialLog.logMessage("plugin.OfflineCacheManager", "filename: "
				+ fileName);
		if (!TextUtils.isEmpty(filePath)) {
			try {
				File file = new File(filePath + "/" + fileName);
				String encryptype_content = FileUtil.readFile(file, "UTF-8");
				// Read or decrypt exceptions are logged in the catch below and leave content null.
				content = decryptContent(encryptype_content);
			} catch (Exception e) {
				SocialLog.logDebugError("plugin.OfflineCacheManager",
						"getUserCache exception f: " + fileName, e);
			}
		}
		return content;
	}

	private static String encryptContent(String encryptype_content) {

		// Turns the string into bytes with the platform default charset and encrypts them with the
		// key bytes. The result is then Base64-encoded with flag 0, and decryptContent undoes
		// these steps in reverse order.
		String encodeStr = new String(Base64Util.encode(DbCloser.encrypt(encryptype_content.getBytes(),
				CACHE_KEY.getBytes()), 0));
		return encodeStr;
	}

	/**
	 * 保存用户缓存数据
	 */
	public static void saveUserCache(Context mContext, String fileName,
			String content) {
		SocialLog.logMessage("plugin.OfflineCacheManager",
				"saveUserCache Entry!");
		if (TextUtils.isEmpty(fileName)) {
			SocialLog.logMessage("plugin.OfflineCacheManager",
					"filename is empty!");
			return;
		}
		if (TextUtils.isEmpty(content)) {
			SocialLog.logMessage("plugin.OfflineCacheManager", "content null!");
			return;
		}
		String fileFolderPath = getUserCacheFolder(mContext);
		SocialLog.logMessage("plugin.OfflineCacheManager", "root : "
				+ fileFolderPath);
		SocialLog.logMessage("plugin.OfflineCacheManager", "filename : "
				+ fileName);
		if (!TextUtils.isEmpty(fileFolderPath)) {
			try {
				// 写入过程中，先重置缓存时间标志
				resetCacheTime(mContext, fileName);
				String tempcontent = encryptContent(content);
				File htmlFile = new File(fileFolderPath + "/" + fileName);
				FileUtil.writeFile(htmlFile, tempcontent, "UTF-8");

				// The file's new lastModified is stored only after the write returns. If writeFile
				// throws, the time stays 0 from the reset and isCacheValid rejects the partial
				// file.
				updateCacheTime(mContext, fileName);
			} catch (Exception e) {
				SocialLog.logDebugError("plugin.OfflineCacheManager",
						"saveUserCache exception f: " + fileName, e);
			}
		}
	}

	private static String decryptContent(String content) {
		String encodeStr = new String(
				DbCloser.decrypt(
						Base64Util.decode(content.getBytes(), 0),
						CACHE_KEY.getBytes()));
		return encodeStr;
	}

	/**
	 * 清除用户缓存数据
	 */
	public static void clearUserCache(Context mContext, String fileName) {
		SocialLog.logMessage("plugin.OfflineCacheManager",
				"clearUserCache Entry!");
		if (TextUtils.isEmpty(fileName)) {
			SocialLog.logMessage("plugin.OfflineCacheManager",
					"filename is empty!");
			return;
		}
		String filePath = getUserCacheFolder(mContext);
		SocialLog.logMessage("plugin.OfflineCacheManager", "root : " + filePath);
		SocialLog.logMessage("plugin.OfflineCacheManager", "filename: "
				+ fileName);
		if (!TextUtils.isEmpty(filePath)) {
			// Zeroing the time first makes the entry invalid even if the delete below leaves the
			// file in place.
			resetCacheTime(mContext, fileName);
			File file = new File(filePath + "/" + fileName);
			FileUtil.deleteFile(file);
		}
	}

	/** 判断用户缓存是否有效 */
	private static boolean isCacheValid(Context ctx, String filename) {
		boolean bValid = false;
		String filePath = getUserCacheFolder(ctx);
		if (!TextUtils.isEmpty(filePath)) {
			String file = filePath + "/" + filename;

			File f = new File(file);
			// A missing file or a directory is never valid, whatever time is stored.
			if (f.exists() && f.isFile()) {
				if (null == timePrefs) {
					timePrefs = ctx.getSharedPreferences("sdk_user_cache_time",
							Context.MODE_PRIVATE);
				}

				long curTime = timePrefs.getLong(filename, 0);
				// Only exact equality counts. A stored 5000 matches a file last modified at 5000,
				// while the reset value 0 or a time from an earlier write does not.
				if (f.lastModified() == curTime) {
					bValid = true;
				}
			}
		}
		return bValid;
	}

	/** 更新缓存时间标志 */
	private static void updateCacheTime(Context ctx, String filename) {
		String filePath = getUserCacheFolder(ctx);
		if (!TextUtils.isEmpty(filePath)) {
			String file = filePath + "/" + filename;

			File f = new File(file);
			// When the file is absent nothing is stored, so the entry keeps its reset value of 0.
			if (f.exists() && f.isFile()) {
				if (null == timePrefs) {
					timePrefs = ctx.getSharedPreferences("sdk_user_cache_time",
							Context.MODE_PRIVATE);
				}

				SharedPreferences.Editor editor = timePrefs.edit();
				editor.putLong(filename, f.lastModified());
				editor.commit();
			}
		}
	}

	/** 重置缓存时间标志 */
	private static void resetCacheTime(Context ctx, String filename) {
		if (null == timePrefs) {
			timePrefs = ctx.getSharedPreferences("sdk_user_cache_time",
					Context.MODE_PRIVATE);
		}

		SharedPreferences.Editor editor = timePrefs.edit();
		// Zero marks the entry invalid until updateCacheTime stores a real modification time.
		editor.putLong(filename, 0);
		editor.commit();
	}

}
