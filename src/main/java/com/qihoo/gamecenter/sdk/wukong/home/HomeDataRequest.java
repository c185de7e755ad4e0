/*
 * Fetches the home page data in two network requests, one after the other, on a background thread:
 * banner slides first, then live categories. Each JSON response is parsed into one shared
 * HomeData. loadHomeData builds its Handler on the calling thread, so that thread needs a Looper,
 * and the finished HomeData is delivered back onto that thread through the Handler. Parsing never
 * throws: each parse method catches errors and keeps whatever it had filled so far. Both parse
 * calls write the same errorCode and errno fields, so after loading they hold the category
 * response's values when that response parsed.
 */
package com.qihoo.gamecenter.sdk.wukong.home;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.SdkSettings;
import com.qihoo.gamecenter.sdk.wukong.cloud.CloudControl;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.VideoInfo;
import com.qihoo.gamecenter.sdk.wukong.api.WukongUrls;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeDataRequest {

	public interface HomeDataCallback {
		abstract void onDataLoaded(HomeData data);
	}
	
	/**
	 * Returns false only when context is null. True means the worker started, not that data
	 * arrived; the callback still fires with a possibly empty HomeData when both requests fail.
	 */
	public static boolean loadHomeData(Context context, final HomeDataCallback callback) {
		if (context == null) {
			return false;
		}
		
		final Handler handler = new Handler();
		final Context lContext = context;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				final HomeData homeData = new HomeData();
				
				String s = requestBannerData(lContext);
				homeData.parseBanners(s);
				
				s = requestCategoryData(lContext);
				homeData.parseCategories(lContext, s);
				
				// Posting through the handler moves the callback off the worker thread and onto
				// the thread that called loadHomeData.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onDataLoaded(homeData);
						}
					}
				});
			}
		}).start();
		
		return true;
	}
	
	/*
	 * 必须在子线程里面执行
	 */
	protected static String requestBannerData(Context context) {
		// Stays null when context is null or no URL is configured, which parseBanners treats as an
		// empty response.
		String s = null;
		
		if (context != null) {
			String url = WukongUrls.getRmdAdsUrl(context);
			if (!TextUtils.isEmpty(url)) {
				s = SdkSettings.getInstance(context).fetch(url);
				WukongLog.info("HomeDataRequest", "[requestBannerData]" + s);
			}
		}
		
		return s;
	}
	
	/*
	 * 必须在子线程里面执行
	 */
	protected static String requestCategoryData(Context context) {
		// A null result here leaves categories null in the delivered HomeData, because
		// parseCategories assigns it only after reaching a data array.
		String s = null;
		
		if (context != null) {
			String url = WukongUrls.getLiveListMultiCateUrl(context);
			if (!TextUtils.isEmpty(url)) {
				s = SdkSettings.getInstance(context).fetch(url);
				WukongLog.info("HomeDataRequest", "[requestCategoryData]" + s);
			}
		}
		
		return s;
	}
	
	public static class BannerItem {
		public String type;
		public String roomId;
		public String url;
		public String img;
		public String title;
		public String nickname;
		public String qid;
		public String avatar;
		public String roomKey;
		public String hostImg;
		public String name;
		public String bigImg;
		public String personNum;
		public int status;
		
		public void parseFrom(JSONObject json) {
			if (json != null) {
				try {
					type = json.optString("type");
					img = json.optString("img");
					roomId = json.optString("roomid");
					url = json.optString("url");
					title = json.optString("title");
					nickname = json.optString("nickname");
					roomKey = json.optString("room_key");
					hostImg = json.optString("host_img");
					name = json.optString("name");
					personNum = json.optString("person_num");
					// A missing status defaults to 3; Banner shows its tip icon only for status 2.
					status = json.optInt("status", 3);
					bigImg = json.optString("bigimg");
					avatar = json.optString("avatar");
					qid = json.optString("qid");
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static class Category {
		public String eName;
		public String cName;
		public int maxLiveNum;
		public String smallImg;
		public List items = new ArrayList();
		
		public void parseFrom(JSONObject json) {
			if (json != null) { 
				try {
					// getJSONObject and getJSONArray throw when the key is absent; the catch keeps
					// any fields already set, so a category can end up with a name but no items.
					JSONObject typeJson = json.getJSONObject("type");
					if (typeJson != null) {
						eName = typeJson.optString("ename");
						cName = typeJson.optString("cname");
						maxLiveNum = typeJson.optInt("max_live_num", 0);
						smallImg = typeJson.optString("small_img");
						WukongLog.info("HomeDataRequest", "mEName = " + eName + ", mCName = " + cName);

						JSONArray items = json.getJSONArray("items");
						if (items != null) {
							int length = items.length();
							for (int i=0; i<length; i++) {
								JSONObject item = items.getJSONObject(i);
								if (item != null) {
									final VideoInfo videoInfo = new VideoInfo();
									videoInfo.parseJson(item);
									// Videos without a sourceId are dropped.
									if (!TextUtils.isEmpty(videoInfo.sourceId)) {
										this.items.add(videoInfo);
									}
								}
							}
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static class HomeData {
		/**
		 * Both codes start at -1 and are overwritten by whichever parse ran last; 0 means the
		 * server reported success.
		 */
		public int errorCode = -1;
		public int errno = -1;
		/**
		 * banners starts empty so callers can iterate it even when parsing fails, while categories
		 * stays null until parseCategories reaches a data array.
		 */
		public List banners = new ArrayList();
		public List categories;
		
		/**
		 * Linear, case-insensitive search returning the first category whose eName matches, or
		 * null for an empty list or an empty name.
		 */
		protected static Category findCategory(List categories, String eName) {
			if (categories == null || categories.size() <=0 || TextUtils.isEmpty(eName)) {
				return null;
			}
			
			for (Iterator iter=categories.iterator(); iter.hasNext(); ) {
				Category category = (Category)iter.next();
				if (category != null && eName.compareToIgnoreCase(category.eName) == 0) {
					return category;
				}
			}
			
			return null;
		}
		
		public void parseBanners(String s) {
			try {
				if (!TextUtils.isEmpty(s)) {
					JSONObject json = new JSONObject(s);
					
					errorCode = json.optInt("error_code", -1);
					// Parsing goes deeper only when error_code and then errno are 0; any other
					// value leaves banners empty.
					if (errorCode == 0) {
						JSONObject content = json.getJSONObject("content");
						if (content != null) {
							errno = content.optInt("errno", -1);
							if (errno == 0) {
								JSONObject data = content.getJSONObject("data");
								if (data != null) {
									JSONArray slides = data.getJSONArray("slides");
									if (slides != null) {
										int length = slides.length();
										for (int i=0; i<length; i++) {
											JSONObject item = slides.getJSONObject(i);
											if (item != null) {
												final BannerItem bannerItem = new BannerItem();
												bannerItem.parseFrom(item);
												// Slides without a type are skipped, so every stored
												// BannerItem has a non-empty type.
												if (!TextUtils.isEmpty(bannerItem.type)) {
													this.banners.add(bannerItem);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (Throwable e) {
				WukongLog.error("HomeDataRequest", "parse error", e.getLocalizedMessage());
			}
		}
		
		/*
		 * 当前包有对应分类时，只保留该分类和 "hot" 分类
		 */
		public void parseCategories(Context context, String s) {
			try {
				if (!TextUtils.isEmpty(s)) {
					JSONObject json = new JSONObject(s);
					
					errorCode = json.optInt("error_code", -1);
					if (errorCode == 0) {
						JSONObject content = json.getJSONObject("content");
						if (content != null) {
							errno = content.optInt("errno", -1);
							if (errno == 0) {
								JSONArray data = content.getJSONArray("data");
								if (data != null) {
									List temp = new ArrayList();
									
									int length = data.length();
									for (int i=0; i<length; i++) {
										JSONObject item = data.getJSONObject(i);
										if (item != null) {
											final Category category = new Category();
											category.parseFrom(item);
											if (!TextUtils.isEmpty(category.eName)) {
												temp.add(category);
											}
										}
									}
																		
									// Example: parsed categories [hot, rpg, fps] with package
									// category "RPG" give [rpg, hot]. With "moba" or an empty
									// value there is no match, so all three are kept in server
									// order.
									final String pkgCate = CloudControl.getCurrentPackageCate(context);
									if (!TextUtils.isEmpty(pkgCate)) {
										Category category = findCategory(temp, pkgCate);
										if (category != null) {
											this.categories = new ArrayList();
											
											this.categories.add(category);
											
											category = findCategory(temp, "hot");
											if (category != null) {
												this.categories.add(category);
											}
											
											// Returning here skips the fallback assignment of the
											// full list below.
											return;
										}
									}
									
									this.categories = temp;
								}
							}
						}
					}
				}
			} catch (Throwable e) {
				WukongLog.error("HomeDataRequest", "parse error", e.getLocalizedMessage());
			}
		}
	}
}
