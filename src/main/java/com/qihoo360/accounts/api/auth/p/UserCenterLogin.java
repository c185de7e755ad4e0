/*
 * Builds the UserIntf.login request. The constructor assembles the user name, the MD5Util form of
 * the password, fixed sec_type and keep-alive values, the head type and, when given, the captcha
 * values. It then passes the list to buildCommonParams. The auth key encrypts that list and
 * decrypts the reply, and getCookie supplies no cookie.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.base.utils.MD5Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class UserCenterLogin implements IHttpPostHelper {
	private static final String TAG = "ACCOUNT.UserCenterLogin";
	public static final String METHOD = "UserIntf.login";
	public static final String msecType = "data";
	
	private final Context mContext;
	private final ClientAuthKey mAuthKey;
	private final ArrayList mParams;
	private final CaptchaInfo mCaptcha;
	private final String mUser, mPasswd;
	
	public UserCenterLogin(Context ctx, ClientAuthKey authKey, CaptchaInfo captcha, String user, String passwd, boolean ignoreCaptcha, String head_type) {
		mContext = ctx;
		mAuthKey = authKey;
		mCaptcha = captcha;
		mUser = user;
		mPasswd = passwd;

		mParams = new ArrayList();
		mParams.add(new BasicNameValuePair("username",mUser));
		// The password goes out as the result of MD5Util.getMD5code rather than the raw text; a
		// null passwd is handed to that helper unchanged.
		mParams.add(new BasicNameValuePair("password",MD5Util.getMD5code(mPasswd)));
		mParams.add(new BasicNameValuePair("sec_type",msecType));
		mParams.add(new BasicNameValuePair("head_type",head_type));
		// is_keep_alive is always "1", so every login built here asks for it.
		mParams.add(new BasicNameValuePair("is_keep_alive","1"));
		// ignore_captcha is added only when true; when false the key is left out entirely rather
		// than sent as "0".
		if(ignoreCaptcha) {
			mParams.add(new BasicNameValuePair("ignore_captcha","1"));
		}

		// A null captcha skips both sc and uc; a non-null one sends its two fields as they are,
		// even if empty.
		if(mCaptcha != null) {
			mParams.add(new BasicNameValuePair("sc",mCaptcha.sc));
			mParams.add(new BasicNameValuePair("uc",mCaptcha.uc));
		}
		mAuthKey.buildCommonParams(mContext, "UserIntf.login", mParams);
	}

	
	@Override
	public String deCryptResult(String encrypt) {
		return mAuthKey.deCryptResult(encrypt);
	}

	@Override
	public String getCookie(Map resultHeaders) {
		//没有服务器返回的 cookie 
		return null;
	}

	@Override
	public List getCryptedParams() {
		return mAuthKey.getCryptedParams(mParams);
	}

	@Override
	public URI getUri() {
		URI res = null;
		try {
			res = mAuthKey.buildUri();
		} catch (Exception e) {
		}
		return res;
	}

}
