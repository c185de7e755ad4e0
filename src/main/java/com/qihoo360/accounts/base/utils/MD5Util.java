package com.qihoo360.accounts.base.utils;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;

/**
 * 帐号接口用的MD5（小写十六进制），同Md5Util.md5。
 */
public class MD5Util {

	public static String getMD5code(String text) {
		return Md5Util.md5(text);
	}
}
