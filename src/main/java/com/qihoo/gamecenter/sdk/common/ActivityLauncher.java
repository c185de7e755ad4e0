package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * SDK功能的两种形式：数据任务与界面。
 */
public class ActivityLauncher {

	/** 数据任务，结果JSON交给回调。 */
	public interface Task {
		void run(Context context, Intent intent, IDispatcherCallback callback);
	}

	/** 在容器Activity中打开的界面。 */
	public interface LaunchCallback {
		void run(ActivityHost host, Intent intent);
	}
}
