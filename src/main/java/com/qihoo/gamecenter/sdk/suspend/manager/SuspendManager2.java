/*
 * Singleton that connects a host app to the floating-window layer. onCreate registers three
 * broadcast receivers and a listener-hub callback, initialises support code and SuspendManager,
 * then sends handler message 1 so checkFloatOperation runs. That check runs on API 19 and above,
 * and only when FloatSettings.isGuidShowed returns false; it requests operation data and on code 0
 * launches a container activity, deferring while an SDK or payment page is on top. Message
 * broadcasts go through dispatchMessage, which keeps per-user booleans in stateMap and persists
 * flags through FloatSettings; the is...Enabled getters read stateMap back. When the hub fires its
 * callback, reset tears everything down through destroy2.
 */
package com.qihoo.gamecenter.sdk.suspend.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ListenerHub;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.SystemPropertyUtils;
import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;
import com.qihoo.gamecenter.sdk.suspend.core.support.SupportInitializer;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.MessageReceiverRegistry;
import com.qihoo.gamecenter.sdk.suspend.operation.OperationCallback;
import com.qihoo.gamecenter.sdk.suspend.operation.OperationRequest;
import com.qihoo.gamecenter.sdk.suspend.operation.model.OperationInfo;
import com.qihoo.gamecenter.sdk.suspend.personal.ReceiverRegistrar;
import com.qihoo.gamecenter.sdk.suspend.settings.FloatSettings;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

public class SuspendManager2 {
	/**
	 * Holds the hub callback so registerListener adds at most one at a time; the callback clears
	 * it before calling reset, so a later onCreate can register a fresh one.
	 */
	private ListenerHub.ListenerCallback listener = null;
	private static SuspendManager2 instance = null;
	/**
	 * reset writes -2 back into this shared static.
	 */
	public static int stateCode = -2;
	public static String currentKey = null;
	/**
	 * Receivers are registered and unregistered on the application context, so they are not tied
	 * to the Activity passed to onCreate.
	 */
	private final Context appContext;
	/**
	 * The context from the first getInstance call; the handler passes it to checkFloatOperation,
	 * so it may be an Activity.
	 */
	public Context hostContext;
	/**
	 * Built with the no-argument constructor, so it uses the looper of the thread that first
	 * creates the singleton; onCreate sends message 1 to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			if (msg.what == 1) {
				if(hostContext!=null){
					checkFloatOperation(hostContext, hostContext.getPackageName());
				}
				
			}
		}
	};
	/**
	 * Untyped map from key to Boolean: a category prefix plus the user id, except float_guides.
	 * For example, with user id 42 a new service message stores service42 → true.
	 */
	private final Map stateMap = new HashMap();

	private SuspendManager2(Context ctx) {

		this.appContext = ctx.getApplicationContext();
		this.hostContext = ctx;

	}

	/**
	 * Synchronized lazy creation: only the first caller's context is kept, and later arguments are
	 * ignored.
	 */
	public synchronized static SuspendManager2 getInstance(Context ctx) {

		if (instance == null) {
			instance = new SuspendManager2(ctx);
		}
		return instance;
	}

	private void checkFloatOperation(final Context ctx, final String pkgName) {
		if (ctx == null) {
			DebugLog.d("QLocalService", "Invalid context at 【checkFloatOpration 】");
			return;
		}

		// Below API 19 no request is made and no window is shown.
		if (android.os.Build.VERSION.SDK_INT < 19) {
			return;
		}

		if (!FloatSettings.isGuidShowed(ctx)) {
			String model = android.os.Build.BRAND;
			String romName = "";
			int sdkVersionInt = android.os.Build.VERSION.SDK_INT;
			// The ROM name stays empty unless the brand matches this case-insensitive comparison,
			// in which case it is read from a system property; it is then copied to a final local
			// for use in the callback.
			if ("Xiaomi".equalsIgnoreCase(model)) {
				romName = SystemPropertyUtils.get("ro.miui.ui.version.name");
			}
			final String rom = romName;

			// Sends the ROM name, the brand, the SDK level as a decimal string and the app info;
			// only result code 0 with a non-null model leads to showFloatWindow.
			new OperationRequest(ctx, new OperationCallback() {

				@Override
				public void onResult(int code, String msg, OperationInfo operationModel) {
					if (code == 0 && operationModel != null) {
						showFloatWindow(ctx, pkgName, operationModel, rom,
								model);
					}

				}
			}).request(romName, model, sdkVersionInt + "", AppInfoUtils.getAppInfo(ctx));
		}
	}

