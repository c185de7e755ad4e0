package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 存储目录：外部存储可用时用外部存储，否则用应用自己的目录。
 */
public class StorageUtils {

	public static String getStoragePath(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return context.getFilesDir().getPath();
	}

	public static String getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		return (dir != null ? dir : context.getCacheDir()).getPath();
	}
}
