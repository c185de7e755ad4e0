/*
 * Fetches exit-popup info on a background thread and hands it to a BaseTask.Callback on the UI
 * thread. requestQuitInfo signs a URL from the app id, nonce and access token, fetches it through
 * ServerAgentWrap and decrypts the reply. It uses one DES key from HttpParams2 for signing,
 * fetching and decrypting, then parses the JSON into a QuitInfoResult of QuitInfoItem entries.
 * handleResult turns a null result into errno -1; the context and callback from the constructor
 * are used in both stages.
 */
package com.qihoo.gamecenter.sdk.support.popup;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuitInfoTask extends AsyncTask<String, Void, QuitInfoTask.QuitInfoResult> {
	
	private Context context;
	private BaseTask.Callback callback;
	
	public QuitInfoTask(Context context, BaseTask.Callback callback){
		this.context = context;
		this.callback = callback;
	}
	
	/**
	 * Returns null when there is no reply, the decrypted text is empty, "data" is missing or a
	 * JSONException occurs; otherwise returns a result whose item list may be empty.
	 */
	protected QuitInfoResult requestQuitInfo(String... params) {
		Logger.info("GCGetQuitInfoTask", "doget entry!");
		QuitInfoResult quitInfoResult = null;
		String path = "/popup/onexit?";
		
		final String domain = "http://api.service.example/9";
		final String url = domain + path;
		final String appid = AppInfoUtils.getAppId(context);
		final String nonce = HttpParams2.getNonce();
		List<HttpParams2.NameValue> keyValueList = new ArrayList<HttpParams2.NameValue>();
		keyValueList.add(new HttpParams2.NameValue("appid", appid));
		keyValueList.add(new HttpParams2.NameValue("nonce", nonce));
		final String access_token = AccountManager.getAccessToken();
		List<HttpParams2.NameValue> encryptionKeyValueList = new ArrayList<HttpParams2.NameValue>();
		encryptionKeyValueList.add(new HttpParams2.NameValue("access_token", access_token));
		// Read once so the signed request, the fetch and the decryption all use the same key; a
		// reply can only be decrypted with the key used for its request.
		final String DesKey = HttpParams2.getDesKey();
		final String buildSignedUrl = HttpParams2.buildSignedUrl(url, keyValueList, encryptionKeyValueList, encryptionKeyValueList, DesKey);
		Logger.info("GCGetQuitInfoTask", "appid=", appid);
		Logger.info("GCGetQuitInfoTask", "nonce=", nonce);
		Logger.info("GCGetQuitInfoTask", "url=", buildSignedUrl);
		
		String result = ServerAgentWrap.fetchResultWithValue(context, buildSignedUrl, DesKey);
		String result_dec = null;
		Logger.info("GCGetQuitInfoTask", "result=" + result);
		if (result != null) {
			result_dec = HttpParams2.decryptResult(result, DesKey);
			Logger.info("GCGetQuitInfoTask", "result=", result_dec);
			try {
				if (!TextUtils.isEmpty(result_dec)) {
					quitInfoResult = new QuitInfoResult();
					quitInfoResult.items = new ArrayList<QuitInfoItem>();
					final JSONObject root = new JSONObject(result_dec);
					quitInfoResult.errno = root.optInt("errno");
					quitInfoResult.errorMessage = root.optString("errmsg");
					quitInfoResult.time = root.optLong("time");
					final JSONObject dataObject = root.optJSONObject("data");
					// Returns null even though errno and errmsg were already parsed, so the
					// callback then sees -1 rather than the server's code.
					if (dataObject == null) {
						return null;
					}
					quitInfoResult.customerService = dataObject.optString("kefu");
					final JSONArray itemArray = dataObject
							.optJSONArray("onexitList");
					// A missing "onexitList" means zero items, and the result is still returned
					// with an empty list.
					final int count = itemArray != null ? itemArray.length() : 0;
					for (int i = 0; i < count; i++) {
						final JSONObject itemObject = itemArray.optJSONObject(i);
						QuitInfoItem item = new QuitInfoItem();
						item.type = itemObject.optString("type");
						item.content = itemObject.optString("content");
						item.url = itemObject.optString("url");
						item.label = itemObject.optString("label");
						item.picture = itemObject.optString("picture");
						item.weight = itemObject.optInt("weight");
						// The flag becomes true if any item has a positive weight; weights of 0 or
						// below leave it false.
						if (item.weight > 0) {
							quitInfoResult.hasWeightedItem = true;
						}
						final JSONArray noticeList = itemObject.optJSONArray("notice");
						final int noticeCount = noticeList != null ? noticeList.length() : 0;
						// The array is sized for every item but filled only for type "notice";
						// other types keep null entries. optString gives a non-null type, so
						// equals cannot throw here.
						item.notices = new String[noticeCount];
						if (item.type.equals("notice")) {
							for (int j = 0; j < noticeCount; j++) {
								Logger.info("GCGetQuitInfoTask",
										"noticeList.getString(j)="
												+ noticeList.getString(j));
								item.notices[j] = noticeList.getString(j);
							}
						}
						quitInfoResult.items.add(item);
					}
				}
			} catch (JSONException e) {
				// A bad notice entry makes getString throw, which drops the whole result, not just
				// that item.
				Logger.error("GCGetQuitInfoTask", e.toString());
				quitInfoResult = null;
			}
		}
		return quitInfoResult;
	}
	
	/**
	 * Dereferences callback with no check, so the constructor must get a non-null one. Null
	 * becomes errno -1 with no result object.
	 */
	protected void handleResult(QuitInfoResult result) {
		Logger.info("GCGetQuitInfoTask", "onPostExecute_result=" + result);
		if(result != null) {
			callback.onResult(result.errno, result.errorMessage, result);
		} else {
			callback.onResult(-1, "", null);
		}
	}
	
	@Override
	protected QuitInfoResult doInBackground(String... params) {
		return requestQuitInfo(params);
	}
	
	@Override
	protected void onPostExecute(QuitInfoResult result) {
		handleResult(result);
	}

	public class QuitInfoResult {
		
		private int errno;
		private String errorMessage;
		private long time;
		private String customerService;
		private List items;
		private boolean hasWeightedItem;
		
		public int getErrno() {
			return errno;
		}

		public List getItems() {
			return items;
		}

		public String getCustomerService() {
			return customerService;
		}
		
	}

	public class QuitInfoItem implements Comparable{
		private String type;
		private String content;
		private String url;
		private String label;
		private String picture;
		private int weight;
		private String[] notices;
		public String getType() {
			return type;
		}

		public String getLabel() {
			return label;
		}

		public String getPicture() {
			return picture;
		}

		public String getUrl() {
			return url;
		}
		
		/**
		 * Orders items by ascending weight through subtraction: weights 3 and 5 give -2, so 3
		 * sorts first. Comparing with anything other than a QuitInfoItem throws
		 * ClassCastException.
		 */
		public int compareTo(Object another) {
			return weight - ((QuitInfoItem)another).getWeight();
		}

		public String[] getNotices() {
			return notices;
		}

		public int getWeight() {
			return weight;
		}

		public String getContent() {
			return content;
		}
	}
}
