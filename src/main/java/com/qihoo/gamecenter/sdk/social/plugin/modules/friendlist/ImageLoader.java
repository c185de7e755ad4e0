package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;

import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.image.ImageItem;
import com.qihoo.gamecenter.sdk.support.component.image.BitmapLoader;
import com.qihoo.gamecenter.sdk.support.component.image.ImageRequest;

import java.io.File;

/**
 * 好友列表的头像加载：support的BitmapLoader，以ImageItem为请求；图片缓存在缓存目录下以key命名的子目录。
 */
public class ImageLoader extends BitmapLoader {

	/** 加载结果，在主线程回调。 */
	public interface ImageLoadListener {
		void onImageLoaded(ImageItem item);

		void onImageError(ImageItem item);
	}

	private final Context context;

	public ImageLoader(Context context) {
		super(context);
		this.context = context;
	}

	public void setListener(final ImageLoadListener listener) {
		setListener(new LoadListener() {
			@Override
			public void onLoadSucceeded(ImageRequest request) {
				ImageItem item = ((Request) request).item;
				item.bitmap = request.bitmap;
				listener.onImageLoaded(item);
			}

			@Override
			public void onLoadFailed(ImageRequest request) {
				listener.onImageError(((Request) request).item);
			}
		});
	}

	public void setKey(String key) {
		File dir = new File(context.getCacheDir(), key);
		dir.mkdirs();
		setCacheDir(dir.getPath() + File.separator);
	}

	/** 异步加载，结果交给监听器，这里总是返回null。 */
	public ImageItem load(ImageItem item) {
		load(new Request(item));
		return null;
	}

	public void cancel() {
		cancelAll();
	}

	private static class Request extends ImageRequest {
		final ImageItem item;

		Request(ImageItem item) {
			this.item = item;
		}

		@Override
		public String url() {
			return item.getSource();
		}

		@Override
		public String getKey() {
			return item.getCacheKey();
		}
	}
}
