package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

/**
 * 好友列表的回调。
 */
public class FriendListCallbacks {

	/** 点了展开的用户资料（UserInfoView）。 */
	public interface SelectionListener {
		void onUserSelected(String qid, String nick);
	}
}
