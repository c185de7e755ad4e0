package com.qihoo.gamecenter.sdk.suspend.manager;

/** 一次显示浮窗的请求：要显示浮窗的包名与请求id。 */
public class FloatShowRequest {
	private String packageName;
	private String requestId;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
}
