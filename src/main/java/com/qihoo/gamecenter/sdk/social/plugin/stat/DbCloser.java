package com.qihoo.gamecenter.sdk.social.plugin.stat;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResponse2;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.ContactsDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社交模块的公共方法：请求参数与加解密（同HttpParams2）、错误JSON、时间戳、
 * 数据库关闭，以及手机号与昵称的本地解析（手机通讯录）。
 */
public class DbCloser {

	private static final String DEFAULT_NICK = "无名大侠";

	// ---- 请求协议（HttpParams2） ----

	public static String generateNonce() {
		return HttpParams2.generateNonce();
	}

	public static String createNonce() {
		return generateNonce();
	}

	public static String getDesKey() {
		return HttpParams2.generateSecretKey();
	}

	public static String createDesKey() {
		return getDesKey();
	}

	public static String generateDesKey() {
		return getDesKey();
	}

	public static String buildUrl(String base, List appParams, List userParams, List signParams, String key) {
		return HttpParams2.buildSignedUrl(base, appParams, userParams, signParams, key);
	}

	/** 同buildUrl，但签名不在地址里：[地址, 签名]，签名作为signid另行提交。 */
	public static List<HttpParams2.NameValue> buildSignedParams(String base, List appParams, List userParams,
			List signParams, String key) {
		String url = buildUrl(base, appParams, userParams, signParams, key);
		if (url == null) {
			return null;
		}
		int at = url.lastIndexOf("&sign=");
		List<HttpParams2.NameValue> ret = new ArrayList<HttpParams2.NameValue>();
		ret.add(new HttpParams2.NameValue("url", url.substring(0, at)));
		ret.add(new HttpParams2.NameValue("signid", url.substring(at + 6)));
		return ret;
	}

	public static String signUrl(String base, List appParams, List userParams, List signParams, String key) {
		return buildUrl(base, appParams, userParams, signParams, key);
	}

	/** 解密带key请求的返回内容；不是密文时为null。 */
	public static String decrypt(String content, String key) {
		return HttpParams2.decryptResponse(content, key);
	}

	public static String decryptResponse(String content, String key) {
		return decrypt(content, key);
	}

	public static HttpResponse2 parseResponse(String tag, Context context, String content, String key, String url) {
		return HttpParams2.parseResponse(tag, context, content, key, url);
	}

	public static String encryptString(String content, String key) {
		return HttpParams2.encrypt(content, key);
	}

	public static String decryptString(String content, String key) {
		return decrypt(content, key);
	}

