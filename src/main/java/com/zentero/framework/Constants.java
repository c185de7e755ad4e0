package com.zentero.framework;

/**
 * 框架常量。
 */
public class Constants {

	/** 错误日志上传地址；设置了sdk.server.url时换成该服务器（保留路径与参数）。 */
	public static final String SEND_SOURCE = serverUrl("http://crashlog.example/crash/upload");

	private static String serverUrl(String url) {
		String server = System.getProperty("sdk.server.url");
		if (server == null || server.length() == 0) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
	}
}
