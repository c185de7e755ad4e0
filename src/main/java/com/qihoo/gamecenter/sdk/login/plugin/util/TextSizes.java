package com.qihoo.gamecenter.sdk.login.plugin.util;

/**
 * 登录模块界面的字号（dip）。
 */
public class TextSizes {

	public static final float titleSize = 16.0F;
	public static final float tipSize = 14.0F;
	public static final float linkSize = 13.0F;
}
