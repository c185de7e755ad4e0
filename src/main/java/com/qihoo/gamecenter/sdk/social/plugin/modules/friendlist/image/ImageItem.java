package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.image;

import android.graphics.Bitmap;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;

/// <summary>
/// 描述一个异步载入的图片对象
/// </summary>
public abstract class ImageItem {
	
	/// <summary>
	/// 相应的数据源
	/// </summary>
	/// <value>The source.</value>
	public abstract String getSource();
	
	/// <summary>
	/// 得到用以读写缓存的key
	/// </summary>
	/// <returns>The cache key.</returns>
	private String cacheKey;
	public String getCacheKey(){
		if(cacheKey == null || cacheKey.equals("")) {
			cacheKey = Md5Util.md5(getSource());
		}
		return cacheKey;
	}
		
	/// <summary>
	/// 读取到的位图
	/// </summary>
	public Bitmap bitmap = null;
}
