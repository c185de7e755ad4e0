/*
 * Writes log records to files in a folder on external storage and uploads those files through
 * HttpSender. A LogFileManager, created lazily on the first write, owns the single file named by
 * the static currentLogName at that moment. A LogFilesManager, created by initFilesManager, holds
 * a snapshot of the folder that sendFiles and deleteFiles work on. Each file starts with a header
 * line, and every later record is one line of fields closed by a separator. The last send time is
 * kept in default shared preferences in seconds, and CrashCatcher uses it to decide when to
 * upload.
 */
package com.zentero.framework.send;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.zentero.framework.Constants;
import com.zentero.framework.FrameworkLog;
import com.zentero.framework.client.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ErrorLogUtil {
	private final String logTag = "errorLogUtil";
	
	Context context;
	
	private LogFileManager fileManager = null;
	private LogFilesManager filesManager = null;
		
	private HashMap extraParams;
	private HashMap postParams;
	private String secretKey;

	
	/**
	 * Ends with a slash because paths are built by joining this string directly with a file name.
	 */
	public static final String LOG_DIR = new StringBuilder().append(Environment.getExternalStorageDirectory().toString()).append("/CrashCatcher/").toString();
	public static final String SEND_TIME_KEY = "SEND_TIME";
	public static String logName = "ErrorLog";
	/**
	 * Shared by all instances; CrashCatcher changes it before an upload so that later writes go to
	 * a new file.
	 */
	public static String currentLogName = logName;
	
	private String sendSource = HttpUtils.normalizeUrl(Constants.SEND_SOURCE);
	
	public ErrorLogUtil(Context context, HashMap extraParams, HashMap postParams, String key) {
		this.context = context;
		this.extraParams = extraParams;
		this.postParams = postParams;
		this.secretKey = key;
	}
	
	/**
	 * The file name is fixed when the manager is first built, so one instance keeps writing to the
	 * same file even after currentLogName changes.
	 */
	private void ensureFileManager() {
		if (fileManager == null) {
			fileManager = new LogFileManager(LOG_DIR, currentLogName);
		}
	}
	
	public void initFilesManager() {
		if (filesManager == null) {
			filesManager = new LogFilesManager(LOG_DIR);
		}
	}
	
	/**
	 * Returns false for null input or a failed write; an empty string is still written as a
	 * record.
	 */
	public boolean dumpLog(String ex) {
		boolean ret = false;
		
		if (ex != null) {
			ensureFileManager();
			if (fileManager.dumpSingleLine(ex) == false) {
				FrameworkLog.d(logTag, "dumpLog, dumpSingleLine failed!");
			} else {
				ret = true;
			}
		} else {
			FrameworkLog.d(logTag, "dumpLog, ex is null!");
		}
		
		return ret;
	}
	
	/**
	 * path must end with a separator, since it is joined directly to fileName.
	 */
	public boolean logFileExists(String path, String fileName) {
		boolean ret = false;
		
		File dir = new File(path);
		if (dir.exists() == false) {
			FrameworkLog.d(logTag, "ifLogFileExist, dir not exist.");
		} else {
			File file = new File(new StringBuilder().append(path).append(fileName).toString());
			if (file.exists() == false) {
				FrameworkLog.d(logTag, "ifLogFileExist, file not exist.");
			} else {
				FrameworkLog.d(logTag, "ifLogFileExist, file exist.");
				ret = true;
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Appends the stack trace of ex and then the trace of each cause in turn into one string,
	 * which dumpSingleLine stores on a single line.
	 */
	public boolean dumpLog(Throwable ex) {
		boolean ret = false;
		
		if (ex != null) {
			ensureFileManager();
			StringBuffer deviceInfo = new StringBuffer();
			StringWriter w = new StringWriter();
			PrintWriter p = new PrintWriter(w);
			ex.printStackTrace(p);
			Throwable t = ex.getCause();
			while (t != null) {
				t.printStackTrace(p);
				t = t.getCause();
			}
			p.close();
			deviceInfo.append(w.toString());
			
			if (fileManager.dumpSingleLine(deviceInfo.toString()) == false) {
				FrameworkLog.d(logTag, "dumpLog, dumpSingleLine failed!");
			} else {
				ret = true;
			}
		} else {
			FrameworkLog.d(logTag, "dumpLog, ex is null!");
		}
		
		return ret;
	}
	
	public void updateFilesInfo() {
		if (filesManager != null) {
			filesManager.updateFilesInfo();
		}
	}
	
	/**
	 * When nothing is stored yet, this saves the current time and returns 0, so the timeout only
	 * starts counting from then. Otherwise it returns now minus the stored value in seconds;
	 * stored 1000 and now 1300 give 300.
	 */
	public int getSecondsSinceSend() {
		SharedPreferences perference = PreferenceManager.getDefaultSharedPreferences(context);
		String lastSend = perference.getString(SEND_TIME_KEY, "0");
		int ret = 0;
		if ("0".equals(lastSend) == true) {
			// not send
			long nowSeconds = System.currentTimeMillis() / 1000;
			SharedPreferences.Editor editor = perference.edit();
			editor.putString(SEND_TIME_KEY, Long.toString(nowSeconds));
			editor.commit();
		} else {
			ret = (int)(System.currentTimeMillis()/1000 - Long.parseLong(lastSend));
		}
		
		return ret;
	}
	
	/**
	 * initFilesManager must have run first; otherwise the call fails inside the try and returns
	 * false. Any exception, or no network connection, also yields false.
	 */
	public boolean sendFiles() {
		boolean ret = false;
		
		try {
			// Sets snapshot entries that are no longer regular files to null, so only present
			// files are counted and uploaded.
			updateFilesInfo();
			HttpSender sender = new HttpSender(secretKey);
			
			int sendFileNum = 0;
			for (int i = 0; i < filesManager.getFiles().length; i++) {
				if (filesManager.getFiles()[i] != null) {
					sendFileNum++;
				}
			}
			FrameworkLog.d(logTag, "sendFiles, files num are : " + sendFileNum);
			UploadPart[] parts = new UploadPart[sendFileNum];
			// file_num walks the snapshot and skips null entries while i fills parts in order.
			// Example: entries [a, null, b] give a count of 2; part 0 takes a, file_num 1 is
			// skipped, and part 1 takes b. Each part name is the file name, then the current
			// milliseconds, then the part index.
			for (int i = 0, file_num = 0; i < parts.length;) {
				long dateTaken = System.currentTimeMillis();
				FrameworkLog.d(logTag, "sendFiles, dateTaken is : " + dateTaken);
				while (filesManager.getFiles()[file_num] == null) {
					file_num++;
				}
				FrameworkLog.d(logTag, "sendFiles, file_num is : " + file_num);
				parts[i] = new UploadPart(new StringBuilder().append(filesManager.getFileNames()[file_num]).
						append(dateTaken).append(i).toString(), filesManager.getFiles()[file_num], null, null);
				i++;
				file_num++;
			}
			if(NetworkUtils.isConnected(context)) {
				ret = sender.post(context, sendSource, postParams, parts);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (ret == true) {
			FrameworkLog.d(logTag, "sendFiles success.");
		} else {
			FrameworkLog.d(logTag, "sendFiles failed.");
		}
		
		return ret;
	}
	
	/**
	 * Uploads only this instance's current file as one part; the folder snapshot is not used.
	 */
	public boolean sendFile() {
		boolean ret = false;
		
		ensureFileManager();
		
		try {
			long dateTaken = System.currentTimeMillis();
			HttpSender sender = new HttpSender(secretKey);
			UploadPart part = new UploadPart(new StringBuilder().append(fileManager.getFileName()).
					append(dateTaken).toString(), fileManager.getFile(), null, null);
			if(NetworkUtils.isConnected(context)) {
				ret = sender.post(context, sendSource, postParams, part);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		if (ret == true) {
			FrameworkLog.d(logTag, "sendFile success.");
		} else {
			FrameworkLog.d(logTag, "sendFile failed.");
		}
		
		return ret;
	}
	
	public void readFile() {
		ensureFileManager();
		FrameworkLog.d(logTag, "readFile, head is : " + fileManager.readHeader());
		FrameworkLog.d(logTag, "readFile, errorlog is : " + fileManager.readErrorLog());
	}
	
	/**
	 * Returns false when nothing has been written through this instance, because no LogFileManager
	 * exists yet.
	 */
	public boolean deleteFile() {
		boolean ret = false;
		
		if (fileManager != null) {
			if (fileManager.deleteFile() == true) {
				ret = true;
			}
		} else {
			FrameworkLog.d(logTag, "deleteFile, mFileManager == null, failed.");
		}
		
		return ret;
	}
	
	/**
	 * Returns false when initFilesManager was never called.
	 */
	public boolean deleteFiles() {
		boolean ret = false;
		
		if (filesManager != null) {
			if(filesManager.deleteFiles() == true) {
				ret = true;
			}
		} else {
			FrameworkLog.d(logTag, "deleteFile, mFileManager == null, failed.");
		}
		
		return ret;
	}
	
	/**
	 * Owns one log file: creates its folder, then creates the file with a header line on first
	 * use, appends records and reads them back.
	 */
	private class LogFileManager {
		/**
		 * Closes every field in both header and record lines; newlines inside a message become
		 * LINE_REPLACEMENT so each record stays on one line.
		 */
		private final String FIELD_SEPARATOR = "*^*";
		private final String LINE_REPLACEMENT = "@_@";
		private final String logTag = "FileManager";

		private File file;
		
		public static final String KEY_FILE_CREATE_TIME = "FILE_CREATE_TIME";
		public static final String KEY_FILE_CREATE_SECONDS = "FILE_CREATE_SECONDS";
		public static final String KEY_LOG_CREATE_TIME = "LOG_CREATE_TIME";
		public static final String KEY_LOG_CREATE_SECONDS = "LOG_CREATE_SECONDS";
	
		
		public LogFileManager(String path, String fileName) {
			FrameworkLog.d(logTag, "FileManager, enter FileManager.");
			FrameworkLog.d(logTag, "FileManager, path is : " + path);
			FrameworkLog.d(logTag, "FileManager, name is : " + fileName);
			File dir = null;
			if (path == null) {
				dir = null;
			} else {
				dir = new File(path);
			}
			
			if (dir != null && dir.exists() == false) {
				dir.mkdirs();
			}
			
			file = new File(new StringBuilder().append(path).append(fileName).toString());
			// The header is written only when the file is new; an existing file is appended to as
			// it is.
			if (file != null && file.exists() == false) {
				try {
					file.createNewFile();
					FrameworkLog.d(logTag, "FileManager, createNewFile success.");
					createHeader();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		private void createHeader() {
			if (file != null && file.isFile() && file.exists()) {
				
				StringBuilder string = new StringBuilder();
				long createTime = System.currentTimeMillis();
				Date mydate = new Date(createTime);
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(mydate);
				if (time != null) {
					string.
					append(KEY_FILE_CREATE_TIME).append(time).append(FIELD_SEPARATOR);
				}
				// The SECONDS fields actually hold milliseconds, because createTime comes from
				// currentTimeMillis.
				String seconds = Long.toString(createTime);
				if (seconds != null) {
					string.
					append(KEY_FILE_CREATE_SECONDS).append(seconds).append(FIELD_SEPARATOR);
				}
				string.append("\n");
				
				try {
					// Opened without append, which is only done on a just-created, empty file.
					OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
					os.write(string.toString());
					os.close();
					FrameworkLog.d(logTag, "createHeader success.");
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else {
				FrameworkLog.d(logTag, "createHeader, mFile is null or can't write!");
			}
		}
		
		public File getFile() {
			return file;
		}
		
		public boolean dumpSingleLine(String ex) {
			boolean ret = false;
			
			if (ex != null && file != null && file.isFile() && file.exists()) {
				
				StringBuilder string = new StringBuilder();
				long createTime = System.currentTimeMillis();
				Date mydate = new Date(createTime);
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(mydate);
				if (time != null) {
					string.
					append(KEY_LOG_CREATE_TIME).append(time).append(FIELD_SEPARATOR);
				}
				String seconds = Long.toString(createTime);
				if (seconds != null) {
					string.
					append(KEY_LOG_CREATE_SECONDS).append(seconds).append(FIELD_SEPARATOR);
				}
				// Each extra field is written as the key directly followed by its value with no
				// separator between them; values must be Strings because of the cast.
				if (extraParams != null) {
					for (Object name : extraParams.keySet()) {
						string.
						append(name).append((String)extraParams.get(name)).append(FIELD_SEPARATOR);
					}
				}
				
				// Example: the message "a\nb" is stored as a@_@b followed by the separator and a
				// newline.
				string.
				append(ex.replace("\n", LINE_REPLACEMENT)).
				append(FIELD_SEPARATOR).
				append("\n");
				
				try {
					// Opened in append mode so the header and earlier records are kept.
					OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
					os.write(string.toString());
					os.close();
					ret = true;
					FrameworkLog.d(logTag, "dumpSingleLine success.");
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else {
				FrameworkLog.d(logTag, "dumpSingleLine, mFile is null or can't write!");
			}
			
			return ret;
		}

		
		public String getFileName() {
			String ret = null;
			if (file != null) {
				ret = file.getName();
			}
			return ret;
		}
		
		/**
		 * Returns the first line, which is the header, or null if the file cannot be read.
		 */
		public String readHeader() {
			String ret = null;
			
			if (file != null && file.isFile() && file.exists()) {
				try {
					InputStreamReader is = new InputStreamReader(new FileInputStream(file), "UTF-8");
					BufferedReader br = new BufferedReader(is);
					try {
						ret = br.readLine();
						br.close();
						is.close();
						FrameworkLog.d(logTag, "readHeader success.");
					} catch (IOException e) {
						e.printStackTrace();
						ret = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					ret = null;
				}
			} else {
				System.out.println("readHeader, mFile can't read.");
			}
			
			return ret;
		}
		
		/**
		 * Returns null for an empty or unreadable file.
		 */
		public String readLastLine() {
			String ret = null;
			
			if (file != null && file.isFile() && file.exists()) {
				try {
					InputStreamReader is = new InputStreamReader(new FileInputStream(file), "UTF-8");
					BufferedReader br = new BufferedReader(is);
					String line = null;
					try {
						line = null;
						ret = null;
						while ((line = br.readLine()) != null) {
							ret = line;
						}
						br.close();
						is.close();
						FrameworkLog.d(logTag, "readLastLine success.");
					} catch (IOException e) {
						e.printStackTrace();
						ret = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					ret = null;
				}
			} else {
				System.out.println("readHeader, mFile can't read.");
			}

			return ret;
		}
		
		/**
		 * Joins every line except the header, which is found by the FILE_CREATE_TIME key, with no
		 * line breaks between records.
		 */
		public String readErrorLog() {
			String ret = null;
			
			if (file != null && file.isFile() && file.exists()) {
				try {
					InputStreamReader is = new InputStreamReader(new FileInputStream(file), "UTF-8");
					BufferedReader br = new BufferedReader(is);
					String line = null;
					try {
						StringBuilder sb = new StringBuilder();
						line = null;
						ret = null;
						while ((line = br.readLine()) != null) {
							if (line.contains(KEY_FILE_CREATE_TIME) == true) {
								continue;
							} else {
								sb.append(line);
							}
						}
						br.close();
						is.close();
						FrameworkLog.d(logTag, "readErrorLog success.");
						ret = sb.toString();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				System.out.println("readHeader, mFile can't read.");
			}

			return ret;
		}
		
		/**
		 * Returns true when the file existed, whatever delete() reports.
		 */
		public boolean deleteFile() {
			boolean ret = false;
			
			if (file != null && file.isFile() && file.exists()) {
				file.delete();
				ret = true;
				FrameworkLog.d(logTag, "deleteFile, success.");
			} else {
				ret = false;
				FrameworkLog.d(logTag, "deleteFile, failed!");
			}
			
			return ret;
		}
	}
	
	/**
	 * Takes a snapshot of the folder when built; files and fileNames stay index-aligned, and later
	 * changes to the folder are not seen. files stays null if the folder is missing.
	 */
	private class LogFilesManager {
		private final String logTag = "errorLogUtil";

		private File[] files;
		private String[] fileNames;
		
		public LogFilesManager(String path) {
			FrameworkLog.d(logTag, "FilesManager, enter FileManager.");
			FrameworkLog.d(logTag, "FileManager, path is : " + path);
			File dir = null;
			if (path == null) {
				dir = null;
			} else {
				dir = new File(path);
			}
			
			if (dir != null && dir.exists()) {
				files = dir.listFiles();
				fileNames = new String[files == null ? 0 : files.length];
				
				for (int i = 0; i < fileNames.length; i++) {
					fileNames[i] = new String(files[i].getName());
				}
			} else {
				FrameworkLog.d(logTag, "FilesManager, dir not exits.");
			}
		}
		
		/**
		 * Deletes each entry that is still a present file but returns true only if all entries
		 * were. One null entry, such as one cleared by updateFilesInfo, makes it return false
		 * after the rest are deleted.
		 */
		public boolean deleteFiles() {
			boolean ret = false;
			
			if (files != null) {
				boolean deleteAll = true;
				for (int i = 0; i < files.length; i++) {
					if (files[i] != null && files[i].isFile() && files[i].exists()) {
						FrameworkLog.d(logTag, "deleteFiles, file name : " + files[i].getName());
						files[i].delete();
					} else {
						deleteAll = false;
					}
				}
				if (deleteAll == true) {
					ret = true;
					FrameworkLog.d(logTag, "deleteFiles, success.");
				} else {
					FrameworkLog.d(logTag, "deleteFiles, failed, not all delete.");
				}
			} else {
				FrameworkLog.d(logTag, "deleteFiles, mFiles == null.");
			}
			return ret;
		}
		
		/**
		 * Sets entries to null instead of removing them so indices keep matching fileNames.
		 */
		public void updateFilesInfo() {
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i] == null) {
						FrameworkLog.d(logTag, "updateFilesInfo, file: " + i + " null.");
					} else if (files[i].isFile() == false) {
						FrameworkLog.d(logTag, "updateFilesInfo, file: " + i + " not file.");
						files[i] = null;
					} else if (files[i].exists() == false) {
						FrameworkLog.d(logTag, "updateFilesInfo, file: " + i + " not exits.");
						files[i] = null;
					}
				}
			}
		}
		
		public File[] getFiles() {
			return files;
		}
		
		public String[] getFileNames() {
			return fileNames;
		}
	}
}
