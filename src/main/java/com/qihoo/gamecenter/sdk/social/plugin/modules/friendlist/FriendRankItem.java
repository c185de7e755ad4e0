package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

/**
 * 好友排行的一项：名次、最佳成绩与是否好友（friendFlag为""或"0"时不是好友，可以邀请）。
 */
public class FriendRankItem extends FriendItem {
	public String score;
	public int rank;
	public String friendFlag;
}
