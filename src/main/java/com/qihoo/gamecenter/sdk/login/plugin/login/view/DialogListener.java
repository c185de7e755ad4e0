package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * 白色对话框的按钮回调：左键（取消）、右键（重试）与关闭对话框。
 */
public interface DialogListener {

	void onCancel();

	void onRetry();

	void onClose();
}
