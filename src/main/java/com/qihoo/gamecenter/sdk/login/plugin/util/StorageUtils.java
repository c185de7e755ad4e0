package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;

import java.io.File;

/**
 * 存储目录：外部缓存目录，不可用时为内部缓存目录。
 */
public class StorageUtils {

	public static String getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		return (dir != null ? dir : context.getCacheDir()).getPath();
	}
}
