/*
 * Request helper for UserIntf.getCaptcha that adds no call-specific parameters; the list starts
 * empty, so it holds only what buildCommonParams puts there for this method name. getCryptedParams
 * hands that list to the auth key, and replies are decrypted through the same key.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import com.qihoo360.accounts.api.http.IHttpPostHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserCenterCaptcha implements IHttpPostHelper {
	private static final String TAG = "ACCOUNT.UserCenterCaptcha";
	public static final String METHOD = "UserIntf.getCaptcha";
	
	private final Context mContext;
	private final ClientAuthKey mAuthKey;
	private final ArrayList mParams;
	
	public UserCenterCaptcha(Context ctx, ClientAuthKey authKey) {
		mContext = ctx;
		mAuthKey = authKey;

		mParams = new ArrayList();
		mAuthKey.buildCommonParams(mContext, "UserIntf.getCaptcha", mParams);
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
		// When buildUri throws, the exception is dropped and the result stays null.
		URI res = null;
		try {
			res = mAuthKey.buildUri();
		} catch (Exception e) {
		}
		return res;
	}

}
