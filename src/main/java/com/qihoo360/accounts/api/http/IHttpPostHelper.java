package com.qihoo360.accounts.api.http;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * 帐号接口的一次POST：地址、加密后的表单参数、请求带的cookie，以及返回内容的解密。
 */
public interface IHttpPostHelper {

	URI getUri();

	List getCryptedParams();

	/** 请求带的cookie（"Q=...; T=..."），不带时为null。 */
	String getCookie(Map resultHeaders);

	String deCryptResult(String encrypt);
}
