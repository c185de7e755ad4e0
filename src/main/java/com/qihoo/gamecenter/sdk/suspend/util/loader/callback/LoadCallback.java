package com.qihoo.gamecenter.sdk.suspend.util.loader.callback;

/** 加载结果的过滤（FloatWindowManager.menuFilter）。 */
public interface LoadCallback {
	boolean accept(String s1, String s2, int i);
}
