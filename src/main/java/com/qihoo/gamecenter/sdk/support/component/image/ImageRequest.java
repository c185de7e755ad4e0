/*
 * Describes an image by url and lazily caches the url's MD5 as the key naming its cache file.
 */
package com.qihoo.gamecenter.sdk.support.component.image;

import android.graphics.Bitmap;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;

public abstract class ImageRequest {
	private String key;
	public Bitmap bitmap;
	public abstract String url();

	public String getKey() {
		if(key == null || key.equals("")) {
			key = Md5Util.md5(url());
		}
		return key;
	}
}
