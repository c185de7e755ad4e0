package com.qihoo.gamecenter.sdk.suspend.util.net.download;

/** 下载（或加载）的结果：本地路径、url与状态（0为成功）；返回是否已处理。 */
public interface LoadCallback {
	boolean onLoaded(String path, String url, int state);
}
