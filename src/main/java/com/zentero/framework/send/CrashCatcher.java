/*
 * Collects crash traces and messages into log files and uploads them from a background thread. One
 * shared instance keeps the context, extra fields, post fields and key passed to init. Each
 * ReportThread builds its own ErrorLogUtil from those values, so init has to run before any log is
 * created. A ReportThread first appends its message or throwable while holding lock. It then
 * decides whether to upload, and sends and deletes while holding reportLock only. Because of this
 * split, a slow upload does not hold up writes made through lock by other threads.
 */
package com.zentero.framework.send;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zentero.framework.FrameworkLog;

import java.io.File;
import java.util.HashMap;

public class CrashCatcher {

	private static CrashCatcher instance = null;
	
	private Context context;
	private HashMap extraParams;
	private HashMap postParams;
	private String secretKey;
	
	private static Object lock = new Object();
	private static Object reportLock = new Object();
	
	public static CrashCatcher getInstance() {
		if (instance == null) {
			instance = new CrashCatcher();
		}
		return instance;
	}
	
	@SuppressWarnings("unchecked")
	public void init(Context context, HashMap extraParams, HashMap postParams, String key) {
		this.context = context;
		this.extraParams=extraParams;
		this.postParams = postParams;
		this.secretKey = key;
	}
	
	private CrashCatcher() {
		
	}

	public ReportThread createErrorLog(String msg) {
		return new ReportThread(context, msg);
	}
	
	public ReportThread createErrorLog(Throwable ex) {
		return new ReportThread(context, ex);
	}
	
	/**
	 * Starts a thread with an empty message, which process skips writing, so the thread only
	 * checks whether stored files should be uploaded and sends them.
	 */
	public void sendLogs() {
		if (instance != null) {
			ReportThread reportor = instance.createErrorLog("");
			reportor.start();
		}
	}
	
	/**
	 * Writes on the calling thread with no upload check, holding lock so the write cannot
	 * interleave with a ReportThread's write or file switch.
	 */
	public void dumpThrowable(Throwable ex) {
		synchronized (lock) {
			ErrorLogUtil errorLog = new ErrorLogUtil(context,extraParams, postParams,secretKey);
			errorLog.dumpLog(ex);
		}
	}
	
	public class ReportThread extends Thread {
		Context context;
		String message;
		Throwable throwable;
		ErrorLogUtil errorLog;
		
		public final String dirtyFlagKey = "DIRTY_FLAG";
		public final String threadTag = "handleThread";
		public final int timeoutSeconds = 300;
		/**
		 * Number of upload attempts, so with 1 a failed send is not retried; it is never reset,
		 * and a thread runs process once.
		 */
		private int retryCount = 1;
		
		private boolean logMessageEnabled = true;
		private boolean needSendCheck = true;
		private boolean sendEnabled = true;
		private boolean deleteEnabled = true;

		public ReportThread(Context context, String msg) {
			this.context = context;
			this.message = msg;
			errorLog = new ErrorLogUtil(this.context, extraParams, postParams, secretKey);
		}
		
		public ReportThread(Context context, Throwable ex) {
			this.context = context;
			this.throwable = ex;
			errorLog = new ErrorLogUtil(this.context, extraParams, postParams, secretKey);
		}
		
		private void process() {
			boolean needSend = false;
			synchronized (lock) {
				
				if (errorLog == null) {
					FrameworkLog.d(threadTag, "process, elog == null");
					return;
				}
				
				if (TextUtils.isEmpty(message) == false && logMessageEnabled) {
					errorLog.dumpLog(message);
				}
				
				if (throwable != null && logMessageEnabled) {
					errorLog.dumpLog(throwable);
				}
				
				if (needSendCheck) {
					needSend = needSendFile();
				}
				
				if (needSend == true) {
					// 2. 如果需要发送，那么生成新的文件
					errorLog.initFilesManager();
					long dateTaken = System.currentTimeMillis();
					// Changes the shared name so later ErrorLogUtil instances write to a fresh
					// file, keeping new records out of the file set captured just above. Example:
					// dateTaken 12345 gives ErrorLog12345.
					ErrorLogUtil.currentLogName = new StringBuilder().append(ErrorLogUtil.logName).append(dateTaken).toString();
				}
			}

			synchronized (reportLock) {
				// 3. 发送文件
				boolean success = false;
				// The send time is stored whether or not the upload succeeded, so a failed attempt
				// still restarts the 300-second timeout.
				if (needSend == true && sendEnabled == true) {
					while (retryCount > 0) {
						success = errorLog.sendFiles();
						if (success) break;
						retryCount --;
					}
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(ErrorLogUtil.SEND_TIME_KEY, Long.toString(System.currentTimeMillis()/1000));
					editor.commit();
				} else {
					FrameworkLog.d(threadTag, "process, not needSend.");
					return;
				}
				
				// Files are kept after a failed send so a later thread can upload them.
				if (success == true && deleteEnabled == true) {
					errorLog.deleteFiles();
				} else {
					FrameworkLog.d(threadTag, "process, can not delete.");
				}
			}
		}
		
		private boolean isWifiConnected(Context context) {
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return wifiNInfo != null && wifiNInfo.getState() == NetworkInfo.State.CONNECTED;
		}
		
		private boolean hasFiles(String path) {
			boolean ret = false;
			
			FrameworkLog.d(threadTag, "checkHasFiles, path is : " + path);
			File dir = new File(path);
			File[] files = null;
			if (dir.exists() == false) {
				FrameworkLog.d(threadTag, "checkHasFiles, dir not exist.");
			} else if ((files = dir.listFiles()) == null) {
				FrameworkLog.d(threadTag, "checkHasFiles, path is not dir.");
			} else if (files.length == 0) {
				FrameworkLog.d(threadTag, "checkHasFiles, dir has not file.");
			} else {
				for (int i = 0; i < files.length; i ++) {
					FrameworkLog.d(threadTag, "checkHasFiles, file" + i + " ' name is : " + files[i].getName());
				}
				FrameworkLog.d(threadTag, "checkHasFiles, dir has files.");
				ret = true;
			}
			return ret;
		}
		
		/**
		 * Upload needs at least one entry in LOG_DIR and either Wi-Fi or an expired timeout; with
		 * no files nothing is sent even on Wi-Fi.
		 */
		private boolean needSendFile() {
			boolean ret = false;
			
			if (hasFiles(ErrorLogUtil.LOG_DIR)) {
				if (isWifiConnected(context)) {
					FrameworkLog.d(threadTag, "needSendFile, wifi need.");
					ret = true;
				} else if (isTimeout()) {
					FrameworkLog.d(threadTag, "needSendFile, timeout need.");
					ret = true;
				}
			}
			
			return ret;
		}
		
		/**
		 * Example: a stored send time of 1000 s and a current time of 1400 s give 400, which
		 * exceeds 300, so this returns true. A null errorLog gives false, and so does a first
		 * call, which only stores the time.
		 */
		private boolean isTimeout() {
			boolean ret = false;
			
			int seconds = 0;
			if (errorLog != null) {
				seconds = errorLog.getSecondsSinceSend();
			}
			if (seconds > timeoutSeconds) {
				ret = true;
			}
			
			return ret;
		}
		
		@Override
		public void run() {
			process();
		}

	}
}
