/*
 * Chooses how a login request is served: a silent auto-login when the intent asks for no UI,
 * otherwise the regular login screen.
 */
package com.qihoo.gamecenter.sdk.login.plugin.social;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.zalrelor.ZalreLorLoginManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;

public class LoginTask implements ActivityLauncher.Task {

	@Override
	public void run(Context context, Intent intent, IDispatcherCallback callback) {
		LoginLog.logArgs("Plugin.LoginTask", "run Entry!");
		ZalreLorLoginManager coolcloudmanager = ZalreLorLoginManager.getInstance();
        boolean coolcloudenable = coolcloudmanager.isEnabled();
		// try_auto_login defaults to true, so autologin_noui alone selects the silent path. The
		// silent path is still skipped while the ZalreLor login manager is enabled.
		boolean autoNoUI =  intent.getBooleanExtra("autologin_noui", false) && intent.getBooleanExtra("try_auto_login", true);
		LoginLog.logArgs("Plugin.LoginTask","autoNoUI: ",autoNoUI," coolcloudenable: ",coolcloudenable);
		if(autoNoUI && !coolcloudenable){
			new AutoLoginSilentTask(context).run(context, intent, callback);
		} else {
			HttpParams2.launchLogin(context, intent, callback);
		}
	}

}
