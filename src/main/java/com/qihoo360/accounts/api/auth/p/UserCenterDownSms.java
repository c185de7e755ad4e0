/*
 * Request helper for CommonAccount.sendSmsCode. It sends the mobile number as "account" and the
 * condition as text, then adds the common parameters for that method. Only condition values 1 and
 * 2 are accepted, so any other value fails in the constructor before a request object exists.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import com.qihoo360.accounts.api.http.IHttpPostHelper;

import java.net.URI;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class UserCenterDownSms implements IHttpPostHelper {
	private static final String TAG = "ACCOUNT.UserCenterCaptcha";
	public static final String METHOD = "CommonAccount.sendSmsCode";
	
	private final Context mContext;
	private final ClientAuthKey mAuthKey;
	private final ArrayList mParams;
	
	private final String mNumber, mCond;
	
	public UserCenterDownSms(Context ctx, ClientAuthKey authKey,String mobileNumber,int cond) {
		mContext = ctx;
		mAuthKey = authKey;
		mNumber = mobileNumber;
		// Maps cond to its decimal text: cond 2 becomes "2", while cond 0 or 3 throws
		// InvalidParameterException, which is unchecked and so is not declared to callers.
		if (cond == 1) {
			mCond = "1";
		} else if (cond == 2) {
			mCond = "2";
		} else {
			throw new InvalidParameterException("invalid parameter cond");
		}

		mParams = new ArrayList();
		mParams.add(new BasicNameValuePair("account",mNumber));
		mParams.add(new BasicNameValuePair("condition",mCond));
		// Both call-specific pairs are added before buildCommonParams runs, so they are in the
		// list that getCryptedParams later encrypts.
		mAuthKey.buildCommonParams(mContext, "CommonAccount.sendSmsCode", mParams);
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
