package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.SdkAsyncTask;
import com.qihoo.gamecenter.sdk.common.task.TaskResultCallback;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;

/**
 * 赛事公告地址：路径含/competition/bulletin；带id参数的是一条公告（2073），否则是公告列表（2072）。
 * 带from=wukong的是悟空直播的公告。
 */
public class BulletinUtils {

	public static boolean isBulletinUrl(String url) {
		return url != null && url.contains("/competition/bulletin");
	}

	public static boolean isWukongBulletin(String url) {
		return url != null && url.contains("from=wukong");
	}

	/** 打开公告列表或一条公告；没有网络时提示并返回false（弹窗留着）。 */
	public static boolean handleBulletin(Context context, String url) {
		if (!AppInfoUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, "网络不可用，请稍后再试", Toast.LENGTH_SHORT).show();
			return false;
		}
		Intent intent = new Intent();
		intent.putExtra("function_code", Uri.parse(url).getQueryParameter("id") != null ? 2073 : 2072);
		intent.putExtra("bulletin_url", url);
		intent.putExtra("is_in_sdk_call", true);
		HttpParams2.dispatch(context, intent, null);
		return true;
	}

	/** 后台取公告地址的内容，结果交给callback（getJsonResult为服务器的回复）。 */
	static void load(Context context, final String url, TaskResultCallback callback) {
		new SdkAsyncTask(context, null) {
			@Override
			public String executeTask(String... params) {
				return HttpExecutor.create(context).get(url);
			}
		}.execute(callback);
	}
}
