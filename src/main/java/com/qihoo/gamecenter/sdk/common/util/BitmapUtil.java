package com.qihoo.gamecenter.sdk.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * 图片解码与回收；safe 解码时内存不足则以缩小一半的尺寸重试。
 */
public class BitmapUtil {

	private static final int THUMBNAIL_SIZE = 96;

	public static Bitmap decodeFile(String path, boolean safe) {
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			Logger.error("BitmapUtil", "decodeFile OOM: ", path);
			if (!safe) {
				return null;
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = 2;
			try {
				return BitmapFactory.decodeFile(path, opt);
			} catch (OutOfMemoryError e2) {
				return null;
			}
		}
	}

	public static Bitmap decodeStream(InputStream in, boolean safe) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		if (safe) {
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
		}
		try {
			return BitmapFactory.decodeStream(in, null, opt);
		} catch (OutOfMemoryError e) {
			Logger.error("BitmapUtil", "decodeStream OOM");
			return null;
		}
	}

	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** 等比缩到最长边不超过96像素的缩略图。 */
	public static Bitmap createThumbnail(Bitmap src) {
		if (src == null || src.isRecycled()) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		float scale = Math.min(1.0f, (float) THUMBNAIL_SIZE / Math.max(w, h));
		return Bitmap.createScaledBitmap(src, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
	}
}
