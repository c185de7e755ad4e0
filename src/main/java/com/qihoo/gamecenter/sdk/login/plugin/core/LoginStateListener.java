package com.qihoo.gamecenter.sdk.login.plugin.core;

/**
 * 帐号服务中保存的帐号列表（每项一个JSON串）。
 */
public interface LoginStateListener {

	void onQueryResult(String[] userDatas);
}
