package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.text.TextUtils;

/**
 * 邀请短信文字：称呼前缀 + 文案，文案中邀请链接的 {md5} 换成对方手机号的md5；
 * 没有文案时用默认文案。
 */
public class SmsTextBuilder {

	public static final String MD5_HOLDER = "{md5}";
	private static final String DEFAULT_TEXT = "我在玩这个游戏，快来和我一起玩吧！http://cdn.service.example/invite?p=" + MD5_HOLDER;

	public static String build(Context context, String phoneMd5, String msg, String prefix) {
		String text = TextUtils.isEmpty(msg) ? DEFAULT_TEXT : msg;
		return (prefix == null ? "" : prefix) + text.replace(MD5_HOLDER, phoneMd5 == null ? "" : phoneMd5);
	}
}
