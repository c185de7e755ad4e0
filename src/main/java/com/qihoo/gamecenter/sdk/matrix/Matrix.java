package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.common.state.SdkStateChecker;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.support.alliance.AllianceHelper;
import com.qihoo.gamecenter.sdk.support.gameupdate.GameUpdateManager;
import com.qihoo.gamecenter.sdk.login.plugin.zalrelor.ZalreLorLoginManager;

/**
 * SDK入口：初始化，数据接口（execute）与界面接口（invokeActivity）。
 */
public class Matrix {

	private static Context sContext;
	private static Dispatcher sDispatcher;

	public static void init(Activity activity) {
		sContext = activity.getApplicationContext();
		SdkStateChecker.setReady(true);
		ChannelConfig.setChannel(AppInfoUtils.getChannel(sContext));
		AllianceHelper.startAll(activity);
		GameUpdateManager.getInstance().startUpdate(activity, false);
		ZalreLorLoginManager.getInstance().init(sContext);
		ZalreLorLoginManager.getInstance().updateFuncCodes(sContext);
	}

	/** 打开界面的分发器，ContainerActivity也用它打开界面。 */
	public static Dispatcher getDispatcher() {
		return sDispatcher;
	}

	static void setDispatcher(Dispatcher dispatcher) {
		sDispatcher = dispatcher;
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		if (!SdkStateChecker.isReady(context)) {
			notReady(callback);
			return;
		}
		int functionCode = intent.getIntExtra("function_code", 0);
		if (functionCode == 257) {
			ChannelConfig.setLoginCalled(true);
		}
		sDispatcher.execute2(context, functionCode, intent, callback);
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		if (!SdkStateChecker.isReady(context)) {
			notReady(callback);
			return;
		}
		intent.setClass(context, ContainerActivity.class);
		if (callback != null) {
			intent.putExtra("callback_id", CallbackRegistry.register(callback));
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static String getAppKey(Context context) {
		return AppInfoUtils.getAppKey(context);
	}

	private static void notReady(IDispatcherCallback callback) {
		if (callback != null) {
			callback.onFinished(String.format(ErrorMessages.ERROR_FORMAT, "SDK尚未初始化"));
		}
	}
}
