package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * 对话框按钮：左按钮onCancel，右按钮onRetry，关闭（关闭按钮或返回键）onClose。
 */
public interface DialogListener {

	public void onCancel();

	public void onRetry();

	public void onClose();
}
