/*
 * Keeps a local SQLite cache of the contacts the server matched against the device address book,
 * and runs the upload that refreshes it. syncContacts checks a per-user last-sync timestamp. It
 * then hashes the address-book keys on a background thread and sends them through queryPhoneQids.
 * The reply goes first to cacheContacts, which replaces the cached rows, and then to
 * saveNewContacts, which forwards entries flagged newadd. loadContacts and getUserInfo read the
 * cache through one shared ContactsCacheHelper, whose query and update methods serialize on a
 * single static lock.
 */
package com.qihoo.gamecenter.sdk.social.plugin.invite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2.NameValue;
import com.qihoo.gamecenter.sdk.social.plugin.stat.CallbackRunner;
import com.qihoo.gamecenter.sdk.social.plugin.stat.DbCloser;
import com.qihoo.gamecenter.sdk.social.plugin.stat.PrefUtil;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Syncing contacts from server, cache the data from server.
 * "Cache of data from server" , "Contacts from address book" are both contains useful data.
 * It contains cached list and contact-sync task.
 */
public class ContactsSyncTask {
	/**
	 * Creates the shared helper on first use, so the readers work before any sync has run. Returns
	 * every cached row whose data column parses as JSON.
	 */
	public static List<JSONObject> loadContacts(Context context) {
	    if (cacheHelper == null)
	    	cacheHelper = ContactsCacheHelper.getInstance(context);
	    
	    return cacheHelper.getContacts();	    
	}
	
	/**
	 * Returns the cached server entry for one phone value, or null when no row matches or the
	 * lookup fails.
	 */
	public static JSONObject getUserInfo(Context context, String inNum) {
	    if (cacheHelper == null)
	    	cacheHelper = ContactsCacheHelper.getInstance(context);
	    
		return cacheHelper.getUserInfoFromPhone(inNum); 
	}

	/**
	 * Set lazily by the static readers and by cacheContacts; once set, it holds the
	 * ContactsCacheHelper singleton.
	 */
	private static ContactsCacheHelper cacheHelper = null;
	private static boolean syncing = false;

	/**
	 * Owns the sync_contacts table: one row per server entry, with qid, phone and the whole entry
	 * as JSON text in data.
	 */
	public static final class ContactsCacheHelper extends SQLiteOpenHelper {
		/**
		 * Serializes the query, clear and save methods against each other across threads.
		 */
		private static final Object lock = new Object();
		private static ContactsCacheHelper instance = null;
		private static final String DB_NAME = "com.qihoo.gamecenter.cache";
		/**
		 * Raising this makes onUpgrade drop and recreate the table, which discards the cached
		 * rows.
		 */
		private static final int DB_VER = 3;
		
		/**
		 * Synchronized on the class so two threads cannot each build a helper; the Context passed
		 * on later calls is ignored.
		 */
		public static synchronized ContactsCacheHelper getInstance(Context context) {
			if (instance == null)
				instance = new ContactsCacheHelper(context);
			return instance;
		}
		
		private ContactsCacheHelper(Context context) {
			super(context, DB_NAME, null, DB_VER);
		}
		
		/**
		 * Takes the first row whose phone equals inNum, since saveContacts does not enforce unique
		 * phones. Stored data that is not valid JSON is logged and yields null, the same as a
		 * miss.
		 */
		public JSONObject getUserInfoFromPhone(String inNum) {
			JSONObject retUser = null;
			SocialLog.logMessage("Plugin.SyncContactsTask", new Object[] {"getUserInfoFromPhone begin " + inNum});
			synchronized (lock) {
				SQLiteDatabase db = null;
				Cursor c = null;
				try {
					try {
						db = getReadableDatabase();
						c = db.query("sync_contacts", new String[] { "data" },
								"phone=?", new String[] { inNum }, null,
								null, null, null);
						if (c != null && c.getCount() != 0) {
							if (c.moveToFirst()) {
								String data = c.getString(c.getColumnIndex("data"));
								SocialLog.logMessage("Plugin.SyncContactsTask", new Object[] {"get data: " + data});
								retUser = new JSONObject(data);
							}
						}
					} catch (Exception e) {
						SocialLog.logDebugError("Plugin.SyncContactsTask", "query phone " + inNum + " failed!" , e); 
					}
				} finally {
					// Closing in finally releases the cursor and database even when the query or
					// the JSON parse throws.
					if (c != null) {
						c.close();
					}
					if (db != null) {
						db.close();
					}
				}
			}
			SocialLog.logMessage("Plugin.SyncContactsTask", new Object[] {"getUserInfoFromPhone fine" });
			return retUser;
		}

