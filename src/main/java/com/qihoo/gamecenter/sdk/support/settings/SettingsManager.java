/*
 * Lazily creates one SettingsManager and keeps the Context from the first getInstance call; later
 * calls ignore their argument. syncLoginStatusToFloatWindow clears ChannelConfig's cached user
 * info and session on logout, then sends the login state through ReceiverRegistrar.
 */
package com.qihoo.gamecenter.sdk.support.settings;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.suspend.personal.ReceiverRegistrar;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

public class SettingsManager {
	private Context context;
	private static SettingsManager instance = null;

	private SettingsManager(Context context) {
		this.context = context;
	}

	public static SettingsManager getInstance(Context context) {
		if(instance == null) {
			instance = new SettingsManager(context);
		}
		return instance;
	}
	
	public void syncLoginStatusToFloatWindow(boolean isLogined){
		Logger.info("SettingsManager", "syncLoginStatusToFloatWindow login: "+isLogined);
		// Clearing comes first, so any receiver acting on a logout already finds the user info and
		// session gone.
		if(!isLogined){
			ChannelConfig.clearUserInfo();
			ChannelConfig.clearSession();
		}
		ReceiverRegistrar.sendLoginState(context, isLogined);
	}
}
