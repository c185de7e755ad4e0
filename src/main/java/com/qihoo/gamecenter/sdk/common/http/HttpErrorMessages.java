package com.qihoo.gamecenter.sdk.common.http;

/**
 * Http请求结果的提示文字。
 */
public class HttpErrorMessages {

	public enum ErrorKey {
		http_req_fail, http_req_success, http_illegal_args, http_ssl_exception, http_time_out, http_io_exception, http_apn_wap_tips
	}

	public static String message(ErrorKey key) {
		switch (key) {
		case http_req_success:
			return "请求成功";
		case http_illegal_args:
			return "请求参数错误";
		case http_ssl_exception:
			return "安全连接失败";
		case http_time_out:
			return "网络连接超时，请稍后重试";
		case http_io_exception:
			return "网络异常，请检查网络后重试";
		case http_apn_wap_tips:
			return "当前为WAP网络，请切换到NET网络或WIFI后重试";
		default:
			return "请求失败";
		}
	}
}
