package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.common.state.SdkStateChecker;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.social.plugin.SocialDispatcher;
import com.qihoo.gamecenter.sdk.support.alliance.AllianceHelper;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.gameupdate.GameUpdateManager;
import com.qihoo.gamecenter.sdk.support.notice.NoticeManager;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.login.plugin.zalrelor.ZalreLorLoginManager;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK入口：初始化，数据接口（execute）与界面接口（invokeActivity）。
 */
public class Matrix {

	private static Context sContext;
	private static final Dispatcher sDispatcher = new SocialDispatcher();

	public static void init(Activity activity) {
		sContext = activity.getApplicationContext();
		SdkStateChecker.setReady(true);
		ChannelConfig.setChannel(AppInfoUtils.getChannel(sContext));
		AllianceHelper.startAll(activity);
		GameUpdateManager.getInstance().startUpdate(activity, false);
		ZalreLorLoginManager.getInstance().init(sContext);
		ZalreLorLoginManager.getInstance().updateFuncCodes(sContext);
		startNoticeAndPlanning(activity);
		SuspendManager2.getInstance(activity).onCreate(activity);
	}

	/** 已有登录用户时（初始化时、登录成功后）取公告，并随SDK开关取活动弹窗（每条公告一次、活动按每天次数，由它们自己的规则限定）。 */
	public static void startNoticeAndPlanning(Context context) {
		final String qid = AccountManager.getQid();
		if (TextUtils.isEmpty(qid)) {
			return;
		}
		final Context app = context.getApplicationContext();
		final boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		NoticeManager.getInstance(app).requestNotice(qid);
		SupportConfig.doPrefetch(app, qid, false, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				JSONObject json = JsonUtils.parseJson(data);
				if (json != null) {
					try {
						PlanningManager.getInstance(app).showPlanning(qid, json.put("isLandscape", landscape));
					} catch (JSONException e) {
						// put of a boolean does not fail
					}
				}
			}
		});
	}

	/** 打开界面的分发器，ContainerActivity也用它打开界面。 */
	public static Dispatcher getDispatcher() {
		return sDispatcher;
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
