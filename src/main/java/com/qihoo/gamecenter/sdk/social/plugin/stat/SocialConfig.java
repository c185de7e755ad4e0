package com.qihoo.gamecenter.sdk.social.plugin.stat;

/**
 * 社交模块的配置。
 */
public class SocialConfig {

	/** 支付功能码交给支付分发器。 */
	public static boolean payEnabled = true;
}
