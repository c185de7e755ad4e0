package com.qihoo.gamecenter.sdk.support.component.image;

/**
 * BaseImageAdapter的一项：要加载的图片地址。
 */
public class ImageItem {
	public String url;

	public ImageItem(String url) {
		this.url = url;
	}
}
