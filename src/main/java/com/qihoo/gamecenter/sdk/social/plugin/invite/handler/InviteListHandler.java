package com.qihoo.gamecenter.sdk.social.plugin.invite.handler;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.ContactsDatabase;
import com.qihoo.gamecenter.sdk.social.plugin.stat.DbCloser;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 邀请列表交出后：列表项只带手机号的md5，由手机通讯录找回号码，
 * 把 md5 ↔ 号码 ↔ 昵称 存入联系人映射表（contactsmap），供邀请短信与昵称查找使用。
 */
public class InviteListHandler {

	public void handle(Context context, List<JSONObject> list) {
		Map<String, String> phones = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { "data1" }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String phone = DbCloser.normalizePhone(cursor.getString(0));
				phones.put(Md5Util.md5(phone), phone);
			}
		} catch (Exception e) {
			SocialLog.logDebugError("Plugin.InviteListHandler", "read contacts", e);
		} finally {
			DbCloser.closeCursor(cursor);
		}
		Map<String, JSONObject> map = new HashMap<String, JSONObject>();
		try {
			for (JSONObject unit : list) {
				String md5 = unit.optString("phone", "");
				if (!TextUtils.isEmpty(md5) && phones.containsKey(md5)) {
					map.put(md5, new JSONObject().put("md5", md5).put("phone", phones.get(md5))
							.put("nick", unit.optString("nick", "")));
				}
			}
		} catch (Exception e) {
			SocialLog.logDebugError("Plugin.InviteListHandler", "map", e);
		}
		ContactsDatabase db = ContactsDatabase.getInstance(context);
		db.clearContactMap();
		db.addContactMd5Map(map);
	}
}
