package com.qihoo.gamecenter.sdk.common.task;

/**
 * SDK任务的结果回调。
 */
public class BaseTask {

	public interface Callback<T> {
		void onResult(int code, String msg, T data);
	}
}
