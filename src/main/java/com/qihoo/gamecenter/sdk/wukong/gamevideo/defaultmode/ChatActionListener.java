/*
 * Callbacks a chat view uses to report input requests and panel collapse changes.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

public interface ChatActionListener {
	void onChatInput();
	void onPanelToggled(boolean collapse);
}
