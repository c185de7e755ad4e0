/*
 * Routes numeric function codes to login, pay or social and support handlers. It does so either as
 * background tasks through execute2 or as activity-hosted screens through startOutSDK. Both entry
 * points first require SdkStateChecker to report ready, then apply the same login gate unless the
 * call is internal, the function is login-free or the account is exempt. Codes with bit 0x100 go
 * to the login dispatcher, and, when pay is enabled, codes with bit 0x400 go to the pay
 * dispatcher; all others are matched exactly in a switch. Static fields shared by all instances
 * remember the last screen launched so that a repeated launch can be turned away.
 */
package com.qihoo.gamecenter.sdk.social.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.common.state.SdkStateChecker;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.activity.WebViewLayer;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.social.plugin.core.PayDispatcherProvider;
import com.qihoo.gamecenter.sdk.social.plugin.invite.GetRecommendUserTask;
import com.qihoo.gamecenter.sdk.social.plugin.invite.InviteFriendBatchTask;
import com.qihoo.gamecenter.sdk.social.plugin.invite.InviteFriendTask;
import com.qihoo.gamecenter.sdk.social.plugin.invite.RankFriendListTask;
import com.qihoo.gamecenter.sdk.social.plugin.invite.RankListTask;
import com.qihoo.gamecenter.sdk.social.plugin.invite.GetInviteAvailableList;
import com.qihoo.gamecenter.sdk.social.plugin.invite.SocialContextTask;
import com.qihoo.gamecenter.sdk.social.plugin.invite.SocialInitTask;
import com.qihoo.gamecenter.sdk.social.plugin.invite.UploadGameScore;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.UserInfoTask;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialConfig;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPluginActivity;
import com.qihoo.gamecenter.sdk.support.gameupdate.GameUpdateLayer;
import com.qihoo.gamecenter.sdk.support.gameupdate.GameUpdateManager;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.WeiboShareClient;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageHelper;
import com.qihoo.gamecenter.sdk.wukong.pay.PayActivityHandler;

import java.lang.ref.WeakReference;

public class SocialDispatcher implements Dispatcher {

	/**
	 * Held weakly so the remembered activity can be collected once it closes; get() then returns
	 * null and the repeat check no longer matches. Read and written together with lastFunctionCode
	 * and lastOrientation under the class lock.
	 */
	private static WeakReference lastActivity = new WeakReference(null);
	private static int lastFunctionCode = 0;
	/**
	 * Compared against Configuration.orientation of the host activity, so a launch after a
	 * rotation is never treated as a repeat.
	 */
	private static int lastOrientation = 2;

	private Dispatcher loginDispatcher = null;
	private Dispatcher payDispatcher = null;

	/**
	 * The login dispatcher is always created, but the pay dispatcher exists only when
	 * SocialConfig.payEnabled is true. With pay off, codes carrying bit 0x400 fall through to the
	 * general switches and are logged as unrecognized unless listed there.
	 */
	public SocialDispatcher() {
		loginDispatcher = new LoginDispatcher();

		if (SocialConfig.payEnabled)
			payDispatcher = PayDispatcherProvider.getDispatcher();
	}

	/**
	 * Returns null and already wrapped callbacks unchanged, so a callback that passes through here
	 * twice is wrapped only once. Any other callback is wrapped together with the context, intent
	 * and function code.
	 */
	private IDispatcherCallback wrapCallback(Object context,
			Intent intent, int functionCode, IDispatcherCallback callback) {
		if (callback == null || callback instanceof LoginDispatcherCallback)
			return callback;

		return new LoginDispatcherCallback(context, intent, functionCode,
				callback);
	}

	/**
	 * Redirects the callback a login screen will report to. The id stored under "callback_id" is
	 * looked up in CallbackRegistry, the wrapped callback is registered under a new id, and that
	 * id is written back into the intent. If nothing is registered for the old id, the intent is
	 * left as it was.
	 */
	private void hookLoginCallback(Object context, Intent intent,
			int functionCode) {
		SocialLog.logMessage("DispatcherSocial",
				new Object[] { "hookCallback4LoginModule Entry!" });

		long oldCallbackId = intent.getLongExtra("callback_id", 0L);

		IDispatcherCallback oldCallback = CallbackRegistry
				.get(oldCallbackId);

		if (oldCallback != null) {

			long newCallbackId = CallbackRegistry
					.register(wrapCallback(context, intent, functionCode,
							oldCallback));

			intent.putExtra("callback_id", newCallbackId);

			SocialLog.logMessage("DispatcherSocial", new Object[] { "orgid = ",
					Long.valueOf(oldCallbackId), "newid = ",
					Long.valueOf(newCallbackId) });
		}
	}

