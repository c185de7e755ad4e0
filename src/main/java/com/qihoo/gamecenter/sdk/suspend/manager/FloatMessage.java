package com.qihoo.gamecenter.sdk.suspend.manager;

/** 收到的消息广播：action与包名。 */
public class FloatMessage {
	private String action;
	private String packageName;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
