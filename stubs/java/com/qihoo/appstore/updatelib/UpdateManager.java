/*
 * Stand-in for the 360 app-store update library (com.qihoo.appstore.updatelib.UpdateManager): a check
 * reports the update a test configures in `update` (none by default); doUpdate downloads the package
 * from the update's downloadUrl (a loopback address in tests) into the cache dir, reporting progress.
 * The patch update needs the 360 app store, which isn't there: it fails.
 */
package com.qihoo.appstore.updatelib;

import android.content.Context;
import android.app.Activity;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {

	public interface CheckUpdateListener {
		void onResult(boolean success, Bundle data);
	}

	public interface DownloadListener {
		void onDownloadStart(AppInfo info);

		void onDownloadProgress(AppInfo info, long progress, long max);

		void onDownloadCompleted(AppInfo info, boolean success, Bundle data);
	}

	/** The update the next checks report; null: no new version. */
	public static volatile AppInfo update;

	public static void setDebug(boolean debug) {
	}

	public static void setTestMode(int mode) {
	}

	public static void checkUpdate(Context context, CheckUpdateListener listener) {
		AppInfo info = update != null ? update : new AppInfo();
		Bundle data = new Bundle();
		data.putParcelable("UpdateInfo", info);
		listener.onResult(true, data);
	}

	public static boolean doUpdate(final Context context, final AppInfo info, boolean notify, boolean install,
			final DownloadListener listener) {
		if (info == null || info.downloadUrl == null) {
			return false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onDownloadStart(info);
				Bundle data = new Bundle();
				boolean success = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(info.downloadUrl).openConnection();
					int status = conn.getResponseCode();
					if (status != 200) {
						data.putInt("error_code", status);
					} else {
						File file = new File(context.getCacheDir(), "update.apk");
						long max = conn.getContentLength(), done = 0;
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file);
						byte[] buffer = new byte[4096];
						int n;
						while ((n = in.read(buffer)) > 0) {
							out.write(buffer, 0, n);
							done += n;
							listener.onDownloadProgress(info, done, max);
						}
						out.close();
						in.close();
						data.putString("path", file.getPath());
						success = true;
					}
					conn.disconnect();
				} catch (Exception e) {
					data.putInt("error_code", -1);
				}
				listener.onDownloadCompleted(info, success, data);
			}
		}).start();
		return true;
	}

	public static boolean doPatchUpdate(Activity activity, AppInfo info) {
		return false;
	}
}