	/**
	 * Runs a function without an activity host and reports through callback. When the SDK is not
	 * ready it returns without calling callback at all.
	 */
	@Override
	public void execute2(Context context, final int functionCode,
			Intent intent, IDispatcherCallback callback) {
		SocialLog.logMessage("DispatcherSocial",
				new Object[] { "execute() called, functionCode is ",
						Integer.valueOf(functionCode) });

		SocialLog.logMessage("DispatcherSocial", new Object[] {
				"execute() called, param is ", intent != null ? intent.getExtras() : null });

		if (SdkStateChecker.isReady(context)) {

			// The login gate is skipped when the intent marks an in-SDK call, when AppInfoUtils
			// lists the code as login-free, or when the account is exempt. A null intent counts as
			// an outside call.
			if (((intent == null) || !intent.getBooleanExtra("is_in_sdk_call", false))
					&& !AppInfoUtils.isLoginFreeFunction(functionCode)
					&& !AccountManager.isLoginCheckExempt()) {

				String errorMessage = null;

				// Checks run in order and only the first missing item is reported: login not yet
				// called, then no QT, then no access token. If all three are present, errorMessage
				// stays null and dispatch continues.
				if (!ChannelConfig.isLoginCalled()) {
					errorMessage = String.format(ErrorMessages.ERROR_FORMAT, "尚未调用登录接口");
				} else if (TextUtils.isEmpty(AccountManager.getQt())) {
					errorMessage = String.format(ErrorMessages.ERROR_FORMAT, "SDK无登录状态QT");
				} else if (TextUtils.isEmpty(AccountManager.getAccessToken())) {
					errorMessage = String
							.format(ErrorMessages.ERROR_FORMAT, "SDK无登录状态access_token");
				}

				if (!TextUtils.isEmpty(errorMessage)) {
					if (callback != null) {
						callback.onFinished(errorMessage);
					}

					return;
				}
			}

			// The login bit is tested before the pay bit, so a code carrying both goes to login.
			// For example, 263 is 0x107, which has bit 0x100 set.
			if ((loginDispatcher != null)
					&& ((functionCode & 0x100) == 256)) {
				SocialLog.logMessage(
						"DispatcherSocial",
						new Object[] { "switch to login dispatcher execute!" });

				loginDispatcher
						.execute2(context, functionCode, intent, wrapCallback(context, intent, functionCode, callback));
			} else if ((payDispatcher != null)
					&& ((functionCode & 0x400) == 1024)) {
				Logger.debug(
						"DispatcherSocial",
						"switch to pay dispatcher execute!");

				// Pay results go straight to the caller's callback, without the login wrapper or
				// the timing wrapper.
				payDispatcher.execute2(context, functionCode, intent, callback);
			} else {

				// Captured so the wrapper below can log how many milliseconds the task took before
				// it forwards the result unchanged.
				final long startTime = System.currentTimeMillis();

				IDispatcherCallback timedCallback = new IDispatcherCallback() {

					@Override
					public void onFinished(String data) {

						SocialLog.logMessage(
								"DispatcherSocial",
								new Object[] { "fc = "
										+ functionCode
										+ " cost = "
										+ (System.currentTimeMillis() - startTime) });
						if (callback != null) {
							callback.onFinished(data);
						}
					}
				};

				// Each case either builds a task or leaves this null; only a non-null task is run
				// with the timed callback.
				ActivityLauncher.Task task = null;

				switch (functionCode) {
				case 514:
					task = new SocialContextTask(context);
					break;
				case 515:
					String qid = intent.getStringExtra("qid");
					SocialLog.logMessage("DispatcherSocial",
							new Object[] { "QID=" + qid });

					task = new UserInfoTask(qid, "");
					break;
				case 516:
					task = new UploadGameScore(context);
					break;
				case 517:
					// An empty or absent "phone" extra selects the single invite task, while any
					// non-empty value selects the batch task.
					if (TextUtils.isEmpty(intent.getStringExtra("phone")))
						task = new InviteFriendTask(context);
					else {
						task = new InviteFriendBatchTask(context);
					}

					break;
				case 518:
					// Uses the shared instance from getInstance rather than a new task per call.
					task = GetInviteAvailableList.getInstance();
					break;
				case 519:
					task = new WeiboShareClient(context);
					break;
				case 521:
					task = new RankListTask(context);
					break;
				case 522:
					task = new RankFriendListTask(context);
					break;
				case 523:
					task = new GetRecommendUserTask(context);
					break;
				case 532:
					task = new SocialInitTask();
					break;
				case 2052:
					task = new com.qihoo.gamecenter.sdk.support.pages.SupportTask(
							context);
					break;
				case 2070:
					task = new com.qihoo.gamecenter.sdk.support.share3rd.ShareTask();
					break;
				case 2084:
					task = new com.qihoo.gamecenter.sdk.social.plugin.invite.SocialPluginTask(
							context);
					break;
				// For a code not listed here no task runs, so callback is never called.
				default:
					SocialLog.logMessage("DispatcherSocial",
							new Object[] { "Unrecognized"
									+ "execute function code: "
									+ functionCode });
				}

				if (task != null)
					task.run(context, intent, timedCallback);

			}
		}
	}

