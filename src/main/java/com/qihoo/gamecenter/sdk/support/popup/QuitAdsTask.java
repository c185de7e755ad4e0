/*
 * Request task for exit-popup ads. buildUrl puts the package name, app key, IMEI, version and
 * screen orientation into the URL path, and parseResponse turns the JSON reply into a QuitAdInfo.
 * No body or params map is supplied.
 */
package com.qihoo.gamecenter.sdk.support.popup;

import android.content.Context;
import android.graphics.Color;

import com.qihoo.gamecenter.sdk.common.request.BaseRequestTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuitAdsTask extends BaseRequestTask {

	protected QuitAdInfo parseAds(JSONObject sr) {
		if (sr == null)
			return null;
		QuitAdInfo ads = new QuitAdInfo();
	
		// errno defaults to -1, so a reply without it counts as a failure: isSuccess needs exactly
		// 0.
		ads.errorCode = sr.optInt("errno", -1);
		ads.errorMessage = sr.optString("errmsg", "");
		if(ads.isSuccess()){
			JSONObject jObj = sr.optJSONObject("data");
			if (jObj != null){
				// Content fields are filled only for the "news" type and one other window type;
				// any other type keeps just its code, message and type.
				ads.windowType = jObj.optString("window_type", "default");
				JSONObject obj1 = jObj.optJSONObject("window_content");
				if (obj1 != null) {
					if (ads.windowType.equals("news")) {
						ads.windowPic = obj1.optString("window_pic", "");
						ads.extraText = obj1.optString("", "");
						JSONArray arrays = obj1.optJSONArray("news");
						if(arrays!=null) {
							// The array is sized up front. If one entry throws, for example when
							// Color.parseColor rejects a bad color string, the loop stops: earlier
							// items are kept and the remaining slots stay null.
							ads.newsItems = new NewsItem[arrays.length()];
							int ii = 0;
							try {
								for (; ii < arrays.length(); ++ii) {
									ads.newsItems[ii] = new NewsItem();
									jObj = arrays.getJSONObject(ii);
									ads.newsItems[ii].title = jObj.optString("title");
									ads.newsItems[ii].color = Color.parseColor(jObj.optString("color"));
									ads.newsItems[ii].url = jObj.optString("url");
								}
							} catch (Exception e) {
								Logger.error("GCGetQuitAdsTask", e.toString());
							}
						}
					} else if (ads.windowType.equals("")) {
						ads.windowPic = obj1.optString("window_pic", "");
						ads.extraText = obj1.optString("", "");
						ads.directPic = obj1.optString("pic_direct", "");
					}
				}
			}
		}
		return ads;
	}

	@Override
	protected Object parseResponse(JSONObject result) {
		return parseAds(result);
	}

	@Override
	protected String getBody() {
		return null;
	}

	@Override
	protected Map buildParams(Context context, String... params) {
		return null;
	}

	@Override
	protected String buildUrl(Context context, String... params) {
		Context appContext = context;
		String ver = params[0];
		// Boolean.parseBoolean gives true only for "true" in any letter case; anything else,
		// including null, selects portrait.
		boolean isLand = Boolean.parseBoolean(params[1]);

		String screen_orientations = isLand ? "landscape" : "portrait";
		String url = "https://ads.service.example/msdk/getexit/"
				+ "package_name"
				+ "/"
				+ appContext.getPackageName()
				+ "/"
				+ "app_key"
				+ "/"
				+ AppInfoUtils.getAppKey(appContext)
				+ "/"
				+ "imei"
				+ "/"
				+ AppInfoUtils.getImei(appContext)
				+ ""
				+ ver
				+ "/"
				+ "screen_orientations"
				+ "/"
				+ screen_orientations;
		return url;
	}


	protected QuitAdsTask() {
		// Passes null, null and false to BaseRequestTask.
		super(null,null,false);
	}

	public class QuitAdInfo {
		private int errorCode;
		private String errorMessage;
//		正常时
		private String windowType = "default";
		private String windowPic;
		private String extraText;
		private NewsItem[] newsItems;
		private String directPic;

		public boolean isSuccess(){
			return errorCode == 0;
		}
	}

	public class NewsItem {
		private String title;
		private int color;
		private String url;
	}

}
