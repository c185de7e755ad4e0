/*
 * Request helper for CommonAccount.modifyAccountPwd. The constructor runs both the old and the new
 * password through MD5Util.getMD5code and keeps only those results, never the raw strings. It adds
 * them as "oldpwd" and "newpwd" after "account", then appends the common parameters. No cookie is
 * sent, and the URI and reply decryption come from the auth key.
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

public class UserCenterModifyPwd implements IHttpPostHelper {
	private static final String TAG = "ACCOUNT.UserCenterModifyPwd";
	public static final String METHOD = "CommonAccount.modifyAccountPwd";
	
	private final Context mContext;
	private final ClientAuthKey mAuthKey;
	private final ArrayList mParams;
	private final String mAccount, mOldMD5, mNewMD5;
	
	public UserCenterModifyPwd(Context ctx, ClientAuthKey authKey,String accout, String oldPass, String newPass) {
		mContext = ctx;
		mAuthKey = authKey;
		mAccount = accout;
		// The conversion happens once here, so every getCryptedParams call on this instance sends
		// the same values.
		mOldMD5 = MD5Util.getMD5code(oldPass);
		mNewMD5 = MD5Util.getMD5code(newPass);

		mParams = new ArrayList();
		mParams.add(new BasicNameValuePair("account",mAccount));
		mParams.add(new BasicNameValuePair("oldpwd",mOldMD5));
		mParams.add(new BasicNameValuePair("newpwd",mNewMD5));
		mAuthKey.buildCommonParams(mContext, "CommonAccount.modifyAccountPwd", mParams);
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
