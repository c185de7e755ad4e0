/*
 * Builds the CommonAccount.getUserInfo request, with the user identified by the Q and T values
 * that getCookie returns. The constructor joins the requested field set into one comma-separated
 * "fields" value, adding "qid" whenever any field is asked for. It then adds optional head_type
 * and sso_tag pairs before the common parameters. Everything is fixed at construction.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.http.IHttpPostHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public class UserCenterUpdate implements IHttpPostHelper {
	private static final String TAG = "ACCOUNT.UserCenterUpdate";
	public static final String METHOD = "CommonAccount.getUserInfo";
	public static final String HEAD_DEFAULT = "";
	public static final String HEAD_20X20 = "a";
	public static final String HEAD_48X48 = "s";
	public static final String HEAD_64X64 = "m";
	public static final String HEAD_100X100 = "b";
	public static final String HEAD_150X150 = "q";

	private final Context mContext;
	private final ClientAuthKey mAuthKey;
	private final ArrayList mParams;
	private final HashSet mFields;
	private final String mQCookie, mTCookie, mHeadType;

	public UserCenterUpdate(Context ctx, ClientAuthKey authKey, String qcookie, String tcookie, Set fields, String head_type) {
		// Passes a null sso_tag, so this form never sends an sso_tag parameter.
		this(ctx, authKey, qcookie, tcookie, fields, head_type, null);
	}

	public UserCenterUpdate(Context ctx, ClientAuthKey authKey, String qcookie, String tcookie, Set fields, String head_type, String sso_tag) {
		mContext = ctx;
		mAuthKey = authKey;
		mQCookie = qcookie;
		mTCookie = tcookie;

		mFields = new HashSet();
		// A null or empty set leaves mFields empty and no "fields" pair is sent; otherwise "qid"
		// is added, and because mFields is a HashSet, a caller-supplied "qid" is not duplicated.
		if (fields != null && fields.size() > 0) {
			mFields.add("qid");// 只要请求了字段，qid 就要加进来
			mFields.addAll(fields);
		}

		mHeadType = head_type;

		mParams = new ArrayList();
		if (mFields.size() > 0) {
			// Puts a comma before each item once joint is non-empty. {"qid","nickname"} becomes
			// "qid,nickname" or "nickname,qid", since HashSet order is not defined. Each element
			// is cast to String, so a non-String element throws ClassCastException.
			String joint = "";
			for (Object item : mFields) {
				if (!TextUtils.isEmpty(joint)) {
					joint += ",";
				}
				joint += (String) item;
			}
			mParams.add(new BasicNameValuePair("fields", joint));
		}
		// head_type is sent only when non-empty, so HEAD_DEFAULT, the empty string, leaves it out,
		// and so does null.
		if (!TextUtils.isEmpty(mHeadType)) {
			mParams.add(new BasicNameValuePair("head_type", mHeadType));
		}
		if(!TextUtils.isEmpty(sso_tag)) {
			mParams.add(new BasicNameValuePair("sso_tag", sso_tag));
		}
		mAuthKey.buildCommonParams(mContext, "CommonAccount.getUserInfo", mParams);
	}

	@Override
	public String deCryptResult(String encrypt) {
		return mAuthKey.deCryptResult(encrypt);
	}

	@Override
	public String getCookie(Map resultHeaders) {
		// Built from the stored Q and T values regardless of the response headers, for example
		// "Q=abc; T=xyz".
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
