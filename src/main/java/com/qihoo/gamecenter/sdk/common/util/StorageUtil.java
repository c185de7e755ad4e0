/*
 * Reports whether primary external storage is mounted and how many bytes on it are free.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

public final class StorageUtil {

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static long getAvailableExternalBytes() {
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		if (TextUtils.isEmpty(sdcard)) {
			return 0L;
		}
		StatFs statVFSOfSdcard = new StatFs(sdcard);
		long blockSize = statVFSOfSdcard.getBlockSize();
		long blocks = statVFSOfSdcard.getAvailableBlocks();
		// Free bytes are available blocks times block size; for example, 1000 blocks of 4096 bytes
		// give 4,096,000. Both values are longs before the multiply.
		long freeSize = blocks * blockSize;
		return freeSize;
	}
	
}
