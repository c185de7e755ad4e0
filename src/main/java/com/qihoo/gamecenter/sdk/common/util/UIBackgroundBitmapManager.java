/*
 * Reference-counted bitmap cache keyed by file path or asset name, held in one static map.
 * getBitmap and getAssetsBitmap return the cached bitmap and add a reference, or decode and store
 * it with one reference. Each such call needs a matching recycleBitmap with the same key, which
 * recycles the bitmap and drops the entry once the count reaches zero. currentPath is a separate
 * value with a getter and setter, and the cache never reads it.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Bitmap cache and bitmap create manager
 */
public class UIBackgroundBitmapManager {

	private static class BitmapEntry {
		public Bitmap bitmap = null;
		/**
		 * Counts the get calls on this entry that no recycleBitmap has yet matched.
		 */
		public int ref = 0;
	}

	/**
	 * File paths and asset names share this map, so an asset name equal to a path shares its
	 * entry.
	 */
	private static HashMap bitmapCache = new HashMap();
	private static String currentPath = null;

	private static Bitmap decodeFromStream(InputStream is) {
		Logger.debug("UIBackgroundBitmapManager", "decodeFromStream entry!");
		Bitmap res = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Anything thrown while decoding, OutOfMemoryError included, is caught and logged, and
			// the result stays null.
			res = BitmapFactory.decodeStream(is, null, opt);
		} catch (Throwable ex) {
			Logger.error("UIBackgroundBitmapManager", "decode from Stream error!",
					ex);
			ex.printStackTrace();
		}
		if (res == null) {
			Logger.debug("UIBackgroundBitmapManager", "decode from stream failed");
		}
		return res;
	}

	public static Bitmap getBitmap(String file) {
		Logger.debug("UIBackgroundBitmapManager", "getBitmap Entry! file = ", file);
		Bitmap res = null;
		if (!TextUtils.isEmpty(file)) {
			// check cache.
			if (bitmapCache.containsKey(file)) {
				BitmapEntry be = (BitmapEntry) bitmapCache.get(file);
				if (be != null) {
					res = be.bitmap;
					// add ref count.
					++be.ref;
				}
			}
			// check create.
			if (res == null && !TextUtils.isEmpty(file)) {
				// Only successful decodes are cached; a failed decode returns null and leaves no
				// entry.
				res = decodeFromFile(file, false);
				if (res != null) {
					// cache the bitmap.
					BitmapEntry be = new BitmapEntry();
					be.bitmap = res;
					++be.ref;
					// put to cache
					bitmapCache.put(file, be);
				}
			}
		}
		return res;
	}

	public static Bitmap getAssetsBitmap(String name, InputStream is) {
		Logger.debug("UIBackgroundBitmapManager", "getAssetsBitmap entry! name = ",
				name);
		Bitmap bp = null;
		// The stream must be non-null even on a cache hit, where it is not read, and it is never
		// closed here.
		if (!TextUtils.isEmpty(name) && (is != null)) {
			// check cache.
			if (bitmapCache.containsKey(name)) {
				BitmapEntry be = (BitmapEntry) bitmapCache.get(name);
				if (be != null) {
					bp = be.bitmap;
					// add ref count.
					++be.ref;
				}
			}
			// check create.
			if (bp == null) {
				bp = decodeFromStream(is);
				if (bp != null) {
					// cache the bitmap.
					BitmapEntry be = new BitmapEntry();
					be.bitmap = bp;
					++be.ref;
					// put to cache
					bitmapCache.put(name, be);
				}
			}
		}
		return bp;
	}

	private static Bitmap decodeFromFile(final String file, boolean decodeGoodResult) {
		Logger.debug("UIBackgroundBitmapManager", "decodeFromFile Entry! path = ",
				file);
		Bitmap res = null;
		try {
			res = BitmapUtil.decodeFile(file, decodeGoodResult);
		} catch (Throwable ex) {
			Logger.error("UIBackgroundBitmapManager", "getBitmap error", ex);
		}
		if (res == null) {
			Logger.debug("UIBackgroundBitmapManager", "decode failed");
		}
		return res;
	}

	public static String getCurrentPath() {
		return currentPath;
	}

	public static void recycleBitmap(String file) {
		Logger.debug("UIBackgroundBitmapManager", "recycleBitmap file = ", file);
		if (!TextUtils.isEmpty(file)) {
			if (bitmapCache.containsKey(file)) {
				BitmapEntry be = (BitmapEntry) bitmapCache.get(file);
				if (be != null) {
					// Example: two getBitmap calls give ref 2. The first recycle leaves 1, and the
					// second recycles the bitmap and removes the entry, so any Bitmap a caller
					// still holds is unusable.
					if (--be.ref <= 0) {
						if ((be.bitmap != null) && !be.bitmap.isRecycled()) {
							be.bitmap.recycle();
							be.bitmap = null;
						}
						bitmapCache.remove(file);
					}
				}
			}
		}
	}

	public static void setCurrentPath(String currentpath) {
		currentPath = currentpath;
	}

}
