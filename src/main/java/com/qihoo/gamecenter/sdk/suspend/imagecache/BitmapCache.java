package com.qihoo.gamecenter.sdk.suspend.imagecache;

import android.content.Context;

/**
 * 悬浮窗的图片缓存，浮窗启动时（SuspendManager.init2，后台线程）初始化。
 * 文件缓存本身（LocalFileCache）与取图由图片缓存一项（issue 24）接上。
 */
public class BitmapCache {

	private static BitmapCache instance;
	protected final Context context;

	private BitmapCache(Context context) {
		this.context = context;
	}

	public static synchronized void init(Context context) {
		if (context != null && (instance == null || instance.context != context.getApplicationContext())) {
			instance = new BitmapCache(context.getApplicationContext());
		}
	}

	public static synchronized BitmapCache getInstance() {
		return instance;
	}
}
