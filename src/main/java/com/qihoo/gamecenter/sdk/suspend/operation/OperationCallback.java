package com.qihoo.gamecenter.sdk.suspend.operation;

import com.qihoo.gamecenter.sdk.suspend.operation.model.OperationInfo;

/** 浮窗权限引导数据的结果：code为0时info是服务器给的引导（本机不需要时无效）。 */
public interface OperationCallback {
	void onResult(int code, String msg, OperationInfo info);
}
