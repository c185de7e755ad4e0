package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

/**
 * 好友列表的常量：头像缓存目录名（缓存目录下的子目录）。
 */
public class FriendListConstants {
	public static final String GLOBAL_RANK_LOADER_KEY = "friendlist_rank";
	public static final String INVITE_LOADER_KEY = "friendlist_invite";
}
