/*
 * Shows a message in a styled Toast, reusing one Toast held by a weak reference. A fresh
 * TextView-based Toast is built when none is held or the held one was collected. Every entry point
 * ends in showToastWithGravity, and the helpers pass duration 0, which is Toast.LENGTH_SHORT.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import com.qihoo.gamecenter.sdk.common.res.ResourceLoader;

public class ToastUtil {
	
	private static WeakReference lastToast;
	
	public static void showToast(final Context ctxt, String msg) {
		showToastForDuration(ctxt, msg, 0);
	}
	
	public static void showToastForDuration(final Context ctxt, String msg, int duration) {
		showToastWithGravity(ctxt, msg, duration, Gravity.BOTTOM);
	}
	
	public static void showToastWithGravity(final Context ctxt, String msg, int duration, int gravity) {
		Logger.debug("ToastUtil", "Going to toast: ", msg);
		// A null context or an empty message returns without showing anything, though the log line
		// above still runs.
		if (ctxt == null || TextUtils.isEmpty(msg)) {
			return;
		}
		Toast toast = null;
		// The assignment inside the condition fetches the held Toast; a new one is built only if
		// that Toast is null or has no view.
		if (lastToast == null || (toast = (Toast) lastToast.get()) == null || toast.getView() == null) {
			int padding = AppInfoUtils.dipToPx(ctxt, 10.0F);
			final TextView tv = new TextView(ctxt);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setTextColor(0xFFFB6A00);
			tv.setBackgroundDrawable(ResourceLoader.getDrawable(ctxt, "", -1073741811));
			tv.setPadding(padding, padding, padding, padding);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppInfoUtils.getScaledSize(ctxt, 13.3f));
			toast = new Toast(ctxt);
			toast.setView(tv);
			lastToast = new WeakReference(toast);
		}
		if (toast != null) {
			// Vertical offset depends on gravity: TOP gets 80dp, BOTTOM gets a fifth of the screen
			// height (1920px gives 384px), and any other gravity gets 0.
			int offsetY = 0;
			if (gravity == Gravity.TOP) {
				offsetY = AppInfoUtils.dipToPx(ctxt, 80.0F);
			} else if (gravity == Gravity.BOTTOM) {
				offsetY = ctxt.getResources().getDisplayMetrics().heightPixels / 5;
			}
			toast.setGravity(gravity, 0, offsetY);
			// Replacing the text of the reused view shows the newest message in the same Toast.
			if (toast.getView() != null) {
				((TextView) toast.getView()).setText(msg);
			}
			toast.setDuration(duration);
			toast.show();
		}
	}
	
	public static void showTopToast(final Context ctxt, String msg) {
		showTopToastForDuration(ctxt, msg, 0);
	}
	
	public static void showTopToastForDuration(final Context ctxt, String msg, int duration) {
		showToastWithGravity(ctxt, msg, duration, Gravity.TOP);
	}
	
	public static void showToastAtGravity(final Context ctxt, String msg, int gravity) {
		showToastWithGravity(ctxt, msg, 0, gravity);
	}
}
