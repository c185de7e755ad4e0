package com.qihoo.gamecenter.sdk.support.share3rd.sharelogic;

import org.json.JSONObject;

/**
 * 分享结果：code 1 成功，2 已调起但无法确认，-1 失败；errMsg是错误说明，msg是给用户看的文字。
 */
public class ShareResult {

	public int code;
	public String errMsg;
	public String msg;

	public static ShareResult create(int code, String errMsg, String msg) {
		ShareResult result = new ShareResult();
		result.code = code;
		result.errMsg = errMsg;
		result.msg = msg;
		return result;
	}

	/** 回答调用方的JSON：{"code","errmsg","msg"}。 */
	public String toJson() {
		try {
			return new JSONObject().put("code", code).put("errmsg", errMsg != null ? errMsg : "")
					.put("msg", msg != null ? msg : "").toString();
		} catch (Exception e) {
			return "{\"code\":" + code + "}";
		}
	}
}
