/*
 * Starts an alliance SDK and three external services, each by explicit component name. startAll
 * calls the four starters in a fixed order. Each starter catches any Throwable itself and only
 * logs it, so a failed start never stops the ones after it. No state is shared between the
 * starters beyond the log tag.
 */
package com.qihoo.gamecenter.sdk.support.alliance;

import android.content.Context;
import android.content.Intent;

import com.qihoo.alliance.AllianceBundle;
import com.qihoo.alliance.AllianceSdk;
import com.qihoo.alliance.AppInfo;
import com.qihoo.alliance.CommonUtils;
import com.qihoo.alliance.StartCallback;
import com.qihoo.gamecenter.sdk.common.util.DebugConfig;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.List;

public class AllianceHelper
{
    private static final String TAG = "AllianceHelper";
    
    public static void startAll(Context context){
    	startAllianceSdk(context);
    	startAppStoreService(context);
    	start360SafeService(context);
    	startGameUnionService(context);
    }

    public static void startAllianceSdk(Context context)
    {
        Logger.debug(TAG, "startAllianceSDK");
        try
        {
        	// The debug flag is copied before start so it is already set while start runs.
        	CommonUtils.debug = DebugConfig.isDebug();
        	// Only the application context is handed over, so the SDK never holds on to the
        	// caller's context, for example an Activity.
        	AllianceSdk.start(context.getApplicationContext(),new StartCallback() {
				@Override
				public void onStartSuccess(AllianceBundle alliacneBundle) {
					Logger.debug("AllianceHelper", "startAllianceSDK onStartSuccess: ", alliacneBundle);
					// The callback only logs: a null bundle or a null app list is skipped and
					// nothing else is done with the result.
					if (alliacneBundle != null && alliacneBundle.appInfos != null)
					{
						for (AppInfo app: (List<AppInfo>) alliacneBundle.appInfos)
						{
							Logger.debug("AllianceHelper", "allicance appInfo: ",
									app.appName, "", app.versionName,
									"",	app.versionCode, "", app.qSDKVersion,
									"", app.timeStamp);
						}
					}
				}
			});
        }
        catch (Throwable e)
        {
        	e.printStackTrace();
            Logger.error(TAG, "startAllianceSDK error: ", e);
        }
        Logger.debug(TAG, "startAllianceSDK finish");
    }
    
    public static void startAppStoreService(Context context){
    	Logger.debug(TAG, "startAppStoreService");
		try {
	    	Intent intent = new Intent();
	    	// startService returns null when no service has this component name, and may throw
	    	// instead; either way the outcome is only logged.
	    	intent.setClassName("", "com.qihoo.express.mini.service.DaemonCoreService");
	    	intent.putExtra("startType", 2000);
	 		context.startService(intent);
		} catch (Throwable e) {
			Logger.error(TAG, "startAppStoreService error: ", e);
		}
		Logger.debug(TAG, "startAppStoreService finish");
    }
    
    public static void start360SafeService(Context context){
    	Logger.debug(TAG, "start360SafeService");
		try {
	    	Intent intent = new Intent();
	    	intent.putExtra("p_from", 6);
	    	// Here the extra is added before the component is set; the order makes no difference
	    	// to the Intent that is sent.
	    	intent.setClassName("", "com.qihoo360.mobilesafe.service.helper.GuardHelperService");
	    	context.startService(intent);
		} catch (Throwable e) {
			Logger.error(TAG, "start360SafeService error: ", e);
		}
		Logger.debug(TAG, "start360SafeService finish");
    }
    
    public static void startGameUnionService(Context context){
    	Logger.debug(TAG, "startGameUnionService");
		try {
	    	Intent intent = new Intent();
	    	intent.setClassName("", "com.qihoo.gameunion.service.AssistantService");
	    	intent.putExtra("startType", 1000);
	 		context.startService(intent);
		} catch (Throwable e) {
			Logger.error(TAG, "startGameUnionService error: ", e);
		}
		Logger.debug(TAG, "startGameUnionService finish");
    }
}
