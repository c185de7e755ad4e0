/*
 * Reports failed API calls to a statistics endpoint. sendApiErrorStat collects the SDK version,
 * app id, hashed mid and a timestamp on a new thread, reduces the failing URL to an API label
 * through extractApiFromUrl, and posts the error content as a single form field through
 * ServerAgentWrap. For the passport API URL, extractApiFromUrl decrypts the parad query parameter
 * with the UrlSigner key and reads its method parameter; for other URLs it keeps the part before
 * the query.
 */
package com.qihoo.gamecenter.sdk.social.plugin.stat;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.sign.UrlSigner;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class SocialStatUtils 
{
	/**
	 * Minimal pair type for the request's form parameters.
	 */
	private static class NameValueEntry implements NameValuePair
	{
		private String name;
		private String value;
		
		NameValueEntry(String aName,String aValue){
			name = aName;
			value = aValue;
		}
		
		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getValue() {
			return value;
		}
	}
	
	/**
	 * Returns the value of the first name=value pair that matches, or the empty string; splitting
	 * on '=' cuts a value at its first '=', so "a=b=c" gives "b" for "a".
	 */
	private static String getQueryParam(String aParams,String aName){
		String[] ars = aParams.split("&");
		
		for(String str : ars){
			if(!TextUtils.isEmpty(str)){
				String[] aars = str.split("=");
				if(aars != null && aars.length >= 2 && aars[0].equals(aName)){
					return aars[1];
				}
			}
		}
		
		return "";
	}
	
	
	/**
	 * Expects url to begin with the passport prefix, as extractApiFromUrl checks; a missing parad
	 * gives the empty string.
	 */
	private static String extractApiFromPassportUrl(String url){
		int index = "https://accounts.example/api.php?".length();
		String res = SocialStatUtils.getQueryParam(url.substring(index), "parad");
		
		if(!TextUtils.isEmpty(res)){
			res = CryptoUtils.decrypt(res, UrlSigner.getKey());
			
			res = SocialStatUtils.getQueryParam(res, "method");
		}
		
		return res;
	}
	
	/**
	 * 根据API URL提取API关键词
	 */
	public static String extractApiFromUrl(String url,boolean isService){
		SocialLog.logMessage("Plugin.SocialStatUtils", "extractApiFromUrl Entry! url = ", url);
		
		// An empty url maps to "zhushouservicelogin" for service calls and to the empty string
		// otherwise.
		String res = url;
		
		//service login 的空地址用固定标识代替
		if(TextUtils.isEmpty(url) && isService){
			res = "zhushouservicelogin";
		}else if(TextUtils.isEmpty(url)){
			res = "";
		}else if(url.startsWith("https://accounts.example/api.php?")){
			String str = extractApiFromPassportUrl(url);
			if(!TextUtils.isEmpty(str)){
				res = "http://auth.example/intf.php?method=" + str;
				if(isService){
					res += "&type=zhushouservicelogin";
				}
			}
		}else{
			// Drops everything from the first '?'; a '?' at index 0 leaves the url unchanged.
			int index = url.indexOf("?");
			if(index > 0){
				res = url.substring(0, index);
			}
		}
		
		SocialLog.logMessage("Plugin.SocialStatUtils", "extract res = ", res);
		
		try {
			// An encoding failure is ignored and res is returned unencoded.
			res = URLEncoder.encode(res, "UTF-8");
    	} catch (Exception e) {}
		
		return res;
	}
	
	/**
	 * 发送API错误统计
	 */
	public static void sendApiErrorStat(final Context ctx,final String aErrCode,final String url,final String Content,final boolean isService){
		SocialLog.logMessage("Plugin.SocialStatUtils", "sendApiErrorStat entry! errcode = ", aErrCode, " url = ",
				url," content = ",Content);
		
		// Runs on its own thread so the caller does not wait on the network; the response is only
		// logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String sdkver = DbCloser.getSdkVersion();
				String appid = AppInfoUtils.getAppId(ctx);
				String mid = Md5Util.md5(DbCloser.getMid(ctx));
				long t = System.currentTimeMillis();
				
				String fetchUrl = extractApiFromUrl(url, isService);
				
				String requestUrl = "http://reports.example/gamecenter/failedreport" + "?" + "sdkver=" + sdkver + "&appid=" + appid
						+ "&errcode=" + aErrCode + "&api=" + fetchUrl + "&" + "mid=" + mid + "&" + "t=" + String.valueOf(t);
				
				
				SocialLog.logMessage("Plugin.SocialStatUtils", "url = ", requestUrl);
				
				String requestContent = Content;
				// Null content is sent as an empty field.
				if(requestContent == null){
					requestContent = "";
				}
				
				ArrayList<NameValuePair> paramLst = new ArrayList<NameValuePair>();
				paramLst.add(new NameValueEntry("content", requestContent));	
				
				String res = ServerAgentWrap.fetchListResult(ctx, paramLst,requestUrl);
				
				SocialLog.logMessage("Plugin.SocialStatUtils", "res = ",res);
			}
		}).start();
	}
}
