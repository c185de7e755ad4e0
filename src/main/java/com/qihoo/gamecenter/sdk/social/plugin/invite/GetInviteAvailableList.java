package com.qihoo.gamecenter.sdk.social.plugin.invite;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResponse2;
import com.qihoo.gamecenter.sdk.social.plugin.SdkStrings;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.ContactsDatabase;
import com.qihoo.gamecenter.sdk.social.plugin.stat.AppParams;
import com.qihoo.gamecenter.sdk.social.plugin.stat.CallbackRunner;
import com.qihoo.gamecenter.sdk.social.plugin.stat.DbCloser;
import com.qihoo.gamecenter.sdk.social.plugin.stat.PrefUtil;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInviteAvailableList implements ActivityLauncher.Task {
	private static final Object LOCK = new Object();
	private InviteListWorker worker = null;

	private static GetInviteAvailableList instance = new GetInviteAvailableList();

	public static GetInviteAvailableList getInstance() {
		return instance;
	}

	private GetInviteAvailableList() {}

	private class InviteListWorker
	{
		private Map localContacts;
		private String dlgText = null;
		private Handler handler = new Handler(Looper.getMainLooper());

		// The result is built once both the local contacts thread and the server thread are done
		private AtomicInteger pendingCount = new AtomicInteger(2);
		private boolean running = false;
		private String lastQid = null;

		private Thread dlgThread = new Thread() {
			public void run() {
				SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "GetDlgTxt Thread Entered!");
				if (!InviteListWorker.this.isRunning()) {
					return;
				}

				dialogState = null;

				if (!InviteListWorker.this.isLoggedIn())
				{
					dialogState = InviteListWorker.STATE_NO_LOGIN;
				}

				if (TextUtils.isEmpty(dialogState))
				{
					boolean isExcludeOtherGameFriend = intent.getBooleanExtra(
							"exclud_other_game_friends", false);

					boolean oldIsExcludeOtherGameFriend = isExcludeOtherFriend(context);

					saveExcludeOtherFriend(context, isExcludeOtherGameFriend);

					if (isExcludeOtherGameFriend == oldIsExcludeOtherGameFriend)
					{
						boolean hasCache = hasCache();

						if (hasCache) {
							SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "has cache");
							JSONObject serverJson = new JSONObject();
							try {
								serverJson.put("errno", 0);
								serverJson.put("errmsg", "ok");
								JSONArray cacheArray = contactsDb.queryContacts(startIndex, countValue, AppParams.getAppKey(context, intent), intent.getStringExtra("nick_lick"));
								serverJson.put("data", cacheArray);
							} catch (JSONException e) {
							}
							cachedResult = serverJson;
							if (cachedResult != null) {
								dialogState = InviteListWorker.STATE_HAS_CACHE;
							}
						}
					}
				}
				
				if (TextUtils.isEmpty(dialogState))
				{
					String agreeAccessContacts = PrefUtil.getString(context, "usr_agree_access_contacts");

					if ("true".equals(agreeAccessContacts))
					{
						dialogState = InviteListWorker.STATE_USER_AGREE;
					}
					else
					{
						dialogState = fetchInviteText();
					}
				}

				handler.postDelayed(new Runnable() {
					public void run() {
						InviteListWorker.this.handleDialogState(InviteListWorker.this.dialogState);
					}
				}
				, 0L);
			}
		};

		private Thread syncThread = new Thread() {
			public void run() {
				if (!InviteListWorker.this.isRunning())
				{
					return;
				}

				localContacts = new HashMap();

				InviteListWorker.this.loadLocalContacts(localContacts);

				ContactsSyncTask.syncContacts(context, AppParams.getAppKey(context, intent), AccountManager.getAccessToken(), localContacts);

				SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "local contacts: ", localContacts);
				InviteListWorker.this.processResult();
			}
		};

		private Thread fetchThread = new Thread() {
			public void run() {
				if (!InviteListWorker.this.isRunning()) {
					return;
				}
				InviteListWorker.this.fetchServerList();
				InviteListWorker.this.processResult();
			}
		};
		private Context context;
		private Intent intent;
		private IDispatcherCallback callback;
		private String startIndex;
		private String countValue;
		private JSONObject serverRet;
		private JSONObject cachedResult;
		private String dialogState;
		private ContactsDatabase contactsDb;
		private final String[] simUris = {
				"content://icc/adn",
				"content://icc2/adn",
				"content://icc/adn1", "content://icc/adn2", "content://icc/adn/cdma","content://icc/adn/gsm",
				"content://icc/ruim/phonebook",
				"content://icc/sim/phonebook",
				"content://icc/subsim/phonebook",
				"content://icc/sim/phonebook",
				"content://icc/ruim/fdn",
				"content://icc/sim/fdn",
				"content://iccmsim/adn",
				"content://iccmsim/adn_sub2",
				"content://icc/adn_sub1",
				"content://icc/adn_sub2",
				"content://sim/adn"
		};

		public InviteListWorker(Context context) {
			this.contactsDb = ContactsDatabase.getInstance(context);
			this.lastQid = AccountManager.getQid();
		}

		private JSONArray sliceToJsonArray(List contentList) {
			try {
				int start = Integer.parseInt(startIndex);
				int count = Integer.parseInt(countValue);
				if (start >= 0 && count > 0) {
					// Clamp the page to the list so that a last, shorter page is not replaced by the whole list
					int end = (int) Math.min((long) start + count, (long) contentList.size());
					contentList = contentList.subList(Math.min(start, end), end);
				}
			} catch (Exception e) {
			}

			JSONArray arr = null;
			try {
				arr = new JSONArray();
				for (Object content : contentList) {
					arr.put(content);
				}
			} catch (Exception e) {
				SocialLog.logDebugError("Plugin.getInviteAvailableList.Worker", "", e);
				arr = null;
			}
			return arr;
		}

		private JSONObject validateResponse(JSONObject json) {
			JSONObject ret = json;
			if (ret == null) {
				return null;
			}
			try {
				int err = ret.optInt("errno", -1);
				if (err == 0)
				{
					return json;
				}
			}
			catch (Exception e) {
				SocialLog.logDebugError("Plugin.getInviteAvailableList.Worker", "", e);
			}
			return null;
		}

		private void showDialog(final IDispatcherCallback callback) {
			String title = SdkStrings.getString(SdkStrings.StringKey.access_contacts_dlg_title);

			String content = dlgText;

			String buttonText = "开始邀请";

			DbCloser.showConfirmDialog(context, intent, title, content, buttonText, callback);
		}

		private void handleDialogState(String dialogState) {
			if (STATE_NO_LOGIN.equals(dialogState)) {
				postResult(DbCloser.buildErrorJson(4001, "sdk user is not login"));
			}
			else if (STATE_USER_AGREE.equals(dialogState)) {
				startThreads();
			}
			else if ((STATE_OK.equals(dialogState)) && (!TextUtils.isEmpty(dlgText)))
			{
				showInviteDialog();
			}
			else if (STATE_HAS_CACHE.equals(dialogState))
			{
				if (cachedResult != null) {
					postResult(cachedResult.toString());
				} else {
					postResult(null);
				}
			}
			else if ((STATE_NO_DISPLAY.equals(dialogState)) || (STATE_ERROR.equals(dialogState)))
			{
				startThreads();
			}
			else
			{
				postResult(DbCloser.buildErrorJson(400, "http request exception"));
			}
		}

		private void fetchRecommendUsers(List contacts, Map localContacts, Set contactPhoneList)
		{
			SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "doFetchRecommenUser Entry!");
			String reccomendStr = new GetRecommendUserTask(context).getSynchronized(context, intent);

			if (TextUtils.isEmpty(reccomendStr)) {
				SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "recommend user return empty!");
				return;
			}

			try
			{
				JSONObject json = new JSONObject(reccomendStr);
				int err = json.optInt("errno", -1);

				if (0 == err) {
					JSONObject data = json.optJSONObject("data");
					if (data != null) {
						JSONArray array = data.optJSONArray("recommusers");
						if ((array != null) && (array.length() > 0)) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject unitJson = array.getJSONObject(i);
								if (unitJson != null) {
									if (filterContact(unitJson, localContacts, true, contactPhoneList, false)) {
										unitJson.put("group", "recommend");
										contacts.add(unitJson);
									}
								}
							}
						}
					}
				}
			}
			catch (Exception e) {
				SocialLog.logDebugError("Plugin.getInviteAvailableList.Worker", "doFetchRecommenUser Exception!", e);
			}
		}

		private void mergeLocalPhones(Map localContacts, Set contactPhoneList, List resultList)
		{
			try
			{
				List allContacts = loadContactCache();

				if (allContacts == null) return;

				for (Object oUnit : allContacts) {
					if (oUnit != null) {
						JSONObject unit = (JSONObject) oUnit;
						SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "updateMap unit: ", unit);
						String phone = unit.optString("phone", "");

						if (!TextUtils.isEmpty(phone)) {
							phone = DbCloser.resolvePhone(context, phone);
							if (TextUtils.isEmpty(phone)) {
								SocialLog.logMessage("Plugin.getInviteAvailableList.Worker",
									"updateMap phone in unit not exist!");
								continue;
							}
						}

						if (contactPhoneList.contains(phone)) {
							SocialLog.logMessage("Plugin.getInviteAvailableList.Worker",
									"updateMap detect phone already in combined!");
							continue;
						}

						if (!localContacts.containsKey(phone)) {
							SocialLog.logMessage("Plugin.getInviteAvailableList.Worker",
									"updateMap detect phone not exist in local contacts!");
							continue;
						}

						String unitQid = unit.optString("qid", "");

						if ((TextUtils.isEmpty(unitQid)) || (!unitQid.equals(AccountManager.getQid())))
						{
							contactPhoneList.add(phone);

							if (unit.has("newadd"))
							{
								int newAdd = unit.optInt("newadd", 0);
								unit.remove("newadd");
								if (1 == newAdd) {
									SocialLog.logMessage("Plugin.getInviteAvailableList.Worker",
										"new add = ", unit);
									continue;
								}
							}

							unit.put("otherfriend", "0");

							unit.put("is_friend", 0);

							unit.put("is_invited", 0);

							String nick = unit.optString("nick");
							String qid = unit.optString("qid");
							nick = DbCloser.resolveNick(context, nick, qid, phone, null, false);
							unit.put("nick", nick);

							unit.put("last_invited_time", 0);

							unit.put("group", "contacts");

							DbCloser.normalizeUnit(unit);

							unit.put("group", "contacts");
							resultList.add(unit);

							SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "updateMap unit proced is : ", unit);
						}
						else
						{
							contactPhoneList.add(phone);
						}
					}
				}
			}
			catch (Exception e) {
				SocialLog.logDebugError("Plugin.getInviteAvailableList.Worker", "", e);
			}
		}

		private void setRunning(boolean running) {
			this.running = running;
		}

		private boolean filterContact(JSONObject json, Map localContacts, boolean isRecommend, Set contactPhoneList, boolean forceNotRecommend)
		{
			try
			{
				String phone = json.optString("phone", "");
				String qid = json.optString("qid", "");
				String nick = json.optString("nick", "");

				if (!TextUtils.isEmpty(phone))
				{
					phone = DbCloser.resolvePhone(context, phone);
					if (TextUtils.isEmpty(phone))
					{
						phone = "";
						if ((TextUtils.isEmpty(qid)) && (!forceNotRecommend))
						{
							return false;
						}

						json.put("phone", "");
					}

				}

				if (!TextUtils.isEmpty(phone))
				{
					if (contactPhoneList.contains(phone)) {
						return false;
					}

					contactPhoneList.add(phone);
				}

				if ((forceNotRecommend) && (TextUtils.isEmpty(nick))) {
					return false;
				}

				if (isRecommend)
				{
					nick = DbCloser.resolveNick(context, nick, qid, phone, localContacts, false);

					if ((nick.startsWith("无名大侠")) && (TextUtils.isEmpty(json.optString("nick", "")))) {
						return false;
					}

					if ((nick != null) && (!nick.equals(json.optString("nick", "")))) {
						json.put("nick", nick);
					}
				}

				DbCloser.normalizeUnit(json);
			} catch (Exception e) {
				SocialLog.logDebugError("Plugin.getInviteAvailableList.Worker", "", e);
			}
			return true;
		}

		private void showInviteDialog() {
			showDialog(new IDispatcherCallback() {
				public void onFinished(String data) {
					InviteListWorker.this.onDialogResult(data);
				}
			});
		}

		private void onDialogResult(String data) {
			if ("true".equals(data))
			{
				String agreeAccessContacts = PrefUtil.getString(context, "usr_agree_access_contacts");

				if (!"true".equals(agreeAccessContacts)) {
					PrefUtil.putString(context, "usr_agree_access_contacts", "true");
				}
				startThreads();
			}
			else
			{
				skipDialog();
			}
		}

		private void saveContacts(List contacts) {
			synchronized (GetInviteAvailableList.LOCK) {
				contactsDb.clearContacts();
				contactsDb.addContacts(contacts, AppParams.getAppKey(context, intent));
			}
		}

		private void loadLocalContacts(Map contacts) {
			readContacts(contacts);
			readSimContacts(contacts);
		}

		private void postResult(final String result) {
			if (callback == null) {
				return;
			}
			handler.post(new Runnable() {
				public void run() {
					SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "GetInviteAvailableList result is ", result);
					String ret = result;
					if (ret == null)
					{
						ret = DbCloser.buildErrorJson(400, "http request exception");
					}

					InviteListWorker.this.callback.onFinished(ret);
				}
			});
		}

		private void readContacts(Map contacts) {
			if (context == null) {
				return;
			}

			Pattern phoneRegex = Pattern.compile("1[2-9][0-9]{9}$");

			ContentResolver resolver = context.getContentResolver();

			if (resolver == null) {
				return;
			}
			try
			{
				String[] phoneProjection = {
					"data1", "display_name" };

				Cursor cursor = resolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					phoneProjection, null, null, null);

				if (null != cursor) {
					while ((cursor.moveToNext()) && (isRunning())) {
						String phone = cursor.getString(0);
						String name = cursor.getString(1);

						phone = DbCloser.normalizePhone(phone);

						if ((phoneRegex.matcher(phone).matches()) && 
							(!contacts.containsKey(phone)))
						{
							contacts.put(phone, name);
						}

					}

					cursor.close();
				}
			}
			catch (Exception e) {
			}
		}

		private boolean isLoggedIn() {
			if (intent == null) {
				return false;
			}
			return !TextUtils.isEmpty(AccountManager.getLoginAccount());
		}

		private JSONObject getCachedContact(String phone) {
			if (!PrefUtil.getBoolean(context, "load_contact_cache")) {
				return null;
			}
			return ContactsSyncTask.getUserInfo(context, phone);
		}

		private void startThreads() {
			syncThread.start();
			fetchThread.start();
		}

		private void skipDialog() {
			localContacts = new HashMap();

			pendingCount.decrementAndGet();

			fetchThread.start();
		}

		private void fetchServerList() {
			serverRet = null;
			HttpResponse2 ret = CallbackRunner.run(context, new CallbackRunner.Request() {
				@Override
				public HttpResponse2 execute() {
					return requestFriendList();
				}
			});

			if ((ret != null) && (ret.json != null)) { serverRet = validateResponse(ret.json);
			}
			if (serverRet == null)
				try {
					serverRet = new JSONObject("{\"errno\" : 0,\"errmsg\" : \"ok\",\"data\" : {\"friends\" : [],\"weibofriends\" : [ ],\"invitedfriends\" : []}}");
				} catch (Exception e) {
				}
		}

		private HttpResponse2 requestFriendList() {
			List leftNameValues = new ArrayList();

			String _appid = AppParams.getAppKey(context, intent);
			String _nonce = DbCloser.createNonce();

			String _access_token = AccountManager.getAccessToken();

			leftNameValues.add(new HttpParams2.NameValue("appid", _appid));
			leftNameValues.add(new HttpParams2.NameValue("nonce", _nonce));

			List rightNameValues = new ArrayList();
			rightNameValues.add(new HttpParams2.NameValue("access_token", _access_token));
			rightNameValues.add(new HttpParams2.NameValue("sdkver", HttpParams2.getSdkVersion()));
			
			String DesKey = DbCloser.createDesKey();
			String url = DbCloser.buildUrl("http://relation.service.example/11/friend/getallfriend?",
					leftNameValues, rightNameValues, rightNameValues, DesKey);

			String serverResult = ServerAgentWrap.fetchResultWithValue(context, url, DesKey);

			SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "appid=", _appid);
			SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "nonce=", _nonce);
			SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "url=", url);
			SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "result=", serverResult);

			HttpResponse2 response = null;
			if (isRunning())
			{
				response = DbCloser.parseResponse("Plugin.getInviteAvailableList.Worker", context, serverResult, DesKey, url);
			}

			return response;
		}

		private void processResult() {
			if (pendingCount.decrementAndGet() <= 0)
			{
				SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "server_ret_json: ", serverRet);
				cachedResult = serverRet;

				long end = 0L;
				JSONObject ret = serverRet;
				try {
					int err = ret.getInt("errno");
					if (err == 0) {
						List resultListview = new ArrayList();
						JSONObject data = ret.getJSONObject("data");
						JSONArray friends = data.optJSONArray("friends");
						JSONArray invites = data.optJSONArray("invitedfriends");

						boolean isExcludeOtherGameFriend = intent.getBooleanExtra("exclud_other_game_friends", false);

						int limitNumber = data.optInt("friendlimit", 0);

						if ((isExcludeOtherGameFriend) || (1 != limitNumber)) {
							limitNumber = 0;
						} else {
							limitNumber = 1;
						}

						Set contactPhoneList = new HashSet();

						long start = System.currentTimeMillis();

						DbCloser.openDatabase(context);

						if ((friends != null) && (friends.length() > 0)) {
							SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "isExcludeOtherGameFriend = ", Boolean.valueOf(isExcludeOtherGameFriend));
							for (int i = 0; i < friends.length(); i++) {
								JSONObject unit = friends.getJSONObject(i);
								if (unit != null) {
									int is_played_this_game = unit.optInt("is_played_this_game", 0);
									if ((isExcludeOtherGameFriend) || (1 == is_played_this_game)) {
										filterContact(unit, localContacts, false, contactPhoneList, false);
									} else {
										SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "not play this game: ", unit);
										if (filterContact(unit, localContacts, true, contactPhoneList, false))
										{
											unit.put("group", "recommend");

											unit.put("otherfriend", "2");
											resultListview.add(unit);
										}
									}
								}
							}
						}

						if (limitNumber == 0)
						{
							if ((invites != null) && (invites.length() > 0)) {
								for (int k = 0; k < invites.length(); k++) {
									JSONObject unit = invites.getJSONObject(k);
									if (unit == null) {
										continue;
									}
									SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "invited friends: ", unit);
									String inviteUnitQid = unit.optString("qid");

									JSONObject newUnit = unit;
									if (TextUtils.isEmpty(inviteUnitQid)) {
										String invitePhone = unit.optString("phone", "");

										if (!TextUtils.isEmpty(invitePhone)) {
											newUnit = getCachedContact(invitePhone);
											if (newUnit == null) {
												newUnit = unit;
											} else {
												try {
													newUnit.optString("qid", "");
													newUnit.put("is_friend", unit.optInt("is_friend", 0));
													newUnit.put("is_invited", unit.optInt("is_invited", 0));
													newUnit.put("last_invited_time", unit.optInt("last_invited_time", 0));
													SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "invited friends add user info :", newUnit);
												} catch (Exception e) {
													newUnit = unit;
													SocialLog.logDebugError("Plugin.getInviteAvailableList.Worker", "", e);
												}
											}
										}
									}
									
									if (filterContact(newUnit, localContacts, true, contactPhoneList, false)) {
										if (!TextUtils.isEmpty(newUnit.optString("phone", ""))) {
											newUnit.put("group", "contacts");

											newUnit.put("otherfriend", "0");
										}
										else
										{
											newUnit.put("group", "recommend");

											newUnit.put("otherfriend", "2");
										}

										resultListview.add(newUnit);
									}
								}
							}

							end = System.currentTimeMillis();

							SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "process server ret cost = ", Long.valueOf(end - start));

							start = System.currentTimeMillis();

							if (localContacts.size() > 0) {
								mergeLocalPhones(localContacts, contactPhoneList, resultListview);
							}

							SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "update from phone qid data cost = ", Long.valueOf(System.currentTimeMillis() - start));

							start = System.currentTimeMillis();

							String qid = AccountManager.getBoundPhoneHash();

							if (localContacts.size() > 0) {
								Iterator it = localContacts.keySet().iterator();

								while (it.hasNext()) {
									String key = (String)it.next();
									if (!contactPhoneList.contains(key))
									{
										String encrytPhone = Md5Util.md5(key);

										if ((!TextUtils.isEmpty(qid)) && (encrytPhone.endsWith(qid)))
										{
											continue;
										}

										String nick = "";

										nick = DbCloser.resolveNick(context, nick, "", key, localContacts, false);
										JSONObject unit = new JSONObject();
										unit.put("is_friend", 0);
										unit.put("qid", "");
										unit.put("phone", encrytPhone);
										unit.put("is_invited", 0);
										unit.put("nick", nick);
										unit.put("last_invited_time", 0);
										unit.put("avatar", "");
										unit.put("otherfriend", "0");

										unit.put("group", "contacts");
										resultListview.add(unit);

										SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "add local contact: ", unit);
									}
								}
							}

							SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "add local phones cost = ", Long.valueOf(System.currentTimeMillis() - start));

							start = System.currentTimeMillis();
						}

						SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "save cache data: ", resultListview);

						if (resultListview.size() <= 0) {
							SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "sortlist is empty");
							fetchRecommendUsers(resultListview, localContacts, contactPhoneList);
						}

						String currentQid = AccountManager.getQid();
						if ((!TextUtils.isEmpty(currentQid)) && (!TextUtils.isEmpty(lastQid)) && (!currentQid.equals(lastQid)))
						{
							new com.qihoo.gamecenter.sdk.social.plugin.invite.handler.InviteListHandler().handle(context, resultListview);
							postResult(null);
							return;
						}

						sortInviteList(resultListview);

						SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "sort data cost = ", Long.valueOf(System.currentTimeMillis() - start));

						start = System.currentTimeMillis();

						JSONArray resultArray = sliceToJsonArray(resultListview);

						if (resultArray != null) {
							ret.remove("data");
							ret.put("data", resultArray);
						} else {
							JSONArray emptyArray = new JSONArray();
							ret.remove("data");
							ret.put("data", emptyArray);
						}
						cachedResult = ret;

						postResult(cachedResult.toString());

						saveContacts(resultListview);
						new com.qihoo.gamecenter.sdk.social.plugin.invite.handler.InviteListHandler().handle(context, resultListview);

						return;
					}
				}
				catch (Exception e)
				{
					SocialLog.logDebugError("Plugin.getInviteAvailableList.Worker", "", e);
				} finally {
					DbCloser.closeDatabase(context);
				}

				postResult(cachedResult.toString());
			}
		}

		private String fetchInviteText()
		{
			String appKey = AppParams.getAppKey(context, intent);
			long tick = System.currentTimeMillis();

			String url = "http://cdn.service.example/html/gamecenter/invitetext.json?time=" + Long.toString(tick);
			String json = ServerAgentWrap.fetchResult(context, url);

			if (json != null) {
				SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "Json = ", json);
				try {
					JSONObject jsonObj = new JSONObject(json);
					dlgText = jsonObj.getString("text");

					SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "DlgText = ", dlgText);

					String appDisplay = jsonObj.optString(appKey, "");
					if (appDisplay.equals("1"))
					{
						return STATE_NO_DISPLAY;
					}

					if ((dlgText != null) && (!TextUtils.isEmpty(dlgText)))
					{
						return STATE_OK;
					}
				} catch (Exception e) {
					SocialLog.logDebugError("Plugin.getInviteAvailableList.Worker", "", e);
				}
			}

			SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "getInviteDlgText failed");
			return STATE_ERROR;
		}

		private boolean isRunning() {
			return this.running;
		}

		private List loadContactCache() {
			if (!PrefUtil.getBoolean(context, "load_contact_cache")) {
				return null;
			}

			List utList = ContactsSyncTask.loadContacts(context);

			if (utList == null) {
				SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", "Syn Contact Data is null");
			}

			return utList;
		}

		private boolean hasCache() {
			boolean result = false;
			synchronized (GetInviteAvailableList.LOCK) {
				result = contactsDb.hasContacts(AppParams.getAppKey(context, intent));
			}
			return result;
		}

		private static final String STATE_OK = "ok";
		private static final String STATE_ERROR = "error";
		private static final String STATE_NO_LOGIN = "noLogin";
		private static final String STATE_USER_AGREE = "userAgree";
		private static final String STATE_HAS_CACHE = "hascache";
		private static final String STATE_NO_DISPLAY = "no_dialog_show";

		public void stop() {
			setRunning(false);
		}

		public void start(Context context, Intent intent, IDispatcherCallback callback) {
			this.context = context;
			this.intent = intent;
			this.callback = callback;
			this.startIndex = intent.getStringExtra("start");
			this.countValue = intent.getStringExtra("count");
			setRunning(true);
			this.dlgThread.start();
		}

		protected void readPhonesFromUri(Context context, String uriStr, Map contacts)
		{
			if ((contacts == null) || (context == null)) {
				return;
			}

			Pattern phoneRegex = Pattern.compile("1[2-9][0-9]{9}$");

			Cursor cur = null;
			SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", new Object[] { "read uri : " + uriStr });
			try {
				Uri iccUri = Uri.parse(uriStr);
				String[] projection = { "name", "number" };

				cur = context.getContentResolver().query(iccUri, projection, null, null, null);

				if (cur != null) {
					while (cur.moveToNext()) {
						String name = cur.getString(cur.getColumnIndex("name"));
						String phone = cur.getString(cur.getColumnIndex("number"));
						SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", new Object[] { "phone=" + phone + ", name=" + name });
						phone = DbCloser.normalizePhone(phone);
						if ((phoneRegex.matcher(phone).matches()) && (!contacts.containsKey(phone)))
						{
							SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", new Object[] { "add phone=" + phone + ", name=" + name });
							contacts.put(phone, name);
						}
					}

					cur.close();
				}
			} catch (Throwable e) {
				e.printStackTrace();
				if (cur != null)
				{
					cur.close();
				}
			}
		}

		public void readSimContacts(Map contacts)
		{
			if ((contacts == null) || (context == null)) {
				return;
			}

			SocialLog.logMessage("Plugin.getInviteAvailableList.Worker", new Object[] { "readContactFromSim begin ================ " });

			for (String uriStr : this.simUris) {
				readPhonesFromUri(context, uriStr, contacts);
			}

		}
	}

	@Override
	public void run(Context context, Intent intent, IDispatcherCallback callback)
	{
		cancel();

		this.worker = new InviteListWorker(context);
		this.worker.start(context, intent, callback);
	}

	public void cancel()
	{
		if (this.worker != null) {
			this.worker.stop();
			this.worker = null;
		}
	}

	private void saveExcludeOtherFriend(Context context, boolean value)
	{
		PrefUtil.putBoolean(context, "last_exclude_other_friend_param", value);
	}

	private boolean isExcludeOtherFriend(Context context) {
		return PrefUtil.getBoolean(context, "last_exclude_other_friend_param");
	}

	private void sortInviteList(List list) {
		if (list != null)
			Collections.sort(list, new Comparator() {
				public int compareFriends(JSONObject object1, JSONObject object2) {
					int ret = 0;
					String objStr1 = object1.optString("otherfriend", "0");
					String objStr2 = object2.optString("otherfriend", "0");

					if (objStr1 == null)
						ret = 1;
					else if (objStr2 == null)
						ret = -1;
					else if (objStr1.equals(objStr2)) {
						objStr1 = object1.optString("nick", "");
						objStr2 = object2.optString("nick", "");
						ret = Collator.getInstance(Locale.CHINA).compare(objStr1, objStr2);
					}
					else
					{
						ret = objStr2.compareTo(objStr1);
					}

					return ret;
				}

				public int compare(Object object1, Object object2) {
					return compareFriends((JSONObject)object1, (JSONObject)object2);
				}
			});
	}
}
