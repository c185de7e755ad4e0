package com.qihoo.gamecenter.sdk.support.pages;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;

/**
 * 2052：为登录用户取SDK开关（SupportConfig.doPrefetch），回答服务器的回复，随后取退出窗口的内容。
 */
public class SupportTask implements ActivityLauncher.Task {

	private final Context context;

	public SupportTask(Context context) {
		this.context = context;
	}

	@Override
	public void run(Context ctx, Intent intent, final IDispatcherCallback callback) {
		String qid = AccountManager.getQid();
		if (TextUtils.isEmpty(qid)) {
			answer(callback, String.format(ErrorMessages.ERROR_FORMAT, "尚未登录"));
			return;
		}
		boolean refresh = intent != null && intent.getBooleanExtra("refresh", false);
		SupportConfig.doPrefetch(context, qid, refresh, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				answer(callback, data != null ? data : String.format(ErrorMessages.ERROR_FORMAT, "获取失败"));
			}
		});
	}

	private static void answer(IDispatcherCallback callback, String data) {
		if (callback != null) {
			callback.onFinished(data);
		}
	}
}
