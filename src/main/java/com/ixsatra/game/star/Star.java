/*
 * Main cocos2d-x Activity that joins native game code to account login, quit and paid-item
 * purchase SDKs. Native code calls iappPay, which posts to a static Handler. The Handler saves the
 * point index and price in static fields, then either bills through GameInterface or starts an SMS
 * order. Results from either path come back through payCallback or onPayResult and reach native
 * code as payResult on the GL thread. Login runs on the UI thread through Matrix, and its
 * callbacks fill mAccessToken and mQihooUserInfo. Most members are static and reach the Activity
 * through star, so onCreate must run first.
 */
package com.ixsatra.game.star;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;
import cn.pamla.pay.sms.SmsPay;

import com.by.ac.loader.Loader;
import com.ixsatra.game.xxxxl.qihoo.R;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.demos.utils.ProgressUtil;
import com.qihoo.gamecenter.sdk.demos.utils.QihooUserInfo;
import com.qihoo.gamecenter.sdk.demos.utils.QihooUserInfoListener;
import com.qihoo.gamecenter.sdk.demos.utils.QihooUserInfoTask;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.umeng.analytics.MobclickAgent;
import com.zmplay.smspay.PayTools;
import com.zmplay.smspay.SmsPayUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

/**
 * 游戏主Activity，负责360登录、退出及计费。
 */
