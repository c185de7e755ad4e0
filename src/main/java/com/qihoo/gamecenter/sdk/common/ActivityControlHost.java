package com.qihoo.gamecenter.sdk.common;

/**
 * 容器Activity：设置界面的控制器，回调调用方。
 */
public interface ActivityControlHost {

	void setActivityControl(ActivityHost control);

	void execCallback(String data);
}
