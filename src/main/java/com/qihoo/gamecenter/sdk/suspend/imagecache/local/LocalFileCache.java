/*
 * Keeps a size-bounded cache of downloaded files named by the MD5 of their URL, under a
 * subclass-chosen subdirectory on external storage when mounted, else the app cache dir. A
 * download is written to getTmpPathIfSpace(url), which is dir/md5.tmp. commitFileForUrl then
 * copies it to dir/md5, touches it and trims, and getCachedFile(url) later finds it and refreshes
 * its timestamp. Trimming deletes the least recently modified files first, so touching a file on
 * use keeps it longer.
 */
package com.qihoo.gamecenter.sdk.suspend.imagecache.local;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.FileUtil;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.support.utils.StorageUtils;
import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public abstract class LocalFileCache {
	/**
	 * Set by getCacheDir and read by availableSpaceMb to pick which volume's free space to
	 * measure.
	 */
	protected boolean external = false;
	protected String cachePath = null;
	protected int maxSizeMb = 10;
	protected Context context = null;

	public LocalFileCache(Context ctx) {
		context = ctx;
		// Construction trims the cache at once, using the subclass's size limit and subdirectory.
		this.init();
	}

	private void touchFile(String path) {
		if (!TextUtils.isEmpty(path))
			try {
				File file = new File(path);
				file.setLastModified(System.currentTimeMillis());
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	private boolean trimCache(String path) {
		boolean ret = false;
		if (!TextUtils.isEmpty(path)) {
			File dir = new File(path);
			File files[] = dir.listFiles();
			if (files == null || files.length <= 0) {
				ret = true;
			} else {
				int totalSize = 0;
				for (int i = files.length, j = 0; j < i; j++) {
					totalSize = (int) (totalSize + files[j].length());
				}
				// Trims when the files total more than maxSizeMb MiB, or when under 1 MB is free
				// on the volume.
				if (totalSize > maxSizeMb * 1048576 ||
						 1 > availableSpaceMb()) {
					// The loop below deletes removeFactor + 1 of the oldest files: with 10 files
					// removeFactor is (int) 5.0 = 5, so 6 are removed.
					int removeFactor = (int) (0.4 * files.length + 1.0);
					Arrays.sort(files,
							new LastModifiedComparator());
					int j = 0;

					for (int i = 0; j <= removeFactor && i < files.length; i++) {
						if (files[i] != null) {

							DebugLog.log("LocalBaseFileCache",
											"removeCache delete="
													+ files[i].getName());
							files[i].delete();
							files[i] = null;
							j++;
						}
					}
					for (int i = 0; i <files.length; i++) {
						if (files[i] != null && files[i].length()<=0) {
							files[i].delete();
							files[i] = null;
						}
					}
				}
				// Reports true only when free space ends above the size limit, or when the
				// directory had no files.
				if (availableSpaceMb() > maxSizeMb) {
					ret = true;
				}
			}
		}
		return ret;
	}
	
	private class LastModifiedComparator implements Comparator {
		public int compareFiles(File f1, File f2) {
			// Orders by ascending modification time, so the sort puts the oldest files first.
			return f1.lastModified() <= f2.lastModified() ? f1.lastModified() != f2
					.lastModified() ? -1 : 0 : 1;
		}

		public int compare(Object obj1, Object obj2) {
			return compareFiles((File) obj1, (File) obj2);
		}
	}

	public void init() {
		maxSizeMb = getDefaultMaxSize();
		trimCache(getCacheDir());
	}

	private String tmpFileName(String fileName) {
		return fileName(fileName) + ".tmp";
	}

	private String fileName(String url) {
		return Md5Util.md5(url); // 整个url的摘要：文件名相同的两个url不再共用一个文件
	}

	protected abstract int getDefaultMaxSize();

	protected abstract String getSubDir();

	private long availableSpaceMb() {
		double sdFree = 0;
		// Stays 0 until getCacheDir has set cachePath, and also when the StatFs query throws.
		if (!TextUtils.isEmpty(cachePath) && context != null) {
			try {
				File path;
				if (external) {
					path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
				} else {
					path = Environment.getDataDirectory();
				}
				StatFs stat = new StatFs(path.getPath());
				double blockSize = stat.getBlockSize();
				double availableBlocks = stat.getAvailableBlocks();
				sdFree = availableBlocks * blockSize / 1024.0 / 1024.0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (long) sdFree;
	}

	public String getPathForName(String cacheName) {
		if (TextUtils.isEmpty(cacheName)) {
			return null;
		}
		return getCacheDir() + "/" + cacheName;
	}

	public String getCachedPath(String cacheName, boolean touch) {
		String path = null;
		if (!TextUtils.isEmpty(cacheName)) {
			try {
				String p = getCacheDir() + "/" + cacheName;
				File f = new File(p);
				// Only an existing file yields a path; touching marks it as recently used so
				// trimming spares it longer.
				if (f != null && f.exists()) {
					if (touch) {
						touchFile(p);// 标志为已使用文件.
					}
					path = p;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	/** if has space to save file. */
	public boolean hasSpace(final long sizeMb) {
		if (sizeMb <= 0) {
			return true;
		}
		// Called for its side effect of setting cachePath and external, without which
		// availableSpaceMb would report 0.
		getCacheDir();
		// Requires strictly more than sizeMb + 1 whole MB free, so asking for 10 needs at least
		// 12.
		if ((availableSpaceMb() > (1 + sizeMb))) {
			return true;
		} else {
			return false;
		}
	}

	public String getCacheDir() {
		if (context == null) {
			return null;
		}
		if (!TextUtils.isEmpty(cachePath)) {
			return cachePath;
		} else {
			external = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (external) {
				cachePath = Environment.getExternalStorageDirectory().toString()
						+ "/acmeplay/.cache";
			} else {
				cachePath = context.getCacheDir().toString();// 内部存储目录路径
			}
			String sub = getSubDir();
			if (!TextUtils.isEmpty(sub)) {
				cachePath = cachePath + "/" + sub;
			}
			new File(cachePath).mkdirs();
			StorageUtils.initDir(cachePath);
			return cachePath;
		}
	}

	public String getCachedFile(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		return getCachedPath(fileName(fileName), true);
	}

	public String getCacheFileForUrl(String fileUrl) {
		if (TextUtils.isEmpty(fileUrl)) {
			return null;
		}
		return getPathForName(fileName(fileUrl));
	}

	public String getTmpPath(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		// Unlike tmpFileName, the name is used as given; commitFile passes the already hashed
		// name, so both resolve to the same dir/md5.tmp.
		return getCacheDir() + "/" + fileName + ".tmp";
	}

	public String getTmpPathIfSpace(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		// Requires more than 11 MB free; a null result tells the caller not to start the download.
		if (hasSpace(10)) { // for file size unknown, in advance
			return getCacheDir() + "/" + tmpFileName(fileName);
		}
		return null;
	}

	public String commitFile(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		if (1 > availableSpaceMb()) {
			return null;//空间不够.
		}
		// Despite its name, tmpPath holds the final cache path; the temporary source is that path
		// plus .tmp.
		String tmpPath = getCacheDir() + "/" + fileName;
		try {
			File source = new File(getTmpPath(fileName));
			File target = new File(tmpPath);
			if (target.exists()) {
				target.delete();
			}
			FileUtil.copyFile(source, target);
			// The temporary file is removed only after a successful copy; on IOException it stays
			// and null is returned.
			source.delete();
			touchFile(tmpPath);
			// Trimming runs after every commit; the file just touched is the newest, so it is the
			// last to be deleted.
			trimCache(getCacheDir());
			return tmpPath;
		} catch (IOException e) {
			DebugLog.log("LocalBaseFileCache", e);
		}
		return null;
	}

	public String commitFileForUrl(String fileUrl) {
		if (TextUtils.isEmpty(fileUrl)) {
			return null;
		}
		return commitFile(fileName(fileUrl));
	}

}