public class Star extends Cocos2dxActivity implements
		SmsPayUtil.SmsPayResultListener {

	public static final String TAG = "SdkUserBaseActivity";

	private static String UMENG_CHANNEL = null;

	public static CheckBox cb;

	public static Star star;

	/**
	 * 1-based pay point, set by the Handler before each order and read later by both payment paths
	 * and their result callbacks.
	 */
	public static int pointIndex = 1;

	private static boolean shareFinish = false;
	public static int payPrice;
	public static final byte IAPPPAY = 1;
	/**
	 * Billing codes for GameInterface.doBilling, read at index pointIndex - 1, so point 3 bills
	 * "003".
	 */
	private static final String[] H_GAME_INFO = { "001", "002", "003", "004",
			"005", "006", "007", "008", "009", "010", "011", "016", "013",
			"014", "015" };

	public static Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Stores the request in the shared static fields and then picks the path.
			// PayTools.payOpen == 1 bills directly through mobliePay. Any other value starts an
			// SMS order for the zero-based point pointIndex - 1.
			case IAPPPAY:

				pointIndex = msg.arg1;
				payPrice = msg.arg2;
				System.out.println("ting andriod \ufffd\ufffd\u01b7id="+pointIndex+"\u05a7\ufffd\ufffd\ufffd\ufffd\ufffd="+payPrice);
				if (PayTools.payOpen == 1) {

					mobliePay();
				} else {
					SmsPayUtil.startNormalOrder(star, star, pointIndex - 1);
				}

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	public static String mAccessToken = null;

	public static QihooUserInfo mQihooUserInfo = null;
	public static boolean mIsLandscape = false;
	public static boolean mIsInOffline = false;
	/**
	 * Login callback passed to Matrix.execute. An offline-mode result only sets mIsInOffline and
	 * parses the user info locally, with no token or server lookup. Any other result goes on to
	 * mLoginCallback.
	 */
	public static IDispatcherCallback mLoginCallbackSupportOffline = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			if (isCancelLogin(data)) {
				return;
			}

			try {
				JSONObject jsonRes = new JSONObject(data);
				// getJSONObject throws when "data" is absent, which lands in the catch and drops
				// the result.
				String jsonData = jsonRes.getJSONObject("data").optString("mode",
						"");
				if (!TextUtils.isEmpty(jsonData) && jsonData.equals("offline")) {// 如果是离线模式登陆
					mIsInOffline = true;
					mQihooUserInfo = parseUserInfoFromLoginResult(data);

				} else {// 在线登陆成功与否处理
					mLoginCallback.onFinished(data);
				}
			} catch (Exception e) {
				Log.e(TAG, "mLoginCallbackSupportOffline exception", e);
			}
		}
	};

	/**
	 * 360账号登录回调接口
	 */
	private static IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			if (isCancelLogin(data)) {
				return;
			}
			// Clears any earlier offline login state; mQihooUserInfo stays null until the request
			// in getUserInfo returns a valid user.
			mIsInOffline = false;
			mQihooUserInfo = null;
			final QihooUserInfo qihooUserInfo = parseUserInfoFromLoginResult(data);
			mAccessToken = parseAccessTokenFromLoginResult(data);
			if (!TextUtils.isEmpty(mAccessToken)) {
				// getUserInfo reads the token from the static mAccessToken, so the token must be
				// stored before this call.
				getUserInfo(qihooUserInfo);
			} else {
				Toast.makeText(star, "get access_token failed!",
						Toast.LENGTH_LONG).show();
			}
		}
	};
	private static IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {

			try {
				JSONObject json = new JSONObject(data);
				// Any value other than 0 exits the game, including the -1 default for a missing
				// key; the Activity finishes and the process is killed.
				int which = json.optInt("which", -1);
				json.optString("label");
				switch (which) {
				case 0:// 取消

					break;
				default:// 退出游戏
					star.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 调用基类实现
		super.onCreate(savedInstanceState);
		// Every static helper reaches the Activity through star, so this assignment must come
		// before the SDK setup below and before any call from native code.
		star = this;
		Matrix.init(star);
		GameInterface.initializeApp(this);

		// Read from this package's manifest meta-data.
		UMENG_CHANNEL = getMetaDataValue("UMENG_CHANNEL", star);

		SmsPay.getInstance(this).initSDK(PayTools.getAppId(this),
				PayTools.getChannel(this), null);
		Loader.init(star, getMetaDataValue("MD_GAME_APPID", star),
				getMetaDataValue("UMENG_CHANNEL", star), null);



	}

	/**
	 * Maps the SIM operator code to 1, 2 or 3 by the listed codes. A null operator or any other
	 * code falls through to 2, and mobliePay bills only when the result is 1. simCardState is only
	 * printed.
	 */
	public static int checkSIM(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getSimOperator();
		int simCardState = tm.getSimState();
		System.out.println("simCardState " + simCardState);
		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002")
					|| operator.equals("46007")) {
				// 中国移动
				return 1;
			} else if (operator.equals("46001") || operator.equals("46006")) {
				// 中国联通
				return 2;
			} else if (operator.equals("46003") || operator.equals("46009")
					|| operator.equals("46011")) {
				// 中国电信
				return 3;
			}
		}
		return 2;
	}

	public static int getSIM() {
		return checkSIM(star);
	}

	public static void exitGame() {
		// Confirming here only finishes the Activity, while mQuitCallback also kills the process.
		GameInterface.exit(star, new GameInterface.GameExitCallback() {
			@Override
			public void onConfirmExit() {

				star.finish();
			}

			@Override
			public void onCancelExit() {

				Toast.makeText(star, "取消退出", Toast.LENGTH_SHORT).show();
			}
		});

	}

	public static void iappPay(int pointid, int price) {

		// Posts the request to the Handler instead of acting here. For example, iappPay(3, 200)
		// sets pointIndex to 3 and payPrice to 200 when the message is handled.
		Message msg = new Message();
		msg.what = IAPPPAY;
		msg.arg1 = pointid;
		msg.arg2 = price;
		handler.sendMessage(msg);

	}

	/**
	 * Implemented in native code. payCallback and onPayResult send 1 with the point index on
	 * success, and payCallback sends 2 with -1 on failure or cancel.
	 */
	public static native void payResult(int result, int pointIndex);

	// 支付回调
	static final GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {

		@Override
		public void onResult(int resultCode, String billingIndex, Object obj) {
			String result = "";
			// Codes 1 to 3 report to native code; any other code only shows a toast, so native
			// code gets no result for it.
			switch (resultCode) {
			case 1:
				runNativeCallback(1, pointIndex);
				result = "购买道具：[" + billingIndex + "] 成功！";
				break;
			case 2:
				runNativeCallback(2, -1);
				result = "购买道具：[" + billingIndex + "] 失败！";
				break;
			case 3:
				runNativeCallback(2, -1);
				result = "购买道具：[" + billingIndex + "] 取消！";
				break;
			default:
				result = "失败";
				break;
			}
			Toast.makeText(star, result, Toast.LENGTH_SHORT).show();
		}
	};

	public static void runNativeCallback(final int code, final int params) {

		// queueEvent runs payResult on the GL rendering thread instead of the caller's thread.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {

			@Override
			public void run() {
				payResult(code, params);

			}
		});
	}

	private static void login(boolean abIsLandscape) {
		// Clears offline mode so that state from an earlier login does not carry into this
		// attempt.
		mIsInOffline = false;
		Intent it = getLoginIntent(abIsLandscape);
		IDispatcherCallback callback = mLoginCallbackSupportOffline;
		Matrix.execute(star, it, callback);
	}

	public static void land360() {

		doSdkLogin();

	}

	public static void doSdkLogin() {
		// Posts to the UI thread so login runs there whatever thread calls this; false requests
		// portrait orientation.
		star.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				login(false);
				System.out.println("doSdkLogindoSdkLogindoSdkLogin");
			}
		});

	}

	private static Intent getLoginIntent(boolean abIsLandscape) {
		Intent it = new Intent(star, ContainerActivity.class);
		it.putExtra("function_code", 257);
		it.putExtra("screen_orientation", abIsLandscape);
		it.putExtra("support_offline", true);// 设置支持离线模式登录
		it.putExtra("hide_wellcom", true);// 不显示360欢迎界面
		it.putExtra("autologin_noui", true);// 不需要界面显示直接登录（当获取到上一次登录用户后）
		it.putExtra("show_dlg_on_failed_autologin", true);// 登录失败显示登录UI
		return it;
	}

	/**
	 * Shows a cancellable progress dialog, then requests user details with mAccessToken and the
	 * app key. Only a non-null, valid reply is stored in mQihooUserInfo, and cancelling the dialog
	 * cancels the request.
	 */
	private static void getUserInfo(final QihooUserInfo userInfo) {
		final QihooUserInfoTask mUserInfoTask = QihooUserInfoTask
				.newInstance();
		final ProgressDialog progress = ProgressUtil.show(star,
				R.string.get_user_title, R.string.get_user_message,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mUserInfoTask != null) {
							mUserInfoTask.doCancel();
						}

					}
				});
		QihooUserInfoListener mUserInfoListener = new QihooUserInfoListener() {
			@Override
			public void onGotUserInfo(QihooUserInfo userInfo) {
				progress.dismiss();
				if (userInfo != null && userInfo.isValid()) {
					mQihooUserInfo = userInfo;
				}
			}
		};
		mUserInfoTask.doRequest(star, mAccessToken, Matrix.getAppKey(star),
				mUserInfoListener);
	}

	/**
	 * Returns null when the JSON cannot be parsed or data.access_token is missing, which
	 * mLoginCallback treats as a failed login and answers with a toast.
	 */
	private static String parseAccessTokenFromLoginResult(String loginRes) {
		String token = null;
		try {
			JSONObject jsonRes = new JSONObject(loginRes);
			JSONObject dataNode = jsonRes.getJSONObject("data");
			token = dataNode.getString("access_token");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * Walks data.user_login_res.data.accessinfo.user_me; any missing level gives null instead of
	 * an exception.
	 */
	private static QihooUserInfo parseUserInfoFromLoginResult(String loginRes) {
		QihooUserInfo ui = null;
		try {
			JSONObject jsonRes = new JSONObject(loginRes);
			JSONObject dataNode = jsonRes.getJSONObject("data");
			JSONObject userInfoNode = dataNode.getJSONObject("user_login_res")
					.getJSONObject("data").getJSONObject("accessinfo")
					.getJSONObject("user_me");
			ui = QihooUserInfo.parseUserInfo(userInfoNode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ui;
	}

	/**
	 * A result with no errno, or errno -1, counts as a cancelled login and the callbacks ignore
	 * it. JSON that cannot be parsed does not count as cancelled.
	 */
	private static boolean isCancelLogin(String data) {
		try {
			JSONObject jsonRes = new JSONObject(data);
			int errno = jsonRes.optInt("errno", -1);
			if (-1 == errno) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public void onGotUserInfo(QihooUserInfo userInfo) {
	}

	protected static void doSdkQuit(boolean abIsLandscape) {
		// The result of the quit screen goes to mQuitCallback, which exits unless option 0 was
		// chosen.
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", abIsLandscape);
		bundle.putInt("function_code", 2050);// APP_QUIT
		bundle.putString("ui_background_pictrue", "");// 退出窗口背景图
		Intent it = new Intent(star, ContainerActivity.class);
		it.putExtras(bundle);
		Matrix.invokeActivity(star, it, mQuitCallback);
	}

	/**
	 * 必须重写的一个方法
	 */
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	static {
		// Loads cocos2dcpp when the class is first initialised, before onCreate, so the native
		// payResult can bind.
		System.loadLibrary("cocos2dcpp");

	}

	/**
	 * 设备获得焦点,重载了Cocos2dxActivity的方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		PayTools.send();
		MobclickAgent.onResume(this);
	}

	/**
	 * 设备失去焦点,重载了Cocos2dxActivity的方法
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	public void onPayResult(int resultCode, String resultMsg, String linkId, int pointID) {
		System.out.println("resultCode=" + resultCode + "linkid" + linkId + "pointIndex="
				+ pointIndex);

		// Any nonzero SMS result falls back to direct billing, which goes ahead only on a SIM
		// whose operator maps to 1.
		if (resultCode == 0) {

			// 表示支付成功
			Toast.makeText(star, "支付成功", Toast.LENGTH_SHORT).show();
			runNativeCallback(1, pointIndex);

		} else {

			mobliePay();

		}

	}

	public static void mobliePay() {
		// Needs star and pointIndex set first; pointIndex 1 bills H_GAME_INFO[0], "001". An
		// exception from doBilling is printed and native code gets no result.
		int simNum = checkSIM(star);
		if (simNum == 1) {
			try {

				GameInterface.doBilling(star, true, true,
						H_GAME_INFO[pointIndex - 1], null, payCallback);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void onBillingChannelQueryResult(boolean opened) {
		System.out.println("arg0=" + opened);
		if (opened) {

			// Starts the SMS order for pointIndex - 1, the same zero-based point the Handler uses.
			SmsPayUtil.startNormalOrder(star, star, pointIndex - 1);
		} else {

			Toast.makeText(star, "\u00fb\ufffd\u043c\u01b7\ufffd\u0368\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Returns a manifest meta-data value of this package as a string; a NameNotFoundException is
	 * printed and gives null.
	 */
	public static String getMetaDataValue(String name, Activity act) {
		String msg = null;
		try {
			ApplicationInfo appInfo = act.getPackageManager()
					.getApplicationInfo(act.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			msg = bundle.get(name).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return msg;
	}
}
