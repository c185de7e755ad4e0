/*
 * Connects the launcher task interface to SocialInitializer: starts social initialization and
 * forwards the result string it reports to the dispatcher callback.
 */
package com.qihoo.gamecenter.sdk.social.plugin.invite;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.social.plugin.init.SocialInitializer;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;

public class SocialInitTask implements ActivityLauncher.Task {
	@Override
	public void run(final Context context, final Intent intent, final IDispatcherCallback callback) {
		SocialLog.logMessage("SocialInitTask", new Object[] {"run entry!"});		
		
		SocialInitializer.init(context, new SocialInitializer.InitListener() {
			@Override
			public void onSocialInitFine(String result) {
				SocialLog.logMessage("SocialInitTask", "onSocialInitFine entry! result = ", result); 
				// The intent is not read; a null callback is tolerated, and the result is then
				// only logged.
				if (callback != null) {
					callback.onFinished(result);
				}
			}
		});
	}

}
