/*
 * Loads bitmaps for ImageRequest objects on worker threads and reports each result to a
 * LoadListener on the main looper. load sends a request as a MSG_LOAD message, or holds it in
 * pending until onLooperPrepared creates the handler and replays it. Each MSG_LOAD starts a thread
 * that decodes from the cache directory, downloads, or both, then posts MSG_LOAD_FINISHED, whose
 * handling calls the listener and drops the url from loadingUrls. The thread must be started for
 * the handler to exist.
 */
package com.qihoo.gamecenter.sdk.support.component.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.BitmapUtil;
import com.qihoo.gamecenter.sdk.common.util.StorageUtil;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpDownloader;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.File;
import java.util.ArrayList;

public class BitmapLoader extends HandlerThread implements Handler.Callback {
	private String cacheDir;
	private final Context context;
	public BitmapLoader(Context context){
		super("game.box.BitmapLoader");
		this.context= context;
	}
	
    /**
     * Decodes the cache file named by the request key; on OutOfMemoryError it runs gc and retries
     * once, returning null if that also fails.
     */
    private Bitmap decode(ImageRequest request,boolean useSafeDecode){
    	Bitmap result = null;
    	String key = request.getKey();
    	try {
    		result = BitmapUtil.decodeFile(cacheDir + key, useSafeDecode);
        } catch (OutOfMemoryError e) {
            try {
            	System.gc();
            	result = BitmapUtil.decodeFile(cacheDir + key, useSafeDecode);
            } catch (OutOfMemoryError ee) {
            	System.gc();
            }
        }
    	return result;
    }
    
	/**
	 * Needs a non-null handler; both message types come back through handleMessage on the main
	 * looper.
	 */
	private void sendMessage(int type,ImageRequest request) {
		Message msg = handler.obtainMessage();
		msg.obj = request;
		msg.what = type;
		msg.sendToTarget();
	}
	
	private void loadAsync(final ImageRequest request){
		loadingUrls.add(request.url());
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bt = null;
					if(isCached(request)){
						bt = loadFromDisk(request);
					}else{
						String url = request.url();
						String key = request.getKey();
						// Without external storage the bitmap is downloaded into memory and
						// nothing is cached; otherwise it is written to cacheDir/key and decoded
						// from there, so a failed download leaves bt null.
						if(!StorageUtil.isExternalStorageMounted()) {
							HttpDownloader downloader = new HttpDownloader(context);
							bt = downloader.downloadBitmap(url, true);
						}else {
							HttpDownloader downloader = new HttpDownloader(context);
							boolean downloaded = downloader.downloadFile(url, new File(cacheDir, key));
							if(downloaded) {
								bt = loadFromDisk(request);
							}
						}
					}
					request.bitmap = bt;
				} catch (Exception e) {
					Logger.error(LOG, "asyncLoadBitmap Exception", e);
				}	
					// Sent even after an exception, so every started load gets a finished message.
					sendMessage(MSG_LOAD_FINISHED, request);
			}
		};
		
		new Thread(run).start();
	}
	
	/**
	 * False when cacheDir or the key is null or empty, which sends the request to the download
	 * path.
	 */
	private boolean isCached(ImageRequest request) {
		boolean flag = false;
		if(cacheDir == null || "".equals(cacheDir)) {
			flag = false;
		}else {
			String key = request.getKey();
			if(key == null || "".equals(key)) {
				flag = false;
			}else {
				File file = new File(cacheDir, key);
				flag = file.exists();
			}
		}
		return flag;
	}
	
	private Bitmap loadFromDisk(ImageRequest request) {
		Bitmap result = decode(request, false);
		return result;
	}
	
	private static final String LOG = "game.box.BitmapLoader";
		
	// 等待中的请求
	private final ArrayList pending = new ArrayList();
	// 正在load的url集合，防止url重入
	private final ArrayList loadingUrls = new ArrayList();
	
	private final static int MSG_LOAD = 1;
	private final static int MSG_LOAD_FINISHED = 2;
	
	// 将request进行asyncLoad
	public ImageRequest load(ImageRequest request) {
		if(!TextUtils.isEmpty(request.url())) {
			if(handler != null) {
				sendMessage(MSG_LOAD, request);
			}else {
				synchronized (lock) {
					if(handler == null) {
						pending.add(request);
					}else {
						sendMessage(MSG_LOAD, request);
					}					
				}
			}
		}
		// loader加入了任务调度，这里无需返回值。
		return null;
	}
	
	/**
	 * Removes only loads not yet dispatched; threads already running still post their finished
	 * messages.
	 */
	public void cancelAll() {
		if(handler != null) {
			handler.removeMessages(MSG_LOAD);
		}else {
			synchronized (lock) {
				if(handler != null) {
					handler.removeMessages(MSG_LOAD);
				}else {
					pending.clear();
				}
			}
		}
	}
	
	public static interface LoadListener {
		public void onLoadSucceeded(ImageRequest request);
		public void onLoadFailed(ImageRequest request);
	}
	
	private LoadListener listener;
	
	public void setListener(LoadListener listener) {
		this.listener = listener;
	}
	
	public void setCacheDir(String cacheDir) {
		this.cacheDir = cacheDir;
	}
	
	/**
	 * Runs on the main looper, so listener callbacks happen there.
	 */
	public boolean handleMessage(Message msg) {
		ImageRequest message = (ImageRequest) msg.obj;
		switch(msg.what) {
		case MSG_LOAD:
			loadAsync(message);
			break;
		case MSG_LOAD_FINISHED:
			if(message.bitmap != null) {
				listener.onLoadSucceeded(message);
			}else {
				listener.onLoadFailed(message);
			}	
			loadingUrls.remove(message.url());		
			break;
		}
	
		return true;
	}
	
	// ----------------handle all the messages-------------------
	private final Object lock = new Object();
	public Handler handler;
	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();
		// Shares the lock with load and cancelAll, creating the handler once and replaying queued
		// requests in arrival order before clearing them.
		synchronized (lock) {
			if(handler == null) {
				// 设置handleMessage的过程在run的线程(主线程)
				handler = new Handler(Looper.getMainLooper(), this);
				if(pending != null && pending.size() > 0) {
					for(ImageRequest message : (ArrayList<ImageRequest>) pending) {
						sendMessage(MSG_LOAD, message);
					}
					pending.clear();
				}
			}
		}
	}
	
	@Override
	public boolean quit() {
		return super.quit();
	}
}
