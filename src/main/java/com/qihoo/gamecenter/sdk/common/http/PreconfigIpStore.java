package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * 预配置的host→ip表，请求失败时用ip重试；表为空。
 */
public class PreconfigIpStore {

	private static PreconfigIpStore instance;
	private final Map<String, String> hostIps = new HashMap<String, String>();

	public static synchronized PreconfigIpStore get(Context context) {
		if (instance == null) {
			instance = new PreconfigIpStore();
		}
		return instance;
	}

	public boolean isPreconfigured(String url) {
		return getIp(url) != null;
	}

	public String getIp(String url) {
		try {
			return hostIps.get(URI.create(url).getHost());
		} catch (Exception e) {
			return null;
		}
	}
}
