/*
 * Builds the POST request for CommonAccount.checkMobileApp. The constructor places the caller's
 * JSON under "authPkgs" and then passes the list and the method name to buildCommonParams. The
 * IHttpPostHelper methods defer encryption, the URI and reply decryption to the same auth key. The
 * list is fixed once built, and no cookie is supplied.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import com.qihoo360.accounts.api.http.IHttpPostHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class UserCenterAuthCS implements IHttpPostHelper {
	private static final String TAG = "ACCOUNT.UserCenterAuthCS";
	public static final String METHOD = "CommonAccount.checkMobileApp";
	
	private final Context mContext;
	private final ClientAuthKey mAuthKey;
	private final ArrayList mParams;
	private final String mJsonString;
	
	public UserCenterAuthCS(Context ctx, ClientAuthKey authKey, String jsonString) {
		mContext = ctx;
		mAuthKey = authKey;
		mJsonString = jsonString;

		mParams = new ArrayList();
		mParams.add(new BasicNameValuePair("authPkgs",mJsonString));
		// The method name here is a literal rather than the METHOD constant, so the two must be
		// kept equal by hand.
		mAuthKey.buildCommonParams(mContext, "CommonAccount.checkMobileApp", mParams);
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
		// Any exception from buildUri is swallowed and null is returned, so callers receive null
		// rather than an error.
		URI res = null;
		try {
			res = mAuthKey.buildUri();
		} catch (Exception e) {
		}
		return res;
	}

}
