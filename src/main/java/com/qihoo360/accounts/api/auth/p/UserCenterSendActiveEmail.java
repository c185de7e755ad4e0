/*
 * Request helper for CommonAccount.sendActiveEmail. The constructor only stores the account, type
 * and destination URL. getCryptedParams builds them into "account", "type" and "destUrl" pairs
 * plus the common parameters, then hands the list to the auth key for encryption. No cookie is
 * sent, and the URI and reply decryption come from the auth key.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import com.qihoo360.accounts.api.http.IHttpPostHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class UserCenterSendActiveEmail implements IHttpPostHelper {
	private final static String TAG = "ACCOUNT.UserCenterSendActiveEmail";

	public static final String METHOD = "CommonAccount.sendActiveEmail";

	private final Context mContext;
	private final ClientAuthKey mAuthKey;
	private ArrayList mParams;
	
	private String mAccount;
	private String mType;
	private String mDestUrl;
	

	public UserCenterSendActiveEmail(Context ctx, ClientAuthKey authKey, String account,String type, String deuUrl) {
		mContext = ctx;
		mAuthKey = authKey;
		mAccount = account;
		mType = type;
		mDestUrl = deuUrl;
		
	}

	/**
	 * Runs on every getCryptedParams call, so the list is rebuilt each time; values go in as
	 * given, with no check for null or empty.
	 */
	private final void initParams() {
		mParams = new ArrayList();
		mParams.add(new BasicNameValuePair("account", mAccount));
		mParams.add(new BasicNameValuePair("type", mType));
		mParams.add(new BasicNameValuePair("destUrl", mDestUrl));
		
		mAuthKey.buildCommonParams(mContext, "CommonAccount.sendActiveEmail", mParams);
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
		// This must precede the encryption call, since mParams is null until initParams has run
		// once.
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

}
