/*
 * Shows network images in ImageViews through a shared instance. A cache hit is set on the view
 * right away, while a miss becomes a pending entry per URL that collects every view waiting on it.
 * Pending URLs are resolved from a file BitmapCache already has, or by a DownloadTask on a
 * two-thread pool whose callback starts a background decode. The decode fills the full-size and
 * thumbnail maps and posts the bitmap to the handler, which sets it on each waiting view and drops
 * the entry. The pending map is only touched under the ImageLoader.class lock.
 */
package com.qihoo.gamecenter.sdk.suspend.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.util.BitmapUtil;
import com.qihoo.gamecenter.sdk.suspend.util.net.download.DownloadTask;
import com.qihoo.gamecenter.sdk.suspend.util.net.download.LoadCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ImageLoader {
	/**
	 * Maps a URL to its PendingImage, one entry per URL, so a second display call for the same URL
	 * adds its view to that entry instead of starting another load.
	 */
	private final Map pendingImages = new HashMap();
	private final Map memoryCache = new ConcurrentHashMap(); // 两个下载线程同时写入
	/**
	 * Holds the thumbnails built in loadAsync, keyed by URL, and is read by display when isThumb
	 * is set, while memoryCache holds the full bitmaps.
	 */
	private final Map diskCache = new ConcurrentHashMap();
	private ScheduledExecutorService executor;
	private Context context;
	private Timer refreshTimer;
	private TimerTask refreshTask;
	private static ImageLoader instance;

	/**
	 * Created without a Looper, so it runs on the thread that first built the instance; message 2
	 * carries a BitmapResult to show, and message 1 carries a URL whose pending entry is dropped.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (2 == msg.what) {
				synchronized (ImageLoader.class) {
					if (msg == null|| msg.obj == null) {
						return;
					}
					BitmapResult bitmapResult = (BitmapResult) msg.obj;
					if (bitmapResult == null) {
						return;
					}
					PendingImage pendingImage = (PendingImage) pendingImages
							.get(bitmapResult.getUrl());
					if (pendingImage != null) {
						pendingImage.getImageView().setImageBitmap(bitmapResult.getBitmap());
						for (ImageView other : pendingImage.getOtherImageViews()) {
							other.setImageBitmap(bitmapResult.getBitmap());
						}
						// Dropping the entry ends the wait, and later calls for this URL hit the
						// maps filled by loadAsync.
						if (pendingImages.containsKey(bitmapResult.getUrl())) {
							pendingImages.remove(bitmapResult.getUrl());
						}
					}
				}
			}else if(1 == msg.what){
				String url = (String) msg.obj;
				if(!TextUtils.isEmpty(url)){
					synchronized (ImageLoader.class) {
						if (pendingImages.containsKey(url)) {
							pendingImages.remove(url);
						}
					}
				}
			
			}
		}
	};

	private ImageLoader(Context context) {
		if (context != null) {
			this.context = context;
		}
	}

	/**
	 * Only the context of the first call is kept; later calls return the same instance whatever
	 * context they pass.
	 */
	public static ImageLoader getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		instance = new ImageLoader(context);
		return instance;
	}

	/**
	 * The pool is created lazily, so it comes back after release has set it to null.
	 */
	private void submitLoad(String imageUrl, Context context) {
		if (executor == null) {
			executor = Executors.newScheduledThreadPool(2);
		}
		if (executor.isShutdown()) {
		}
		executor.submit(new DownloadTask(context,
				imageUrl, listener));
	}

	/**
	 * Recycles every bitmap in both maps and then empties them, so the next display of any URL
	 * misses and loads again.
	 */
	public void clearBitmaps() {
		for (Object value : memoryCache.values()) { // 以url为键，按值回收
			Bitmap bitmap = (Bitmap) value;
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		for (Object value : diskCache.values()) { // 以url为键，按值回收
			Bitmap bitmap = (Bitmap) value;
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		memoryCache.clear();
		diskCache.clear();
	}

	/**
	 * isThumb picks which map is read and whether the load makes a thumbnail; for example, a URL
	 * first loaded full size still misses here with isThumb true until a thumbnail is built.
	 */
	public void display(String imageUrl, final ImageView view,
			boolean isThumb) {
		if (TextUtils.isEmpty(imageUrl)) {
			return;
		}
		// 命中， 是否有挂
		boolean isHit = false;
		Bitmap bitmap = null;
		if (isThumb) {
			bitmap = (Bitmap) diskCache.get(imageUrl);
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
				isHit = true;

			}
		} else {
			bitmap = (Bitmap) memoryCache.get(imageUrl);
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
				isHit = true;
			}

		}
		if (!isHit) {
			synchronized (ImageLoader.class) {
				if (!pendingImages.containsKey(imageUrl)) {// 保存一个对这个url的监听.
					PendingImage pendingImage = new PendingImage();
					pendingImage.setImageView(view);
					pendingImage.setThumb(isThumb);
					pendingImages.put(imageUrl, pendingImage);
					// Every new URL triggers a pass over all pending URLs, not just this one.
					resumePending();
				} else {
					((PendingImage) pendingImages.get(imageUrl)).getOtherImageViews().add(view);
				}
			}
		}

	}

	/**
	 * Decodes from BitmapCache on a new thread; with thumb set, both the full bitmap and its
	 * thumbnail are cached but only the thumbnail is shown. If either bitmap is null, no message
	 * is sent and the pending entry stays.
	 */
	public void loadAsync(final String url, final boolean thumb) {
		new Thread(new Runnable() {
			public void run() {
				BitmapResult result = null;
				Bitmap res = BitmapCache.getInstance().getBitmap(url);
				if (res != null && thumb) {
					Bitmap thumbBm = BitmapUtil
							.createThumbnail(res);
					memoryCache.put(url, res);
					if (thumbBm != null) {
						diskCache.put(url, thumbBm);
						result = new BitmapResult();
						result.setUrl(url);
						result.setThumb(thumb);
						result.setBitmap(thumbBm);
					}
				} else {
					if (res != null) {
						memoryCache.put(url, res);
						result = new BitmapResult();
						result.setUrl(url);
						result.setThumb(thumb);
						result.setBitmap(res);
					}

				}
				if (result != null) {
					Message messasge = new Message();
					messasge.obj = result;
					messasge.what = 2;
					handler.sendMessage(messasge);
				}
			}
		}).start();
	}

	/**
	 * Stops the pool, clears pending entries and recycles cached bitmaps; the instance itself
	 * stays, and a later display recreates the pool.
	 */
	public void release() {
		if (executor != null && !executor.isShutdown()) {
			executor.shutdown();
		}
		executor = null;
		if (refreshTask != null) {
			refreshTask.cancel();
		}
		if (refreshTimer != null) {
			refreshTimer.purge();
			refreshTimer.cancel();
		}
		refreshTask = null;
		refreshTimer = null;
		synchronized (ImageLoader.class) {
				pendingImages.clear();
		}
		clearBitmaps();
	}

	/**
	 * 读取下载队列.
	 */
	public void resumePending() {
		// The lock is reentrant, so listener.onLoaded can take it again while called from this
		// loop.
		synchronized (ImageLoader.class) {
			Set keys = pendingImages.keySet();
			if (!keys.isEmpty()) {
				for (Iterator j = keys.iterator(); j.hasNext();) {
					final String  url = ((String) j.next());
					String path = BitmapCache.getInstance().getCacheFileForUrl(url);
					// An empty path or a false result from onLoaded means no usable file, so a
					// download is started unless one is already running for that URL.
					if (TextUtils.isEmpty(path) || !listener.onLoaded(path, url, 0)) {
						PendingImage p = ((PendingImage) pendingImages
								.get(url));
						// isLoading keeps repeated passes from submitting the same URL twice.
						if (p.isLoading()) {
							continue;
						}

						submitLoad(url, context);
						p.setLoading(true);
					} else {
						// Reached after onLoaded found the file on disk and began a decode itself.
						PendingImage pendingImage = (PendingImage) pendingImages
								.get(url);
						if (pendingImage != null) {
							loadAsync(url, pendingImage.isThumb());// 主动刷新一次
						} else {
							// With the entry gone, message 1 removes the URL on the handler
							// thread.
							Message message = new Message();
							message.what = 1;
							message.obj = url;
							handler.sendMessage(message);
						}
					}
				}
			}
		}
	}

	/**
	 * Called from resumePending with state 0 and also handed to each DownloadTask; it returns true
	 * only when the file exists and a decode was started.
	 */
	LoadCallback listener = new LoadCallback() {
		@Override
		public boolean onLoaded(String localPath,
				String imageUrl, int loadState) {
			boolean cacheExists = false;
			if (loadState == 0 && !TextUtils.isEmpty(localPath)) {
				synchronized (ImageLoader.class) {
					PendingImage pendingImage = (PendingImage) pendingImages
							.get(imageUrl);
					// An entry with no view has nothing to update, so it is dropped.
					if (pendingImage == null || pendingImage.getImageView() == null) {
						pendingImages.remove(imageUrl);
					} else if (new File(localPath).exists()) {
						loadAsync(imageUrl, pendingImage.isThumb());
						cacheExists = true;
					} else {
						cacheExists = false;
					}
				}
			} else if (loadState != 0) {
				synchronized (ImageLoader.class) {
					pendingImages.remove(imageUrl);
				}
			}

			return cacheExists;
		}
	};

}
