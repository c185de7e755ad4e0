package com.qihoo.gamecenter.sdk.login.plugin.core;

/**
 * 帐号服务的连接状态。
 */
public interface LoginListener {

	void onServiceConnected(boolean hasLogined);

	void onServiceDisconnected();
}
