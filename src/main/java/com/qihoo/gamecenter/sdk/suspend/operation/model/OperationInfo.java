package com.qihoo.gamecenter.sdk.suspend.operation.model;

import android.text.TextUtils;

import org.json.JSONObject;

/** 浮窗权限引导（界面2082）的数据：界面样式与两段文字。 */
public class OperationInfo {
	private int uiType;
	private String content1;
	private String content2;

	public static OperationInfo parse(JSONObject data) {
		OperationInfo info = new OperationInfo();
		info.uiType = data.optInt("uitype", 0);
		info.content1 = data.optString("content1", "");
		info.content2 = data.optString("content2", "");
		return info;
	}

	/** 有引导文字时有效（本机不需要引导时服务器不给文字）。 */
	public boolean isValid() {
		return !TextUtils.isEmpty(content1);
	}

	public int getUiType() {
		return uiType;
	}

	public String getContent1() {
		return content1;
	}

	public String getContent2() {
		return content2;
	}
}
