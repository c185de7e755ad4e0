/*
 * Request helper for CommonAccount.checkMobileSmsReg. It sends the constructor's random code as
 * "randCode", together with the common parameters for that method. The list is built once, so
 * checking a different code needs a new instance. The auth key both encrypts the outgoing list and
 * decrypts the reply, and no cookie is supplied.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import com.qihoo360.accounts.api.http.IHttpPostHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class UserCenterCheckSmsReg implements IHttpPostHelper {
	private static final String TAG = "ACCOUNT.UserCenterCheckSmsReg";
	public static final String METHOD = "CommonAccount.checkMobileSmsReg";

	private final Context mContext;
	private final ClientAuthKey mAuthKey;
	private final String mRandCode;
	private final ArrayList mParams;

	/**
	 * 检查短信注册
	 * 
	 * @param ctx
	 * @param authKey
	 * @param randcode
	 */
	public UserCenterCheckSmsReg(Context ctx, ClientAuthKey authKey, String randcode) {
		mContext = ctx;
		mAuthKey = authKey;
		mRandCode = randcode;

		mParams = new ArrayList();
		// The code is added exactly as given; a null randcode still yields a pair, just with a
		// null value.
		mParams.add(new BasicNameValuePair("randCode",mRandCode));
		mAuthKey.buildCommonParams(mContext, "CommonAccount.checkMobileSmsReg", mParams);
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
		return mAuthKey.getCryptedParams(mParams);
	}

	@Override
	public URI getUri() {
		// null comes back whenever buildUri fails.
		URI res = null;
		try {
			res = mAuthKey.buildUri();
		} catch (Exception e) {
		}
		return res;
	}

}
