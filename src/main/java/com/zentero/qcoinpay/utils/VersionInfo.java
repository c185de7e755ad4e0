package com.zentero.qcoinpay.utils;

/**
 * 360币支付模块的版本。
 */
public class VersionInfo {

	public static final String VERSION_NAME = "1.0.7";
}
