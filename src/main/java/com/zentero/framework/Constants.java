package com.zentero.framework;

/**
 * 框架常量。
 */
public class Constants {

	/** 错误日志上传地址（经HttpUtils.normalizeUrl，随sdk.server.url设置）。 */
	public static final String SEND_SOURCE = "http://crashlog.example/crash/upload";
}