		/**
		 * Deletes every cached row. A missing table or an unavailable database is silently
		 * ignored.
		 */
		public void clearContacts() {
			synchronized (lock) {
				SQLiteDatabase db = null;
				try {
					db = getWritableDatabase();
					try{
						db.execSQL("delete from sync_contacts");
					} catch (Exception e) {
						// table not exist? fail
					}
				} catch (Exception e) {
					// database not available, nothing to clear
				} finally {
					if (db != null) {
						db.close();
					}
				}
			}
		}

		/**
		 * Inserts each array element as a row inside one transaction. If any element is not a JSON
		 * object, getJSONObject throws and setTransactionSuccessful is skipped, so endTransaction
		 * rolls back the whole batch. A missing qid or phone is stored as an empty string.
		 * Existing rows are kept, so callers clear first.
		 */
		public void saveContacts(JSONArray array) {
			SocialLog.logMessage("Plugin.SyncContactsTask", "saveContactsCache size : " + array.length());
			synchronized (lock) {
				SQLiteDatabase db = getWritableDatabase();
				try {
					db.beginTransaction();
					for (int i = 0; i < array.length(); i++) {
						JSONObject jobj = array.getJSONObject(i);
						ContentValues cv = new ContentValues();
						String qid = jobj.optString("qid", "");
						String phone = jobj.optString("phone", "");
						// The whole entry, including qid and phone, is stored so readers get back
						// every field the server sent.
						String data = jobj.toString();
						cv.put("qid", qid);
						cv.put("phone", phone);
						cv.put("data", data);
						SocialLog.logMessage("Plugin.SyncContactsTask", new Object[] {"addContacts  qid = " + qid +
								", phone = " + phone + ", data = " + data});
						db.insert("sync_contacts", null, cv);
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
					SocialLog.logDebugError("Plugin.SyncContactsTask", "saveContactsCache  error : ", e);
				} finally {
					if (db != null) {
						db.endTransaction();
						db.close();
					}
				}

			}
		}

		/**
		 * A row with unparseable data is skipped without stopping the scan. A failure in the
		 * cursor walk ends it early and returns whatever was collected so far.
		 */
		public List<JSONObject> getContacts() {
			SocialLog.logMessage("Plugin.SyncContactsTask", new Object[] { "getContactsCache begin" });
			List<JSONObject> ret = new ArrayList<JSONObject>();
			synchronized (lock) {
				SQLiteDatabase db = getReadableDatabase();
				Cursor c = db.rawQuery("select * from sync_contacts",
						new String[] {});
				try {
					while (c.moveToNext()) {
						String data = c.getString(c.getColumnIndex("data"));
						try {
							JSONObject jObj = new JSONObject(data);
							ret.add(jObj);
						} catch (Exception e) {
							// ignore, invalid data
						}
					}
				} catch (Exception e) {
					SocialLog.logMessage("Plugin.SyncContactsTask", new Object[] {
							"getContactsCache false" });
				} finally {
					if (c != null) {
						c.close();
					}
					SocialLog.logMessage("Plugin.SyncContactsTask", new Object[] { "getContactsCache end!"});
				}
			}

			return ret;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS sync_contacts");
			db.execSQL("CREATE TABLE sync_contacts" + "("
					+ "qid TEXT,phone TEXT,data TEXT," + "memo1 TEXT,memo2 TEXT"
					+ ");");
		}

		/**
		 * Any version change discards the cache. The table stays empty until a later sync stores
		 * new data.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS sync_contacts");
			db.execSQL("CREATE TABLE sync_contacts" + "("
					+ "qid TEXT,phone TEXT,data TEXT," + "memo1 TEXT,memo2 TEXT"
					+ ");");
		}
	}
	
	/**
	 * The key is the fixed prefix plus inKey, so each user id keeps its own timestamp.
	 */
	public static void saveLastSyncTime(Context context, String inKey, long timeVal) {
		PrefUtil.putLong(context, (LAST_SYNC_CONTACTS_TIME + inKey), timeVal);
	}
	
	/**
	 * try to load contacts from server at background.
	 * @param context
	 */
	public static void syncContacts(final Context context, final String appKey, 
			final String token, final Map addrList) {

		// This check runs on the caller's thread. If the stored time is at most 86400000 ms (24 ×
		// 60 × 60 × 1000, one day) in the past, nothing starts. Only cacheContacts writes the
		// timestamp, and only after a non-empty reply, so an empty or failed reply lets the next
		// call retry at once.
		long lastTime = getLastSyncTime(context, AccountManager.getUserId());
		long curTime = System.currentTimeMillis();
		// check if it is need to sync.
		// sync only need at least one day interval
		if ((curTime - lastTime) <= 86400000L) {
			return;
		}
		
		syncing = true;

       new Thread() {
    	   public void run() {
    		   // With a null map the thread does nothing. Only the map's keys are used, and each
    		   // is uploaded as its MD5 hash.
    		   if (addrList != null) { // valid address book
    			   // change type of list from map to list
    			   JSONArray list = new JSONArray();				
    			   Iterator iter = addrList.keySet().iterator();
    			   while (iter.hasNext()) {
    				   String key = (String) iter.next();
    				   list.put(Md5Util.md5(key));
    			   }
    			   // do http thing
    			   String tList = uploadContacts(context, appKey, token, list);
               // cache the data returned by the server
               cacheContacts(context, tList);
               // try to save un-invite contacts
               saveNewContacts(context, tList, appKey);
    		   }
    		   super.run();
    	   }
       }.start();
	}

	private static final String LAST_SYNC_CONTACTS_TIME = "last_sync_contacts_time";

	/**
	 * buildSignedParams must return exactly two entries: the signed URL, then the sign id.
	 * Otherwise the base URL is used and signid is sent as null. The reply is decrypted with the
	 * same generated key that was used for signing.
	 */
	private static String queryPhoneQids(Context context, String param, String appKey, String token) {
		String desKey = DbCloser.generateDesKey();
		String febUrl = "http://daemon.relation.service.example/6/friend/getphoneqids?";

		List<NameValue> nameValueList = new ArrayList<NameValue>();
		String nonce = DbCloser.generateNonce();
		nameValueList.add(new NameValue("appid", appKey));
		nameValueList.add(new NameValue("nonce", nonce));

		List<NameValue> bodyParamList2 = new ArrayList<NameValue>();
		bodyParamList2.add(new NameValue("tlist", param));
		bodyParamList2.add(new NameValue("access_token", token));

		String strUrl = febUrl;
		String strSignId = null;
		List<NameValue> listResult = DbCloser.buildSignedParams(febUrl, nameValueList, bodyParamList2, bodyParamList2, desKey);
		if (listResult != null && 2 == listResult.size()) {
			strUrl = listResult.get(0).getValue();
			strSignId = listResult.get(1).getValue();
		}

		String serverRet = null;
		ArrayList<NameValuePair> listParam = new ArrayList<NameValuePair>();
		listParam.add(new ParamPair("signid", strSignId));

		SocialLog.logMessage("Plugin.SyncContactsTask", new Object[] { "appid=" + appKey });
		SocialLog.logMessage("Plugin.SyncContactsTask", new Object[] { "nonce=" + nonce });
		SocialLog.logMessage("Plugin.SyncContactsTask", new Object[] { "tlist=" + param });
		SocialLog.logMessage("Plugin.SyncContactsTask", new Object[] { "strSignId=" + strSignId });

		String ret = DbCloser.decrypt(ServerAgentWrap.fetchListResultWithValue(context, listParam, strUrl, desKey), desKey);
		SocialLog.logMessage("Plugin.SyncContactsTask", new Object[] { "server_ret=" + ret });

		serverRet = ret;

		return serverRet;
	}

	/**
	 * Caps the upload at the first 5000 entries: a list of 7200 hashes sends indices 0 to 4999 and
	 * drops the rest. Any exception is logged and null is returned, which both later steps treat
	 * as no data.
	 */
	private static String uploadContacts(final Context context, final String appKey, final String token, JSONArray list) {
		String data = null;
		try {
			if (list.length() > 5000) {
				JSONArray allArray = new JSONArray();				
				for (int count = 0; count < 5000; count++) { 
					allArray.put(list.get(count));
				}
				list = allArray;
			}
			final String jsonData = list.toString();
			data = CallbackRunner.run(context, new CallbackRunner.ResultSupplier() {
				public String get() {
					return queryPhoneQids(context, jsonData, appKey, token);
				}
			});
		} catch (Exception e) {
			SocialLog.logDebugError("Plugin.SyncContactsTask", "" , e);
		}

		return data;
	}

	private static long getLastSyncTime(Context context, String inKey) {
		return PrefUtil.getLong(context, (LAST_SYNC_CONTACTS_TIME + inKey));
	}

	/**
	 * Only a reply with a non-empty data array replaces the cache, so an error or empty reply
	 * keeps the previous contacts. load_contact_cache is false while the old rows are cleared and
	 * the new ones written, and is set true afterwards. Parse failures are swallowed.
	 */
	private static void cacheContacts(Context context, String dataStr) {
		try {
			JSONObject returnObj = new JSONObject(dataStr);
			JSONArray jArray = returnObj.optJSONArray("data");
			if (jArray != null && jArray.length() > 0) {
				// add a flag to mark contact cache finish or not this flag is
				// set false at beginning of cache, and after cache finish, this flag will set true
				PrefUtil.putBoolean(context, "load_contact_cache", false);
				
				if (cacheHelper == null)
					cacheHelper = ContactsCacheHelper.getInstance(context);
				// clear old contacts data, we only sync last contacts
				cacheHelper.clearContacts();
				// cache it
				cacheHelper.saveContacts(jArray);
			
				// set flag contact cache is finished
				PrefUtil.putBoolean(context, "load_contact_cache", true);
				saveLastSyncTime(context, AccountManager.getUserId(), System.currentTimeMillis());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Save new contact if has.
	 * NOTE: please call it after "cacheContacts" at once time. 
	 * @param result
	 */
	private static void saveNewContacts(Context context, String result, String appkey) {
		// Uses the same reply as cacheContacts and keeps only entries whose newadd equals 1. For
		// example, entries with newadd 1, 0 and absent yield one. The kept entries are wrapped as
		// a data array for RankFriendStore, and nothing is saved when none match.
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jobj = new JSONObject(result);
				JSONArray jarr = jobj.optJSONArray("data");
				if (jarr != null) {
					JSONArray absentArr = new JSONArray();
					for (int i = 0; i < jarr.length(); i++) {
						JSONObject thisObj = jarr.getJSONObject(i);
						if (thisObj.has("newadd") &&
								1 == thisObj.optInt("newadd", 0)) {
							absentArr.put(thisObj);
						}
					}
					if (absentArr.length() > 0) {
						JSONObject updatedjObj = new JSONObject();
						updatedjObj.put("data", absentArr);
						try {
							RankFriendStore.save(context, updatedjObj.toString(), appkey);
						} catch (Exception e) {
							// need not to handle
							SocialLog.logDebugError("Plugin.SyncContactsTask", "" , e);
						}
					}
				}
			} catch (Exception e) {
				SocialLog.logDebugError("Plugin.SyncContactsTask", "" , e);
			}
		}
	}

	/**
	 * Minimal NameValuePair carrying the signid form field.
	 */
	private static class ParamPair implements NameValuePair {
		private String name = null;
		private String value = null;

		ParamPair(String name, String param) {
			this.name = name;
			this.value = param;
		}

		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public String getValue() {
			return this.value;
		}	
	}
}
