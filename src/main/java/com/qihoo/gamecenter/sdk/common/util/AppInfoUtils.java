package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo.gamecenter.sdk.suspend.device.DeviceInfo;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 应用信息（清单meta-data）、屏幕尺寸换算与请求参数签名。
 */
public class AppInfoUtils {

	/** 游戏不带is_in_sdk_call也可调用的功能：登录、切换账号、实名注册、退出。 */
	private static final int[] LOGIN_FREE_FUNCTIONS = { 257, 258, 268, 2050 };

	// ---- 清单信息 ----

	private static String getMetaData(Context ctx, String key) {
		try {
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			// 纯数字的值被aapt存成整数
			Object value = meta != null ? meta.get(key) : null;
			return value != null ? String.valueOf(value) : "";
		} catch (Exception e) {
			Logger.error("AppInfoUtils", "read meta-data error: ", key, e);
			return "";
		}
	}

	public static String getAppId(Context ctx) {
		return getMetaData(ctx, "QHOPENSDK_APPID");
	}

	public static String getAppKey(Context ctx) {
		return getMetaData(ctx, "QHOPENSDK_APPKEY");
	}

	public static String getAppSecret(Context ctx) {
		return getMetaData(ctx, "QHOPENSDK_PRIVATEKEY");
	}

	public static String getSignKey(Context ctx) {
		return getAppSecret(ctx);
	}

	public static String getSignSecret(Context ctx) {
		return getAppSecret(ctx);
	}

	public static String getChannel(Context ctx) {
		return getMetaData(ctx, "UMENG_CHANNEL");
	}

	public static String getAppChannel(Context ctx) {
		return getChannel(ctx);
	}

	public static String getSrc(Context ctx) {
		return getMetaData(ctx, "MD_GAME_APPID");
	}

	/** 分享安装来源，清单未配置时为空。 */
	public static String getShareFrom(Context ctx) {
		return getMetaData(ctx, "shareapp_from");
	}

	public static String getImei(Context ctx) {
		String imei = DeviceInfo.getImei(ctx);
		return imei != null ? imei : "";
	}

	/** 机器标识的来源串（调用方再取md5）。 */
	public static String getMidSource(Context ctx) {
		String androidId = DeviceInfo.getAndroidId(ctx.getContentResolver());
		return getImei(ctx) + (androidId != null ? androidId : "");
	}

	public static String getDeviceInfo(Context ctx) {
		return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;
	}

	public static int getVersionCode(Context ctx) {
		PackageInfo info = getPackageInfo(ctx, ctx.getPackageName());
		return info != null ? info.versionCode : 0;
	}

	public static String getUserAgent(Context ctx) {
		PackageInfo info = getPackageInfo(ctx, ctx.getPackageName());
		return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") "
				+ ctx.getPackageName() + "/" + (info != null ? info.versionName : "");
	}

	public static String getAppInfo(Context ctx) {
		JSONObject json = new JSONObject();
		try {
			json.put("appid", getAppId(ctx));
			json.put("appkey", getAppKey(ctx));
			json.put("pkg", ctx.getPackageName());
			json.put("ver", getVersionCode(ctx));
			json.put("channel", getChannel(ctx));
		} catch (Exception e) {
			Logger.error("AppInfoUtils", "getAppInfo error", e);
		}
		return json.toString();
	}

	private static PackageInfo getPackageInfo(Context ctx, String pkg) {
		try {
			return ctx.getPackageManager().getPackageInfo(pkg, 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isPackageInstalled(Context ctx, String pkg) {
		return !TextUtils.isEmpty(pkg) && getPackageInfo(ctx, pkg) != null;
	}

	// ---- 网络 ----

	public static boolean isNetworkAvailable(Context ctx) {
		return ConnectivityUtils.isNetworkAvailable(ctx);
	}

	public static boolean isWapNetwork(Context ctx) {
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			String extra = info != null ? info.getExtraInfo() : null;
			return extra != null && extra.toLowerCase().contains("wap");
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isLoginFreeFunction(int functionCode) {
		for (int code : LOGIN_FREE_FUNCTIONS) {
			if (code == functionCode) {
				return true;
			}
		}
		return false;
	}

	/** 接口返回的错误码：用户可见的提示以toast显示。 */
	public static void handleErrorCode(Context ctx, int errorCode, String errorMsg, boolean silent) {
		Logger.warn("AppInfoUtils", "error code = ", errorCode, ", msg = ", errorMsg);
		if (!silent && errorCode != 0 && !TextUtils.isEmpty(errorMsg)) {
			ToastUtil.showToast(ctx, errorMsg);
		}
	}

	// ---- 尺寸 ----

	public static int dpToPx(Context ctx, float dp) {
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(Context ctx, float dp) {
		return dpToPx(ctx, dp);
	}

	public static int dip2px(Context ctx, float dp) {
		return dpToPx(ctx, dp);
	}

	public static int dp(Context ctx, float dp) {
		return dpToPx(ctx, dp);
	}

	public static int dp2px(Context ctx, float dp) {
		return dpToPx(ctx, dp);
	}

	/** 字号（dip），窄于360dp的屏幕按比例缩小。 */
	public static float scaleTextSize(Context ctx, float size) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		float widthDp = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
		return size * Math.min(1.0f, widthDp / 360f);
	}

	public static float sp(Context ctx, float size) {
		return scaleTextSize(ctx, size);
	}

	public static float getScaledTextSize(Context ctx, float size) {
		return scaleTextSize(ctx, size);
	}

	public static float adjustTextSize(Context ctx, float size) {
		return scaleTextSize(ctx, size);
	}

	public static float getScaledSize(Context ctx, float size) {
		return scaleTextSize(ctx, size);
	}

	// ---- 其他 ----

	public static long parseLong(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return 0L;
		}
	}

	public static String getStringAt(int index, String[] values) {
		return values != null && index >= 0 && index < values.length ? values[index] : null;
	}

	/**
	 * 按键排序的查询串，末尾附sign=md5(非空值以#连接 + "#" + secret)。
	 */
	public static String buildSignedQuery(Map params, String secret) {
		TreeMap sorted = new TreeMap(params);
		StringBuilder query = new StringBuilder();
		StringBuilder signSrc = new StringBuilder();
		Iterator it = sorted.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = String.valueOf(entry.getKey());
			Object value = entry.getValue();
			if (value == null || TextUtils.isEmpty(value.toString()) || "sign".equals(key)) {
				continue;
			}
			signSrc.append(value).append('#');
			query.append(key).append('=').append(encode(value.toString())).append('&');
		}
		signSrc.append(secret);
		return query.append("sign=").append(Md5Util.md5(signSrc.toString())).toString();
	}

	public static String buildQueryString(TreeMap params, String secret) {
		return buildSignedQuery(params, secret);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}
}
