package com.zentero.qcoinpay.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.qihoo.gamecenter.sdk.common.res.ResourceLoader;
import com.zentero.qcoinpay.QcoinUtil;

/**
 * 360币资源包（QcoinUtil.setResFullPath设置的assets文件）中的图片，按id缓存。
 */
public class ImageCache {

	private static ImageCache instance;
	private final Context context;
	private final SparseArray<Drawable> cache = new SparseArray<Drawable>();

	private ImageCache(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache(context);
		}
		return instance;
	}

	public Drawable getDrawable(int id) {
		Drawable drawable = cache.get(id);
		if (drawable == null) {
			drawable = ResourceLoader.getDrawable(context, QcoinUtil.getResFullPath(), id);
			cache.put(id, drawable);
		}
		return drawable.getConstantState() != null ? drawable.getConstantState().newDrawable() : drawable;
	}
}
