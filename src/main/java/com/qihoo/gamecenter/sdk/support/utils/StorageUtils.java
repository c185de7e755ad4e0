package com.qihoo.gamecenter.sdk.support.utils;

import java.io.File;

/**
 * 缓存目录的准备。
 */
public class StorageUtils {

	/** 目录不存在时建立；目录可用时为true。 */
	public static boolean initDir(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}
}
