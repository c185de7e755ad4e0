package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.support.share3rd.sharelogic.AccessStatus;
import com.qihoo.gamecenter.sdk.support.share3rd.sharelogic.ShareLogic;
import com.qihoo.gamecenter.sdk.support.share3rd.sharelogic.ShareResult;

/**
 * 2070：不开界面，按intent的channel（weixin_timeline、weixin_friends、sina_weibo、sms、clipboard）分享
 * url、title、desc、picture、icon、slot、id给出的内容（缺的由ShareLogic先取），回答ShareResult的JSON。
 */
public class ShareTask implements ActivityLauncher.Task {

	static final String[] CHANNELS = { "weixin_timeline", "weixin_friends", "sina_weibo", "sms", "clipboard" };

	@Override
	public void run(Context context, Intent intent, final IDispatcherCallback callback) {
		ShareLogic logic = new ShareLogic();
		AccessStatus access = logic.checkAccess(context);
		if (access.denied) {
			callback.onFinished(ShareResult.create(-1, access.message, access.message).toJson());
			return;
		}
		String channel = intent.getStringExtra("channel");
		prepare(logic, context, intent);
		logic.reportEvent("360sdk_social_share_click", channel, null, null);
		boolean started = share(logic, context, channel, new ShareLogic.ShareCallback() {
			@Override
			public void onResult(ShareResult result) {
				callback.onFinished(result.toJson());
			}
		});
		if (!started) {
			callback.onFinished(ShareResult.create(-1, "channel unavailable", "不支持的分享方式").toJson());
		}
	}

	/** 交给ShareLogic要分享的内容（缺url、title或desc时它去取）。 */
	static void prepare(ShareLogic logic, Context context, Intent intent) {
		logic.shareWithInfo(context, intent.getStringExtra("url"), intent.getStringExtra("title"),
				intent.getStringExtra("desc"), intent.getStringExtra("picture"), intent.getStringExtra("icon"),
				intent.getStringExtra("slot"), intent.getStringExtra("id"));
	}

	static boolean available(ShareLogic logic, Context context, String channel) {
		if ("weixin_timeline".equals(channel)) {
			return logic.isTimelineAvailable(context);
		} else if ("weixin_friends".equals(channel)) {
			return logic.isFriendsAvailable(context);
		} else if ("sms".equals(channel)) {
			return logic.isSmsAvailable(context);
		} else if ("clipboard".equals(channel)) {
			return logic.isClipboardAvailable(context);
		}
		return "sina_weibo".equals(channel);
	}

	/** 按渠道分享，结果交给cb；渠道不可用时为false。 */
	static boolean share(ShareLogic logic, Context context, String channel, ShareLogic.ShareCallback cb) {
		if (!available(logic, context, channel)) {
			return false;
		} else if ("weixin_timeline".equals(channel)) {
			return logic.shareWeixinTimeline(context, cb);
		} else if ("weixin_friends".equals(channel)) {
			return logic.shareWeixinFriends(context, cb);
		} else if ("sms".equals(channel)) {
			return logic.shareBySms(context, cb);
		} else if ("clipboard".equals(channel)) {
			return logic.shareByClipboard(context, cb);
		}
		return logic.shareWeibo(context, cb);
	}
}
