package com.qihoo.gamecenter.sdk.suspend.util.net.download;

import android.content.Context;

import java.io.File;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.suspend.imagecache.BitmapCache;

/**
 * 把url下载到BitmapCache的临时文件，完整后放入缓存，再把缓存路径与状态（0成功，-1失败）交给回调。
 */
public class DownloadTask implements Runnable {
	private final Context context;
	private final String url;
	private final LoadCallback callback;

	public DownloadTask(Context context, String url, LoadCallback callback) {
		this.context = context;
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		BitmapCache cache = BitmapCache.getInstance();
		String tmp = cache == null ? null : cache.getTmpPathIfSpace(url);
		String path = null;
		if (tmp != null) {
			// 下载失败时不留文件
			HttpExecutor.create(context).downloadFile(url, tmp);
			path = new File(tmp).exists() ? cache.commitFileForUrl(url) : null;
		}
		if (callback != null) {
			callback.onLoaded(path, url, path != null ? 0 : -1);
		}
	}
}
