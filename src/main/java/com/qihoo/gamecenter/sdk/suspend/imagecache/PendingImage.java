package com.qihoo.gamecenter.sdk.suspend.imagecache;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/** ImageLoader中等待下载的一张图：显示它的ImageView（及同一url的其他ImageView），是否缩略图，是否已在下载。 */
public class PendingImage {
	private ImageView imageView;
	private final List<ImageView> otherImageViews = new ArrayList<ImageView>();
	private boolean thumb;
	private boolean loading;

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public List<ImageView> getOtherImageViews() {
		return otherImageViews;
	}

	public boolean isThumb() {
		return thumb;
	}

	public void setThumb(boolean thumb) {
		this.thumb = thumb;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}
}
