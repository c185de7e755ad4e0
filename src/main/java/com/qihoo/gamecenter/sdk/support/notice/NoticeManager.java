/*
 * Fetches a notice from the server for a user and shows it as an overlay window until it is closed
 * or the network drops. requestNotice runs a NoticeTask. A response with error_code 0 and a notice
 * object has its title and content shown, and its id is saved so the next request sends it as
 * ex_notice_id. While the notice is attached, message 100 is posted every second to recheck the
 * network. hideNotice removes the view and cancels pending rechecks, which ends that loop.
 */
package com.qihoo.gamecenter.sdk.support.notice;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.task.TaskResultCallback;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;
import com.qihoo.gamecenter.sdk.support.notice.task.NoticeTask;
import com.qihoo.gamecenter.sdk.support.notice.view.NoticeView;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class NoticeManager {

	private Context context;

	private WindowManager windowManager;

	private WindowManager.LayoutParams layoutParams;

	private NoticeView noticeView;

	private Handler handler;

	/**
	 * Lazily created singleton with no synchronization, so the Context passed by the first caller
	 * is the one kept for every later call.
	 */
	private static NoticeManager instance = null;

	public static NoticeManager getInstance(Context context) {
		if (instance == null) {
			instance = new NoticeManager(context);
		}
		return instance;
	}

	private NoticeManager(Context context) {
		this.context = context;
		handler = new NoticeHandler(this);
		initView();
	}

	/**
	 * Holds the manager only through a weak reference, so once it is collected any delayed message
	 * 100 still queued is simply ignored.
	 */
	private static class NoticeHandler extends Handler {
		private WeakReference managerRef;

		public NoticeHandler(NoticeManager manager) {
			managerRef = new WeakReference(manager);
		}

		@Override
		public void handleMessage(Message message) {
			NoticeManager manager = (NoticeManager) managerRef.get();
			if (manager != null) {
				switch (message.what) {
				case 100:
					manager.refreshNotice();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Re-posts message 100 one second ahead while the network is up, forming a polling loop; once
	 * offline it hides the notice, which also clears the queued message and stops the loop.
	 */
	private void refreshNotice() {
		if (AppInfoUtils.isNetworkAvailable(context)) {
			handler.sendEmptyMessageDelayed(100, 1000);
		} else {
			hideNotice();
		}
	}

	/**
	 * Adds the view only when both texts are non-empty and the network is up, and starts the
	 * one-second polling loop at the same moment.
	 */
	private void showNotice(String titie, String content) {
		if (!TextUtils.isEmpty(titie) && !TextUtils.isEmpty(content) && AppInfoUtils.isNetworkAvailable(context)) {

			noticeView.setContent(titie, content);
			windowManager.addView(noticeView, layoutParams);
			handler.sendEmptyMessageDelayed(100, 1000);
		}
	}

	private void initView() {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		// TYPE_SYSTEM_ALERT puts the view above other apps' windows, which Android gates behind
		// the overlay-window permission.
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.format = PixelFormat.TRANSLUCENT;

		noticeView = new NoticeView(context);
		noticeView.setNoticeGravity(Gravity.TOP | Gravity.LEFT);
		// Closing the notice from its own view goes through hideNotice, so the polling loop stops
		// along with the window.
		noticeView.setNoticeClosedListener(new NoticeView.OnNoticeClosedListener() {
			@Override
			public void onNoticeClosed() {
				hideNotice();
			}
		});
	}

	private void hideNotice() {
		// Checking getParent skips removeView when the view was never attached or is already
		// removed, so this can run from both the close listener and the polling loop.
		if (noticeView != null && noticeView.getParent() != null) {
			windowManager.removeView(noticeView);
		}

		if (handler.hasMessages(100)) {
			handler.removeMessages(100);
		}
	}

	public void requestNotice(String userId) {
		Intent intent = new Intent();
		intent.putExtra("type_id", "1");
		// Sends the id the callback below stored for the previously shown notice.
		intent.putExtra("ex_notice_id", PrefsHelper.getString(context, "notice_shown_id"));
		if (!TextUtils.isEmpty(userId)) {
			intent.putExtra("user_id", userId);
		}

		NoticeTask task = new NoticeTask(context, intent);

		task.execute(new TaskResultCallback() {

			@Override
			public void onResult(String result, Context ctx) {
				super.onResult(result, ctx);

				Logger.info("NoticeManager", " --> NoticeTask.callBack(Context ctx) -- > result = ", result);

				JSONObject data = getJsonResult();

				if (data != null) {
					int errno = data.optInt("error_code");
					if (errno == 0) {
						JSONObject joData = data.optJSONObject("notice");
						if (joData != null) {
							String title = joData.optString("title");
							String content = joData.optString("content");
							showNotice(title, content);
							// The id is stored even when showNotice skipped the display because a
							// text was empty or the network was down.
							PrefsHelper.putString(context, "notice_shown_id", joData.optString("id"));
						}
					}
				}
			}
		});
	}
}
