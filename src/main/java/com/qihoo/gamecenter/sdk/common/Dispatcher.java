package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * 按function_code分发SDK功能：数据任务走execute2，界面走startOutSDK。
 */
public interface Dispatcher {

	void execute2(Context context, int functionCode, Intent intent, IDispatcherCallback callback);

	void startOutSDK(ActivityHost activityHost, int functionCode, Intent intent);
}