	/**
	 * Opens a screen inside activityHost, which is cast to Activity and ActivityControlHost.
	 * Results go out through execCallback, and the rejection paths below finish the host activity.
	 */
	@Override
	public void startOutSDK(ActivityHost activityHost, int functionCode,
			Intent intent) {

		SocialLog.logMessage("DispatcherSocial", new Object[] {
				"startOutSDK() called, functionCode is ",
				Integer.valueOf(functionCode) });

		SocialLog.logMessage("DispatcherSocial", new Object[] {
				"startOutSDK() called, param is ", intent != null ? intent.getExtras() : null });

		if (!SdkStateChecker.isReady((Context) activityHost)) {
			((Activity) activityHost).finish();

		} else {

			// Code 0 finishes the host only when it is an Activity; otherwise execution carries on
			// to the checks below.
			if (functionCode == 0) {
				SocialLog.logMessage("DispatcherSocial",
						new Object[] { "unknown function code finish!" });

				if ((activityHost != null) && ((activityHost instanceof Activity))) {
					((Activity) activityHost).finish();
					return;
				}
			}

			// While a game update is in progress, every code except 2085, which maps to
			// GameUpdateLayer further down, is answered with errno -1 and the host is finished.
			if ((GameUpdateManager.getInstance().isUpdating())
					&& (functionCode != 2085)) {
				((ActivityControlHost) activityHost)
						.execCallback("{\"errno\":-1, \"errmsg\":\"游戏正在更新...\"}");

				((Activity) activityHost).finish();

			} else {

				if (((intent == null) || !intent.getBooleanExtra("is_in_sdk_call", false))
						&& !AppInfoUtils.isLoginFreeFunction(functionCode)
						&& !AccountManager.isLoginCheckExempt()) {

					String errorMessage = null;

					if (!ChannelConfig.isLoginCalled()) {
						errorMessage = String.format(ErrorMessages.ERROR_FORMAT, "尚未调用登录接口");
					} else if (TextUtils.isEmpty(AccountManager.getQt())) {
						errorMessage = String.format(ErrorMessages.ERROR_FORMAT, "SDK无登录状态QT");
					} else if (TextUtils.isEmpty(AccountManager.getAccessToken())) {
						errorMessage = String
								.format(ErrorMessages.ERROR_FORMAT, "SDK无登录状态access_token");
					}

					// This is the same gate as in execute2, but the failure is delivered through
					// execCallback and the host activity is then closed.
					if (!TextUtils.isEmpty(errorMessage)) {
						((ActivityControlHost) activityHost)
								.execCallback(errorMessage);

						((Activity) activityHost).finish();

						return;
					}
				}

				if ((loginDispatcher != null)
						&& ((functionCode & 0x100) == 256)) {
					SocialLog.logMessage(
							"DispatcherSocial",
							new Object[] { "switch to login dispatcher!" });

					// Must run before delegation, because the login dispatcher reads the rewritten
					// callback_id from the intent.
					hookLoginCallback(activityHost, intent, functionCode);

					loginDispatcher.startOutSDK(activityHost, functionCode,
							intent);
				} else {

					if (intent != null)
						intent.getBooleanExtra("screen_orientation", true);

					if ((payDispatcher != null)
							&& ((functionCode & 0x400) == 1024)) {
						SocialLog.logMessage(
								"DispatcherSocial",
								new Object[] { "switch to pay dispatcher!" });

						// The pay screen receives the current access token in the intent,
						// replacing any value the caller put under that key.
						if (intent != null)
							intent.putExtra("access_token",
									AccountManager.getAccessToken());

						payDispatcher.startOutSDK(activityHost, functionCode,
								intent);

						// Only the code is recorded for pay launches, so lastActivity and
						// lastOrientation keep their previous values.
						SocialDispatcher.lastFunctionCode = functionCode;
					} else {

						// Drop a repeated launch of the same function while its
						// activity is still showing in the same orientation.
						synchronized (SocialDispatcher.class) {
							Activity previousActivity = (Activity) lastActivity.get();
							int orientation = ((Activity) activityHost)
									.getResources().getConfiguration().orientation;

							// For example, code 527 (0x20F, neither routing bit set) is launched
							// in portrait from activity A, so 527, A and portrait are stored. A
							// second 527 while A is not finishing and still portrait gets the
							// error and is closed. After rotating, or once A is finishing, the
							// launch goes through.
							if ((lastFunctionCode == functionCode)
									&& (previousActivity != null)
									&& (!previousActivity.isFinishing())
									&& (lastOrientation == orientation)) {
								((ActivityControlHost) activityHost).execCallback(
										String.format(ErrorMessages.ERROR_FORMAT, "界面已打开"));
								((Activity) activityHost).finish();

								return;
							}

							// Recorded before the switch, so even an unrecognized code replaces
							// the remembered launch.
							SocialDispatcher.lastFunctionCode = functionCode;
							this.lastActivity = new WeakReference(
									(Activity) activityHost);
							lastOrientation = orientation;
						}

						ActivityLauncher.LaunchCallback launcher = null;

						switch (functionCode) {
						case 263:
							launcher = new WebViewLayer();
							break;
						case 526:
							launcher = new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.InviteFriendLayer();
							break;
						case 527:
							launcher = new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.list.FriendListLayer();
							break;
						case 529:
							launcher = new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.contact.ContactInviteLayer();
							break;
						case 531:
							launcher = new com.qihoo.gamecenter.sdk.social.plugin.modules.SocialModuleLayer();
							break;
						case 2049:
							launcher = new com.qihoo.gamecenter.sdk.support.pages.SupportWebLayer();
							break;
						case 2050:
							launcher = new com.qihoo.gamecenter.sdk.support.pages.SupportInfoLayer();
							break;
						case 2057:
							// Notifications from SystemMessageHelper are turned off before the
							// message screen is shown.
							SystemMessageHelper.getInstance(
									(Activity) activityHost).setNotifyEnabled(false);
							launcher = new com.qihoo.gamecenter.sdk.support.pages.SystemMessageLayer();
							break;
						case 2059:
							launcher = new com.qihoo.gamecenter.sdk.support.pages.SupportPageLayer();
							break;
						case 2068:
							launcher = new com.qihoo.gamecenter.sdk.support.pages.SupportDetailLayer();
							break;
						case 2069:
							launcher = new com.qihoo.gamecenter.sdk.support.share3rd.ShareLayer();
							break;
						case 2071:
							launcher = new com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.WeiboShareLayer();
							break;
						case 2072:
							launcher = new com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinLayer();
							break;
						case 2073:
							launcher = new com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionDetailLayer();
							break;
						case 2074:
							launcher = new com.qihoo.gamecenter.sdk.support.gift.GiftLayer();
							break;
						case 2075:
							launcher = new com.qihoo.gamecenter.sdk.support.goldstore.homepage.GoldStoreHomeLayer();
							break;
						case 2076:
							launcher = new com.qihoo.gamecenter.sdk.support.goldstore.confirmaddress.ConfirmAddressLayer();
							break;
						case 2077:
							launcher = new com.qihoo.gamecenter.sdk.support.goldstore.exchangebox.ExchangeBoxLayer();
							break;
						case 2078:
							launcher = new com.qihoo.gamecenter.sdk.support.goldstore.exchangelog.ExchangeLogLayer();
							break;
						case 2079:
							launcher = new com.qihoo.gamecenter.sdk.support.goldstore.giftdetail.GiftDetailLayer();
							break;
						case 2080:
							launcher = new com.qihoo.gamecenter.sdk.support.goldstore.earngold.EarnGoldLayer();
							break;
						case 2081:
							launcher = new com.qihoo.gamecenter.sdk.suspend.personal.PersonalLayer();
							break;
						case 2082:
							launcher = new com.qihoo.gamecenter.sdk.suspend.floatguid.FloatGuideLayer();
							break;
						case 2085:
							launcher = new GameUpdateLayer();
							break;
						case 2086:
							launcher = new com.qihoo.gamecenter.sdk.suspend.cardpackge.CardPackageLayer();
							break;
						case 2087:
							launcher = new com.qihoo.gamecenter.sdk.suspend.setting.SettingLayer();
							break;
						case 2088:
							launcher = new GameUnionPluginActivity();
							break;
						case 2089:
							launcher = new PayActivityHandler();
							break;

						default:

							SocialLog.logMessage("DispatcherSocial",
									new Object[] { "Unrecognized"
											+ "function code: "
											+ functionCode });

						}

						// Each LaunchCallback receives the same host and intent. For an
						// unrecognized code the switch only logs, and nothing runs here.
						if (launcher != null)
							launcher.run(activityHost, intent);
					}
				}
			}
		}
	}
}
