package com.qihoo.gamecenter.sdk.login.plugin.zalrelor;

/**
 * 奇酷token校验结果：onCheckResult为token是否有效，onCheckFailed为校验出错（错误码与信息）。
 */
public interface QikuTokenCallback {

	public void onCheckResult(boolean valid);

	public void onCheckFailed(int errno, String errmsg);
}
