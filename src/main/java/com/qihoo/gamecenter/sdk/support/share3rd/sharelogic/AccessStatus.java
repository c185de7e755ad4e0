package com.qihoo.gamecenter.sdk.support.share3rd.sharelogic;

/**
 * 分享接入检查的结果：denied为true时不能分享，message说明原因。
 */
public class AccessStatus {

	public boolean denied;
	public String message;
}
