package com.qihoo.gamecenter.sdk.common.util;

import android.graphics.Bitmap;

/**
 * 背景图处理：模糊（先缩小再放大）。
 */
public class BitmapUtils {

	private static final int BLUR_FACTOR = 8;

	public static Bitmap blur(Bitmap src) {
		if (src == null || src.isRecycled()) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap small = Bitmap.createScaledBitmap(src, Math.max(1, w / BLUR_FACTOR), Math.max(1, h / BLUR_FACTOR), true);
		Bitmap result = Bitmap.createScaledBitmap(small, w, h, true);
		if (small != result) {
			small.recycle();
		}
		return result;
	}

	/** 头像做成的模糊背景图，取中间的正方形。 */
	public static Bitmap createAvatarBitmap(Bitmap avatar) {
		if (avatar == null || avatar.isRecycled()) {
			return null;
		}
		int size = Math.min(avatar.getWidth(), avatar.getHeight());
		Bitmap square = Bitmap.createBitmap(avatar, (avatar.getWidth() - size) / 2,
				(avatar.getHeight() - size) / 2, size, size);
		return blur(square);
	}
}
