/*
 * Request helper for UserIntf.modifyNickName. The new nickname goes into the parameter list with
 * the common parameters. getCookie returns the Q and T values given at construction as the cookie
 * string. Everything is fixed in the constructor, and the auth key encrypts the list and decrypts
 * the reply.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import com.qihoo360.accounts.api.http.IHttpPostHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class UserCenterModifyNickname implements IHttpPostHelper {
	private static final String TAG = "ACCOUNT.UserCenterModifyNickname";
	public static final String METHOD = "UserIntf.modifyNickName";
	
	private final Context mContext;
	private final ClientAuthKey mAuthKey;
	private final ArrayList mParams;
	private final String mNickname;
	private final String mQCookie, mTCookie;
	
	public UserCenterModifyNickname(Context ctx, ClientAuthKey authKey, String qcookie, String tcookie, String nickName) {
		mContext = ctx;
		mAuthKey = authKey;
		mQCookie = qcookie;
		mTCookie = tcookie;
		mNickname = nickName;

		mParams = new ArrayList();
		mParams.add(new BasicNameValuePair("nickname",mNickname));
		mAuthKey.buildCommonParams(mContext, "UserIntf.modifyNickName", mParams);
	}

	
	@Override
	public String deCryptResult(String encrypt) {
		return mAuthKey.deCryptResult(encrypt);
	}

	@Override
	public String getCookie(Map resultHeaders) {
		// Built from the stored values, ignoring resultHeaders: Q "abc" and T "xyz" give "Q=abc;
		// T=xyz", and a null value appears as the text "null".
		return "Q=" + mQCookie + "; T=" + mTCookie;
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
