package com.qihoo360.accounts.api.auth.p;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.sign.UrlSigner;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 帐号接口（UrlSigner.ACCOUNTS_API）的POST参数：公共参数method、from（应用key）、format；
 * 全部参数拼成查询串，用UrlSigner.getKey()做DES加密放在parad里，sig为其签名；返回内容用同一key解密。
 */
public class ClientAuthKey {

	private final String mFrom;

	public ClientAuthKey(String from) {
		mFrom = from;
	}

	public void buildCommonParams(Context context, String method, ArrayList params) {
		params.add(new BasicNameValuePair("method", method));
		if (!TextUtils.isEmpty(mFrom)) {
			params.add(new BasicNameValuePair("from", mFrom));
		}
		params.add(new BasicNameValuePair("format", "json"));
	}

	public List getCryptedParams(ArrayList params) {
		StringBuilder query = new StringBuilder();
		try {
			for (Object o : params) {
				NameValuePair p = (NameValuePair) o;
				query.append(query.length() > 0 ? "&" : "").append(p.getName()).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			return new ArrayList();
		}
		String parad = CryptoUtils.encrypt(query.toString(), UrlSigner.getKey());
		List<NameValuePair> crypted = new ArrayList<NameValuePair>();
		crypted.add(new BasicNameValuePair("parad", parad));
		crypted.add(new BasicNameValuePair("sig", UrlSigner.sign(parad)));
		return crypted;
	}

	public String deCryptResult(String encrypt) {
		return TextUtils.isEmpty(encrypt) ? null : CryptoUtils.decrypt(encrypt.trim(), UrlSigner.getKey());
	}

	public URI buildUri() throws Exception {
		return new URI(UrlSigner.ACCOUNTS_API.substring(0, UrlSigner.ACCOUNTS_API.length() - 1));
	}
}
