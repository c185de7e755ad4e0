/*
 * Registration request for CommonAccount.register, covering email, mobile and user-name accounts.
 * The caller constructs it with a captcha or null, then calls setEmail, setMobile or setUserName.
 * The parameter list is not built until getCryptedParams, which rebuilds it from the current
 * fields on each call. Without a setter call first, account, type and password go out as null.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.base.utils.MD5Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class UserCenterRegister implements IHttpPostHelper {
	private final static String TAG = "ACCOUNT.UserCenterRegister";

	public static final String METHOD = "CommonAccount.register";

	private final Context mContext;
	private final ClientAuthKey mAuthKey;
	private ArrayList mParams;
	private final CaptchaInfo mCaptcha;

	private String mAccount;
	private String mType;
	private String mPassword;
	private String mUserName;
	private String mEmailNeedActive;
	private String mSmsCode;

	public UserCenterRegister(Context ctx, ClientAuthKey authKey, CaptchaInfo captcha) {
		mContext = ctx;
		mAuthKey = authKey;
		mCaptcha = captcha;

		// 这个是默认参数
		mEmailNeedActive = "0";
	}

	/**
	 * Rebuilds mParams from scratch so changes made by setters after construction are picked up.
	 * The password passes through MD5Util.getMD5code here, and "pwdmethod" is always "1".
	 */
	private final void initParams() {
		mParams = new ArrayList();
		mParams.add(new BasicNameValuePair("account", mAccount));
		mParams.add(new BasicNameValuePair("type", mType));
		mParams.add(new BasicNameValuePair("password", MD5Util.getMD5code(mPassword)));
		mParams.add(new BasicNameValuePair("pwdmethod", "1"));
		mParams.add(new BasicNameValuePair("is_need_active", mEmailNeedActive));
		mParams.add(new BasicNameValuePair("is_keep_alive", "1"));

		// userName and smscode are sent only when non-empty; setUserName leaves both fields
		// untouched, so values from an earlier setEmail or setMobile on the same object still go
		// out.
		if (!TextUtils.isEmpty(mUserName)) {
			mParams.add(new BasicNameValuePair("userName", mUserName));
		}

		if (!TextUtils.isEmpty(mSmsCode)) {
			mParams.add(new BasicNameValuePair("smscode", mSmsCode));
		}
		if (mCaptcha != null) {
			mParams.add(new BasicNameValuePair("sc", mCaptcha.sc));
			mParams.add(new BasicNameValuePair("uc", mCaptcha.uc));
		}
		mAuthKey.buildCommonParams(mContext, "CommonAccount.register", mParams);
	}

	@Override
	public String deCryptResult(String encrypt) {
		return mAuthKey.deCryptResult(encrypt);
	}

	@Override
	public String getCookie(Map resultHeaders) {
		// 没有服务器返回的 cookie
		return null;
	}

	@Override
	public List getCryptedParams() {
		// initParams must run first because mParams is null until its first call.
		initParams();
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

	/**
	 * 设置email 注册参数
	 * 
	 * @param email
	 * @param passwd
	 * @param needactive
	 * @param userName
	 */
	public final void setEmail(String email, String passwd, boolean needactive, String userName) {
		mAccount = email;
		// Type "1" marks an email account; setMobile uses "2" and setUserName uses "4", and
		// initParams sends the value as "type".
		mType = "1";
		mPassword = passwd;
		mUserName = userName;

		// needactive true sends is_need_active "1", and false sends "0".
		if (needactive) {
			mEmailNeedActive = "1";
		} else {
			mEmailNeedActive = "0";
		}

	}

	/**
	 * 设置手机注册参数
	 * 
	 * @param phone
	 * @param passwd
	 * @param smscode
	 * @param userName
	 */
	public final void setMobile(String phone, String passwd, String smscode, String userName) {
		mAccount = phone;
		mType = "2";
		mPassword = passwd;
		mUserName = userName;

		mSmsCode = smscode;
	}

	/**
	 * 用户名注册
	 * 
	 * @param userName
	 * @param passwd
	 */
	public final void setUserName(String userName, String passwd) {
		mAccount = userName;
		mType = "4";
		mPassword = passwd;

	}
}