	/** DES加密，结果为原始字节。 */
	public static byte[] encrypt(byte[] data, byte[] key) {
		try {
			return CryptoUtils.decode(CryptoUtils.encrypt(new String(data, "UTF-8"), new String(key, "UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] decrypt(byte[] data, byte[] key) {
		try {
			return CryptoUtils.decrypt(data, new String(key, "UTF-8")).getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static String getSdkVersion() {
		return HttpParams2.getSdkVersion();
	}

	public static String getInsdkVersion() {
		return HttpParams2.getInsdkVersion();
	}

	public static String getMid(Context context) {
		return HttpParams2.getMachineId(context);
	}

	public static byte[] getMachineIdBytes(Context context) {
		return getMid(context).getBytes();
	}

	public static boolean checkNetwork(Context context, String tip, String unused) {
		return HttpParams2.checkNetwork(context, tip, unused);
	}

	/** SDK的询问界面（531）：按钮为"true"，取消或返回为"false"。 */
	public static void showConfirmDialog(Context context, Intent intent, String title, String msg, String button,
			IDispatcherCallback callback) {
		showDialog(context, intent, title, msg, button, true, callback);
	}

	/** 只有一个按钮的提示界面（531），关闭后回调（按了按钮为"true"）。 */
	public static void showAlertDialog(Context context, Intent intent, String title, String msg, String button,
			IDispatcherCallback callback) {
		showDialog(context, intent, title, msg, button, false, callback);
	}

	private static void showDialog(Context context, Intent intent, String title, String msg, String button, boolean cancel,
			IDispatcherCallback callback) {
		dispatch(context, new Intent().putExtra("function_code", 531).putExtra("is_in_sdk_call", true).putExtra("title", title)
				.putExtra("content", msg).putExtra("button", button).putExtra("show_cancel", cancel)
				.putExtra("screen_orientation", intent.getBooleanExtra("screen_orientation", true)), callback);
	}

	public static void dispatch(Context context, Intent intent, IDispatcherCallback callback) {
		Matrix.invokeActivity(context, intent, callback);
	}

	// ---- 结果与时间 ----

	/** {"errno":errno,"errmsg":errmsg} */
	public static String buildError(int errno, String errmsg) {
		return HttpParams2.buildResult(errno, errmsg);
	}

	public static String buildErrorJson(int errno, String errmsg) {
		return buildError(errno, errmsg);
	}

	public static String buildErrorResult(int errno, String errmsg) {
		return buildError(errno, errmsg);
	}

	public static String currentTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static String getTimestamp() {
		return currentTimestamp();
	}

	// ---- 数据库 ----

	public static void closeCursor(Cursor cursor) {
		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			SocialLog.logDebugError("Plugin.DbCloser", "closeCursor", e);
		}
	}

	public static void openDatabase(Context context) {
		ContactsDatabase.getInstance(context).openReadDatabase();
	}

	public static void closeDatabase(Context context) {
		ContactsDatabase.getInstance(context).closeDatabase();
	}

	public static void closeDb(SQLiteDatabase db) {
		try {
			if (db != null && db.isOpen()) {
				db.close();
			}
		} catch (Exception e) {
			SocialLog.logDebugError("Plugin.DbCloser", "closeDb", e);
		}
	}

	// ---- 手机号与昵称 ----

	/** 去掉空格、横线与+86前缀。 */
	public static String normalizePhone(String phone) {
		if (phone == null) {
			return "";
		}
		phone = phone.replace(" ", "").replace("-", "");
		if (phone.startsWith("+86")) {
			phone = phone.substring(3);
		}
		return phone;
	}

	/** 手机号的md5在通讯录中对应的号码，没有时为空串。 */
	public static String decodePhone(Context context, String phoneMd5) {
		Cursor cursor = queryContacts(context);
		try {
			while (cursor != null && cursor.moveToNext()) {
				String phone = normalizePhone(cursor.getString(0));
				if (phoneMd5.equalsIgnoreCase(Md5Util.md5(phone))) {
					return phone;
				}
			}
		} catch (Exception e) {
			SocialLog.logDebugError("Plugin.DbCloser", "decodePhone", e);
		} finally {
			closeCursor(cursor);
		}
		return "";
	}

	/** 手机号md5对应的号码：先查联系人映射表（contactsmap），没有时为空串。 */
	public static String findPhoneByMd5(Context context, String phoneMd5) {
		String phone = ContactsDatabase.getInstance(context).getPhoneByMd5(phoneMd5);
		return phone == null ? "" : phone;
	}

	public static String findPhoneByMd5Fallback(Context context, String phoneMd5) {
		return decodePhone(context, phoneMd5);
	}

	public static String decodeSelfPhone(Context context, String phoneMd5) {
		return decodePhone(context, phoneMd5);
	}

	public static String resolvePhone(Context context, String phoneMd5) {
		return decodePhone(context, phoneMd5);
	}

	/**
	 * 显示的昵称：别人优先用通讯录里的名字（localContacts为手机号→名字，null时查通讯录），
	 * 其次服务器昵称，都没有时为"无名大侠"；不会为null。
	 */
	public static String resolveNick(Context context, String nick, String qid, String phone, Map localContacts,
			boolean self) {
		if (!self && !TextUtils.isEmpty(phone)) {
			String local = localContacts != null ? (String) localContacts.get(phone) : findContactName(context, phone);
			if (!TextUtils.isEmpty(local)) {
				return local;
			}
		}
		return TextUtils.isEmpty(nick) ? DEFAULT_NICK : nick;
	}

	/** 排行榜用户项：补上qid（同id），供邀请与好友列表使用。 */
	public static void adjustUser(JSONObject user) {
		try {
			if (!user.has("qid")) {
				user.put("qid", user.optString("id", ""));
			}
		} catch (Exception e) {
			SocialLog.logDebugError("Plugin.DbCloser", "adjustUser", e);
		}
	}

	/** 邀请列表项补齐字段：qid（同id）、nick、phone、avatar、is_friend、is_invited、last_invited_time。 */
	public static void normalizeUnit(JSONObject unit) {
		adjustUser(unit);
		try {
			String[] keys = { "nick", "phone", "avatar" };
			for (String key : keys) {
				putDefault(null, unit, key, "");
			}
			putDefault(null, unit, "is_friend", 0);
			putDefault(null, unit, "is_invited", 0);
			putDefault(null, unit, "last_invited_time", 0L);
		} catch (Exception e) {
			SocialLog.logDebugError("Plugin.DbCloser", "normalizeUnit", e);
		}
	}

	/** 推荐用户整理为邀请列表项。 */
	public static void saveRecommendUsers(JSONArray users) {
		for (int i = 0; users != null && i < users.length(); i++) {
			JSONObject user = users.optJSONObject(i);
			if (user != null) {
				normalizeUnit(user);
			}
		}
	}

	/** json没有key时放入默认值。 */
	public static void putDefault(Context context, JSONObject json, String key, Object value) throws Exception {
		if (!json.has(key)) {
			json.put(key, value);
		}
	}

	private static String findContactName(Context context, String phone) {
		Cursor cursor = queryContacts(context);
		try {
			while (cursor != null && cursor.moveToNext()) {
				if (phone.equals(normalizePhone(cursor.getString(0)))) {
					return cursor.getString(1);
				}
			}
		} catch (Exception e) {
			SocialLog.logDebugError("Plugin.DbCloser", "findContactName", e);
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	private static Cursor queryContacts(Context context) {
		try {
			ContentResolver resolver = context.getContentResolver();
			return resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { "data1", "display_name" }, null, null, null);
		} catch (Exception e) {
			SocialLog.logDebugError("Plugin.DbCloser", "queryContacts", e);
			return null;
		}
	}
}
