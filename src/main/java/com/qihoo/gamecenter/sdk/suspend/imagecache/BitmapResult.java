package com.qihoo.gamecenter.sdk.suspend.imagecache;

import android.graphics.Bitmap;

/** ImageLoader读出的一张图，交给主线程显示。 */
public class BitmapResult {
	private String url;
	private boolean thumb;
	private Bitmap bitmap;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setThumb(boolean thumb) {
		this.thumb = thumb;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
