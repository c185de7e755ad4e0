package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

/**
 * 好友列表的一项（邀请列表的一行）：AbsImageAdapter按iconUrl加载头像；
 * 有qid的按qid邀请，没有qid的（通讯录联系人）按手机号md5邀请。
 */
public class FriendItem {
	public String qid;
	/** 手机号的md5 */
	public String phone;
	public String nickname;
	public String iconUrl;
	public boolean invited;
}
