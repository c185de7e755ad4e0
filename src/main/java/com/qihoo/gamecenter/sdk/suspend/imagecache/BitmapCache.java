package com.qihoo.gamecenter.sdk.suspend.imagecache;

import android.content.Context;
import android.graphics.Bitmap;

import com.qihoo.gamecenter.sdk.common.util.BitmapUtil;
import com.qihoo.gamecenter.sdk.suspend.imagecache.local.LocalFileCache;

/**
 * 悬浮窗的图片文件缓存（个人中心的头像等），浮窗启动时（SuspendManager.init2，后台线程）初始化。
 */
public class BitmapCache extends LocalFileCache {

	private static BitmapCache instance;

	private BitmapCache(Context context) {
		super(context);
	}

	public static synchronized void init(Context context) {
		if (context != null && (instance == null || instance.context != context.getApplicationContext())) {
			instance = new BitmapCache(context.getApplicationContext());
		}
	}

	public static synchronized BitmapCache getInstance() {
		return instance;
	}

	/** 已缓存的url图片，没有时为null。 */
	public Bitmap getBitmap(String url) {
		String path = getCachedFile(url);
		return path == null ? null : BitmapUtil.decodeFile(path, true);
	}

	@Override
	protected int getDefaultMaxSize() {
		return 10;
	}

	@Override
	protected String getSubDir() {
		return "imgcache_float";
	}
}