	/**
	 * Shared by every showFloatWindow call on this instance; once it reaches 20, later calls made
	 * while an SDK page is on top are dropped.
	 */
	int retryCount = 0;

	private void showFloatWindow(final Context ctx, final String pkgName,
                                 OperationInfo operationModel, String rom, String model) {
		// While an SDK or payment page is in front, the same call is re-posted after 3000 ms. With
		// the limit of 20 deferrals, the total wait is at most about 20 × 3 s = 60 s, after which
		// the call just returns.
		if (isSdkPageOnTop(ctx)) {
			if (retryCount < 20) {
				retryCount++;
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						DebugLog.d("QLocalService", "SDK activity is on TOP.");
						showFloatWindow(ctx, pkgName, operationModel, rom,
								model);
					}
				}, 3000);
			}

			return;
		}

		// Validity is checked only after the top-page test, so a deferred retry can still stop
		// here.
		if (null == operationModel || !operationModel.isValid()) {
			DebugLog.d("QLocalService", "invalid param.");
			return;
		}

		Intent intent = new Intent();
		// Boolean extra that is true only when the current configuration is landscape.
		intent.putExtra("screen_orientation",
				Configuration.ORIENTATION_LANDSCAPE == ctx.getResources()
						.getConfiguration().orientation);
		intent.putExtra("is_in_sdk_call", true);
		// NEW_TASK is required when starting an activity from a non-Activity context such as an
		// application context.
		intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("g_uitype", operationModel.getUiType());
		intent.putExtra("key_contt1", operationModel.getContent1());
		intent.putExtra("key_contt2", operationModel.getContent2());
		intent.putExtra("key_rom", rom);
		intent.putExtra("function_code", 2082);
		// The target class is named by string inside ctx's own package; the extras carry the
		// model's ui type, its two content strings and the ROM name.
		intent.setClassName(ctx, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		ctx.startActivity(intent);
	}

	/**
	 * Forwards stat events: when both extras are non-empty and the package extra equals this app's
	 * package, the event name is recorded through QHStatDo. Events for other packages are ignored.
	 */
	private final BroadcastReceiver floatReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;

			String pkgName = intent
					.getStringExtra("360floatsdk.stat.action.param.pkgname");
			String event = intent
					.getStringExtra("360floatsdk.stat.action.param.event");
			if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(event))
				return;

			DebugLog.d("QLocalService", "pkgname:" + pkgName + " ---- event:"
					+ event);
			if (context.getApplicationContext().getPackageName()
					.equals(pkgName)) {
				QHStatDo.event(context.getApplicationContext(), event, null);
			}

		}
	};
	/**
	 * Turns a broadcast into a FloatMessage made of the intent action and the packagename extra;
	 * intents with no action or package are dropped before dispatch.
	 */
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || context == null) {
				return;
			}
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			String packname = intent.getStringExtra("packagename");
			DebugLog.d("QLocalService", "packname:" + packname + "  ------action-----  "
					+ action);
			if (packname == null || TextUtils.isEmpty(packname)) {
				return;
			}

			FloatMessage message = new FloatMessage();
			message.setAction(action);
			message.setPackageName(packname);
			dispatchMessage(message);
		}
	};

	/**
	 * Sets one per-user Boolean in stateMap for each known action; unknown actions change nothing.
	 * A new gift message sets both gift and float_mygift_more, while the two 'no new' gift actions
	 * clear them one at a time. The user id is read on every call, so keys follow the current
	 * account.
	 */
	private void updateMessageState(String packname, String action) {

		if (TextUtils.isEmpty(packname) || TextUtils.isEmpty(action)) {
			return;
		}

		if ("action_receive_new_service_message".equals(action)) {
			stateMap.put("service" + getUserId(), Boolean.valueOf(true));
		} else if ("action_receive_new_system_message".equals(action)) {
			stateMap.put("float_msg" + getUserId(), Boolean.valueOf(true));
		} else if ("action_receive_new_strategy_message".equals(action)) {
			stateMap.put("float_guides", Boolean.valueOf(true));
		} else if ("action_no_new_service_message".equals(action)) {
			stateMap.put("service" + getUserId(), Boolean.valueOf(false));
		} else if ("action_no_new_system_message".equals(action)) {
			stateMap.put("float_msg" + getUserId(), Boolean.valueOf(false));
		} else if ("action_receive_new_paysale_message".equals(action)) {
			stateMap.put("wallet" + getUserId(), Boolean.valueOf(true));
		} else if ("action_no_new_paysale_message".equals(action)) {
			stateMap.put("wallet" + getUserId(), Boolean.valueOf(false));

		} else if ("action_receive_new_mygift_message".equals(action)) {
			stateMap.put("gift" + getUserId(), Boolean.valueOf(true));
			stateMap.put("float_mygift_more" + getUserId(), Boolean.valueOf(true));
		} else if ("action_no_new_mygift_message".equals(action)) {
			stateMap.put("gift" + getUserId(), Boolean.valueOf(false));
		} else if ("action_no_new_mygift_message_more".equals(action)) {
			stateMap.put("float_mygift_more" + getUserId(), Boolean.valueOf(false));
		}
	}

	/**
	 * Registers messageReceiver on the application context; unregisterFloatReceiver reverses it.
	 */
	private void registerFloatReceiver() {
		MessageReceiverRegistry.registerMessageReceiver(appContext,
				messageReceiver);
	}

	/**
	 * Registers at most once; when the hub fires, the field is cleared first so a new callback can
	 * be added later, then reset runs.
	 */
	private void registerListener() {
		if (listener == null) {
			listener = new ListenerHub.ListenerCallback() {

				@Override
				public void onCallback() {
					listener = null;
					reset();
				}
			};

			ListenerHub.getInstance().register(listener);
		}
	}

	private void unregisterFloatReceiver() {
		MessageReceiverRegistry.unregisterMessageReceiver(appContext,
				messageReceiver);
	}

	/**
	 * Resets the float menu, sets stateCode back to -2, then removes the receivers through
	 * destroy2. The singleton and the contents of stateMap stay as they are.
	 */
	public void reset() {
		SuspendManager.getInstance().resetFloatMenu();
		SuspendManager2.stateCode = -2;
		destroy2();
	}

	/**
	 * Receivers and the listener are registered before SuspendManager.init2, and message 1 is sent
	 * last, so the operation check runs on a later looper pass. Any Throwable is logged and
	 * swallowed, so a step that fails leaves the steps after it undone.
	 */
	public void onCreate(Activity activity) {
		try {
			DebugLog.d("QLocalService", " come to  onCreate.");
			StatReceiverHelper.register(appContext, floatReceiver);
			registerFloatReceiver();
			registerListener();
			SupportInitializer.init(appContext);
			SuspendManager.getInstance().init2(appContext, activity);
			ReceiverRegistrar.register(appContext, loginReceiver);
			handler.sendEmptyMessage(1);
		} catch (Throwable e) {
			DebugLog.e("QLocalService", e);
		}
	}

	/**
	 * Updates the in-memory stateMap first, then persists per-package flags in FloatSettings. Each
	 * 'new' action also sets the personal flag and the red point for SuspendManager's app package,
	 * and shows a float tip. 'No new' actions only clear their own flag. The benefit action is
	 * handled only here, so it shows a tip without changing stateMap.
	 */
	public void dispatchMessage(FloatMessage message) {
		if (message == null || TextUtils.isEmpty(message.getAction())
				|| TextUtils.isEmpty(message.getPackageName())) {
			return;
		}

		updateMessageState(message.getPackageName(), message.getAction());

		try {
			// none of the calls below declare RemoteException
			if (false) {
				throw (RemoteException) null;
			}
			if ("action_receive_new_service_message".equals(message.getAction())) {
				FloatSettings.setServiceFlag(appContext, message.getPackageName(), true);
				FloatSettings.setPersonalFlag(appContext, message.getPackageName(), true);
				FloatSettings.setRedPointShown(appContext, SuspendManager
						.getInstance().getAppPackageName(), true);
				SuspendManager.getInstance().showFloatTip(message.getPackageName());
			} else if ("action_receive_new_system_message".equals(message
					.getAction())) {
				FloatSettings.setMsgFlag(appContext, message.getPackageName(), true);
				FloatSettings.setPersonalFlag(appContext, message.getPackageName(), true);
				FloatSettings.setRedPointShown(appContext, SuspendManager
						.getInstance().getAppPackageName(), true);
				SuspendManager.getInstance().showFloatTip(message.getPackageName());
			} else if ("action_receive_new_benefit_message".equals(message
					.getAction())) {
				FloatSettings.setPersonalFlag(appContext, message.getPackageName(), true);
				FloatSettings.setRedPointShown(appContext, SuspendManager
						.getInstance().getAppPackageName(), true);
				SuspendManager.getInstance().showFloatTip(message.getPackageName());
			} else if ("action_no_new_service_message".equals(message.getAction())) {
				FloatSettings.setServiceFlag(appContext, message.getPackageName(), false);
			} else if ("action_no_new_system_message".equals(message.getAction())) {
				FloatSettings.setMsgFlag(appContext, message.getPackageName(), false);
			} else if ("action_receive_new_paysale_message".equals(message
					.getAction())) {

				FloatSettings.setPaySaleFlag(appContext, message.getPackageName(), true);
				FloatSettings.setPersonalFlag(appContext, message.getPackageName(), true);
				FloatSettings.setRedPointShown(appContext, SuspendManager
						.getInstance().getAppPackageName(), true);
				SuspendManager.getInstance().showFloatTip(message.getPackageName());

			} else if ("action_receive_new_mygift_message".equals(message
					.getAction())) {
				FloatSettings.setMygiftFlag(appContext, message.getPackageName(), true);
				FloatSettings.setMygiftMoreFlag(appContext, message.getPackageName(), true);
				FloatSettings.setPersonalFlag(appContext, message.getPackageName(), true);
				FloatSettings.setRedPointShown(appContext, SuspendManager
						.getInstance().getAppPackageName(), true);
				SuspendManager.getInstance().showFloatTip(message.getPackageName());
			} else if ("action_no_new_paysale_message".equals(message.getAction())) {
				FloatSettings.setPaySaleFlag(appContext, message.getPackageName(), false);

			} else if ("action_no_new_mygift_message".equals(message.getAction())) {

				FloatSettings.setMygiftFlag(appContext, message.getPackageName(), false);

			} else if ("action_no_new_mygift_message_more".equals(message.getAction())) {

				FloatSettings.setMygiftMoreFlag(appContext, message.getPackageName(), false);

			}
		} catch (RemoteException localRemoteException) {
			localRemoteException.printStackTrace();
			DebugLog.e("QLocalService", localRemoteException);
		}
	}

	/**
	 * Destroys SuspendManager, then unregisters the stat, message and login receivers that
	 * onCreate registered.
	 */
	public void destroy2() {
		DebugLog.d("QLocalService", "destroy().");
		SuspendManager.getInstance().destroy();

		StatReceiverHelper.unregister(appContext, floatReceiver);
		unregisterFloatReceiver();
		ReceiverRegistrar.unregister(appContext, loginReceiver);
	}

	/**
	 * Returns true only when the top activity of the single top task belongs to ctx's package and
	 * its class is one of the listed container or payment activities, contains one of the listed
	 * name fragments, or is reported as blocked by SuspendManager.isPackageBlocked. Since API 21,
	 * getRunningTasks returns only the caller's own tasks, which fits the package-equality test
	 * here.
	 */
	public boolean isSdkPageOnTop(Context ctx) {
		boolean result = false;
		if (ctx != null) {
			String pkgName = null;
			String className = null;
			// 获取当前sdk是否处于前台，如果是前台不显示
			ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
			java.util.List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

			// With no task reported, a component with an empty class name is used, and it fails
			// every exact-name and substring test.
			ComponentName topActivity = tasks.isEmpty() ? new ComponentName(ctx, "") : tasks.get(0).topActivity;
			pkgName = topActivity.getPackageName();
			className = topActivity.getClassName();

			if (ctx.getPackageName().equals(pkgName)
					&& ("com.qihoo.gamecenter.sdk.activity.ContainerActivity".equals(className)
					|| "com.qihoopay.insdk.activity.ContainerActivity".equals(className)
					|| "com.alipay.sdk.app.H5PayActivity".equals(className)
					|| "com.zentero.qcoinpay.QcoinActivity".equals(className)
					|| SuspendManager.getInstance().isPackageBlocked(
					className)
					|| className.contains("com.zentero.qcoinpay.")
					|| className.contains("com.zalrelor.uac.android")
					|| className
					.contains("com.iapppay.pay.channel.weixinpay.WeixinWapPayActivity")
					|| className
					.contains("com.calnolor.heepay.ui.activity.WelcomeActivity")
					|| className
					.contains("com.calnolor.heepay.ui.activity.WechatPaymentActivity")
					|| className
					.contains("com.ipaynow.plugin.activity.PayMethodActivity") || className
					.contains("com.ipaynow.plugin.inner_plugin.wechat_plugin.activity.WeChatNotifyActivity"))) {
				result = true;
			}

		}
		return result;
	}

	/**
	 * Appended to every per-user stateMap key. If the account changes, earlier flags remain under
	 * the old key and the getters return false for the new one. A null id produces a key ending in
	 * "null".
	 */
	public String getUserId() {
		return AccountManager.getUserId();
	}

	public String getAppKey() {
		return AppInfoUtils.getAppKey(appContext);
	}

	/**
	 * Registered in onCreate and removed in destroy2; it only logs the login_success extra, which
	 * defaults to false.
	 */
	BroadcastReceiver loginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				DebugLog.d("QLocalService", "mLoginReceiver " + " has received "
						+ " broadcast." + "isSucc="
						+ intent.getBooleanExtra("login_success", false));
			}
		}
	};

	/**
	 * Reads float_msg plus the current user id; a missing key yields false.
	 */
	public boolean isFloatMsgEnabled() {
		return stateMap != null
				&& stateMap.containsKey("float_msg" + getUserId()) ? ((Boolean) stateMap
				.get("float_msg" + getUserId())).booleanValue() : false;
	}

	/**
	 * Reads service plus the current user id; a missing key yields false.
	 */
	public boolean isServiceEnabled() {
		return stateMap != null && stateMap.containsKey("service" + getUserId()) ? ((Boolean) stateMap
				.get("service" + getUserId())).booleanValue() : false;
	}

	/**
	 * Reads wallet plus the current user id; it is set by the paysale actions.
	 */
	public boolean isWalletEnabled() {
		return stateMap != null && stateMap.containsKey("wallet" + getUserId()) ? ((Boolean) stateMap
				.get("wallet" + getUserId())).booleanValue() : false;
	}

	/**
	 * Reads gift plus the current user id; it is set by a new gift message and cleared by
	 * action_no_new_mygift_message.
	 */
	public boolean isGiftEnabled() {
		return stateMap != null && stateMap.containsKey("gift" + getUserId()) ? ((Boolean) stateMap
				.get("gift" + getUserId())).booleanValue() : false;
	}

	/**
	 * Reads float_mygift_more plus the current user id; it is set together with gift but cleared
	 * only by the _more action.
	 */
	public boolean isMyGiftMoreEnabled() {
		return stateMap != null && stateMap
				.containsKey("float_mygift_more" + getUserId()) ? ((Boolean) stateMap
				.get("float_mygift_more" + getUserId())).booleanValue() : false;
	}

}
