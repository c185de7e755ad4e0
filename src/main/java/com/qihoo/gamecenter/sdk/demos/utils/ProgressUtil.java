package com.qihoo.gamecenter.sdk.demos.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 可取消的进度框。
 */
public class ProgressUtil {

	public static ProgressDialog show(Context context, int titleId, int messageId,
			DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(titleId);
		dialog.setMessage(context.getString(messageId));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
