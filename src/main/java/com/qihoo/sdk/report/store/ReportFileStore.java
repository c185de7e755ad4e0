package com.qihoo.sdk.report.store;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.common.ReportBuilder;
import com.qihoo.sdk.report.common.DirLock;
import com.qihoo.sdk.report.common.ReportSettings;
import com.qihoo.sdk.report.common.JsonMerger;
import com.qihoo.sdk.report.common.ReportFile;
import com.qihoo.sdk.report.common.StorageUtil;
import com.qihoo.sdk.report.common.UploadScheduler;
import com.qihoo.sdk.report.common.ReportUtil;
import com.qihoo.sdk.report.config.UploadConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportFileStore implements ReportStore {

    private static final String TAG = "QHFile";
    /**
     * Storage root from StorageUtil; the report/, data/ and backup/ paths are all built under it.
     */
    private final String basePath;
    /**
     * Path of the lock shared by every writer of the data files, taken from ReportSettings under
     * the name "data".
     */
    private String dataLockPath = "";

    /**
     * Set once by init; getInstance throws until then.
     */
    private static ReportFileStore instance;
    /**
     * The following four paths are static but are assigned by the instance constructor, so they
     * stay null or unset until init has run.
     */
    private static String reportPath;
    private static String dataPath;
    /**
     * Only set when a group name is configured; listLevelFiles and listReportFiles match group
     * data files by this prefix.
     */
    private static String groupDataPrefix;
    private static String backupPath;

    /**
     * The package name is Base64-encoded without line wrapping so it can serve as a file name.
     * With group name G, the data file becomes basePath + "data/G-" + encoded name; without one it
     * is basePath + "data/" + encoded name.
     */
    private ReportFileStore(Context context) {
        basePath = StorageUtil.getStorageRoot(context);
        String safePkg = ReportUtil.encodeToString(
                Base64.encode(context.getPackageName().getBytes(), Base64.NO_WRAP));
        reportPath = basePath + "report/" + safePkg;
        if (!TextUtils.isEmpty(QHConfig.getGroupName())) {
            groupDataPrefix = basePath + "data/" + QHConfig.getGroupName() + "-";
            dataPath = groupDataPrefix + safePkg;
        } else {
            dataPath = basePath + "data/" + safePkg;
        }
        backupPath = basePath + "backup/" + safePkg;
        dataLockPath = ReportSettings.getLockPath(context, "data");
    }

    /**
     * Throws IllegalArgumentException rather than creating the instance, since construction needs
     * a Context that only init receives.
     */
    public static ReportStore getInstance() {
        if (instance == null)
            throw new IllegalArgumentException("must call init");
        return instance;
    }

    private synchronized void appendRecord(Context ctx, JSONObject json, String path) {
        try {
            String data = ReportUtil.obfuscate(json.toString());
            byte[] rawData;
            ReportFile file = new ReportFile(path);
            try {
                rawData = file.readAll();
            } finally {
                file.close();
            }
            // The existing contents are joined with the new record by a single newline.
            String rd = ReportUtil.encodeToString(rawData);
            writeData(path, rd + "\n" + data);
        } catch (Exception ex) {
            if (ReportUtil.isLogEnabled(ReportSettings.getLogLevel(ctx), 2)) {
                QHStatAgent.onError(ctx, ReportUtil.stackTraceOf(ex), "dcsdk");
            }
            ReportUtil.log(TAG, "", ex);
        }
    }

    /**
     * Returns false without touching either object when both carry a header, so each header starts
     * its own record. Otherwise the type fields are checked: both present and both above 0, or
     * only one present and equal to 1, also returns false. For example, to.type 0 and from.type 2
     * pass, and to ends up with type 2.
     */
    public static boolean mergeReportJson(JSONObject from, JSONObject to) throws JSONException {
        boolean result = false;
        if (!(to.has("header") && from.has("header"))) {
            if (to.has("type") && from.has("type")) {
                if (to.getLong("type") > 0L && from.getLong("type") > 0L)
                    return false;
            } else if (to.has("type")) {
                if (to.getLong("type") == 1L)
                    return false;
            } else if (from.has("type")) {
                if (from.getLong("type") == 1L)
                    return false;
            }
            // Keys are merged one at a time; a JSONException on one key is logged and the
            // remaining keys are still merged.
            Iterator titer = from.keys();
            while (titer.hasNext()) {
                String key = (String) titer.next();
                try {
                    if (key.equalsIgnoreCase("header")) {
                        to.put(key, from.getJSONObject(key));
                    } else if (key.equalsIgnoreCase("type")) {
                        to.put(key, from.get(key));
                    } else if (JSONArray.class.isInstance(from.get(key))) {
                        JSONArray ha = from.getJSONArray(key);
                        for (int i = 0; i < ha.length(); i++) {
                            JsonMerger.appendObject(to, key, ha.getJSONObject(i));
                        }
                    } else {
                        // Non-array values are read as objects. When the target already has the
                        // key, only the array-valued members of the nested object are appended,
                        // and its plain members are dropped.
                        JSONObject va = from.getJSONObject(key);
                        if (to.has(key)) {
                            JSONObject ova = to.getJSONObject(key);
                            Iterator iter = va.keys();
                            while (iter.hasNext()) {
                                String k = (String) iter.next();
                                if (JSONArray.class.isInstance(va.get(k))) {
                                    JSONArray tha = va.getJSONArray(k);
                                    for (int i = 0; i < tha.length(); i++) {
                                        JsonMerger.appendObject(ova, k, tha.getJSONObject(i));
                                    }
                                }
                            }
                        } else {
                            to.put(key, va);
                        }
                    }
                } catch (JSONException e) {
                    ReportUtil.log(TAG, "", e);
                }
            }
            // Reached for every call that passes the header and type checks, even if some keys
            // failed to merge.
            result = true;
        }
        return result;
    }

    /**
     * Folds each record of the from file into the current JSON of the to file and writes the
     * result through toFile after every record, then deletes the from file. Both files are closed
     * in the finally block even when a step throws.
     */
    public static void mergeFiles(String from, String to) {
        ReportFile fromFile = new ReportFile(from);
        ReportFile toFile = new ReportFile(to);
        try {
            int mergeCount = 0;
            // 非0时合并结果用remove写入，否则用append
            int removeCount = 0;
            ReportUtil.log(TAG,
                    "共有" + fromFile.count() + "条数据待合并，待上报数据" + toFile.count() + "条");
            JSONObject toJson;
            try {
                byte[] p = toFile.readAll();
                // A to file already at or above the maximum report size is not parsed; merging
                // starts from an empty object and switches writes to the remove path.
                if (p.length >= ReportSettings.getMaxReportSize()) {
                    removeCount = 1;
                    toJson = new JSONObject();
                } else if (p.length < 35) {
                    toJson = new JSONObject();
                } else {
                    String tcontent = ReportUtil.decodeBytes(p);
                    toJson = new JSONObject(tcontent);
                }
            } catch (Exception e1) {
                ReportUtil.log(TAG, "", e1);
                toJson = new JSONObject();
            }
            // fromFile.count() is evaluated on each pass. Empty records, those decoding to "" or
            // "{}", are skipped.
            for (int i = 0; i < fromFile.count(); i++) {
                byte[] p = fromFile.readAt(i);
                try {
                    String decodeContent = ReportUtil.decodeBytes(p);
                    if (decodeContent.equals("{}") || decodeContent.equals(""))
                        continue;
                    final JSONObject fromJson = new JSONObject(decodeContent);
                    boolean isMerge = mergeReportJson(fromJson, toJson);
                    // When a record cannot be merged, the raw record goes to toFile.remove and
                    // becomes the new merge target. An oversized record is not kept as the target;
                    // an empty object is used and removeCount is set instead.
                    if (!isMerge) {
                        toFile.remove(p);
                        if (p.length < ReportSettings.getMaxReportSize()) {
                            toJson = fromJson;
                        } else {
                            toJson = new JSONObject();
                            removeCount = 1;
                        }
                    } else {
                        mergeCount++;
                        // The merged object is re-encoded after every successful merge. Once it
                        // reaches the maximum report size, later records start from a new empty
                        // object.
                        byte[] toPakage = ReportUtil.encodeToBytes(toJson.toString());
                        if (removeCount != 0)
                            toFile.remove(toPakage);
                        else
                            toFile.append(toPakage);
                        if (toPakage.length >= ReportSettings.getMaxReportSize()) {
                            toJson = new JSONObject();
                            removeCount = 1;
                        }
                    }
                    // Flushed after each record, so records handled before a failure stay written
                    // even if a later record throws and is only logged.
                    toFile.flush();
                } catch (Exception e) {
                    ReportUtil.log(TAG, "", e);
                }
            }
            StorageUtil.deleteFile(from);
            ReportUtil.log(TAG, "完成" + mergeCount + "条数据的合并，合并后有"
                    + toFile.count() + "条");
        } finally {
            fromFile.close();
            toFile.close();
        }
    }

    /**
     * Sums the sizes of the files for the level, counting only files longer than 35 bytes. If
     * listing or reading throws, the sum gathered so far is returned.
     */
    private long getPendingSize(DataUploadLevel level) {
        long size = 0l;
        List<String> files;
        try {
            files = listLevelFiles(level);
            for (String f : files) {
                File data = new File(f);
                if (data.length() > 35) {
                    size += data.length();
                }
            }
        } catch (Exception e) {
            ReportUtil.log(TAG, "", e);
        }
        return size;
    }

    /**
     * Null or empty paths are ignored. When the destination exists, the source is appended to it;
     * otherwise the source is moved there. In both cases the source is then deleted.
     */
    private static void migrateFile(String from, String to) {
        if (from == null || to == null || from.length() == 0 || to.length() == 0)
            return;
        try {
            File f = new File(from);
            if (f.exists()) {
                ReportUtil.log(TAG, "将" + from + "的数据迁移至" + to);
                File to_f = new File(to);
                if (to_f.exists()) {
                    ReportUtil.log(TAG, "当前文件大小：" + to_f.length());
                    ReportUtil.log(TAG, "upgrade.merge: " + from + "," + to);
                    StorageUtil.appendFile(from, to);
                    StorageUtil.deleteFile(from);
                } else {
                    ReportUtil.log(TAG, "当前文件大小：不存在");
                    ReportUtil.log(TAG, "upgrade.move: " + from + "," + to);
                    StorageUtil.moveFile(from, to);
                    StorageUtil.deleteFile(from);
                }
                ReportUtil.log(TAG, "迁移完毕：" + to_f.length());
            }
        } catch (Exception ex) {
            ReportUtil.log(TAG, "", ex);
        }
    }

    /**
     * Runs before each read of pending data. It creates missing parent directories, clears
     * everything when free storage is low, drains level files into the report file and folds that
     * file into the backup. Returns false when a path is empty or storage is low, and true
     * otherwise.
     */
    private boolean checkReportFiles() {
        if (QHStatAgent.isLoggingEnabled())
            Log.i(TAG, "check report file");
        if (TextUtils.isEmpty(dataPath))
            return false;
        File data = new File(dataPath);
        if (!data.getParentFile().exists())
            data.getParentFile().mkdirs();
        if (TextUtils.isEmpty(backupPath))
            return false;
        File backup = new File(backupPath);
        if (!backup.getParentFile().exists())
            backup.getParentFile().mkdirs();
        if (TextUtils.isEmpty(reportPath))
            return false;
        File report = new File(reportPath);
        if (!report.getParentFile().exists())
            report.getParentFile().mkdirs();
        // When free space is at or below the minimum, every data file, the backup and the report
        // file are deleted and no upload data remains.
        if (StorageUtil.getFreeSize() <= ReportSettings.getMinStorageSize()) {
            for (String f : (List<String>) listReportFiles()) {
                File file = new File(f);
                file.delete();
            }
            backup.delete();
            report.delete();
            return false;
        }
        // The backup is created empty so the merge step below can merge into it instead of moving;
        // a failed create is only logged.
        if (!backup.exists()) {
            try {
                backup.createNewFile();
            } catch (IOException e) {
                ReportUtil.log(TAG, "", e);
            }
        }
        // L5层数据
        try {
            // Each L5 file of at least 35 bytes is appended to the report file, or moved there
            // when the report file is missing, under the data lock so that writers do not change
            // it at the same time.
            List<String> l2files = listLevelFiles(DataUploadLevel.L5);
            for (String l2file : l2files) {
                File l2 = new File(l2file);
                if (!l2.exists()
                        || l2.length() < 35)
                    continue;
                DirLock lock = new DirLock(dataLockPath);
                try {
                    lock.lock();
                    if (report.exists()) {
                        if (QHStatAgent.isLoggingEnabled())
                            Log.i(TAG, "log report merge");
                        StorageUtil.appendFile(l2.getAbsolutePath(),
                                            report.getAbsolutePath());
                        StorageUtil.deleteFile(l2.getAbsolutePath());
                    } else {
                        if (QHStatAgent.isLoggingEnabled())
                            Log.i(TAG, "log copy to report");
                        StorageUtil.moveFile(l2.getAbsolutePath(),
                                            report.getAbsolutePath());
                        StorageUtil.deleteFile(l2.getAbsolutePath());
                    }
                } catch (Exception ex) {
                    ReportUtil.log(TAG, "", ex);
                } finally {
                    // Unlocked and closed in finally, so one failing file does not leave the lock
                    // held for the next file or for writers.
                    lock.unlock();
                    lock.close();
                }
            }

        } catch (Exception ex) {
            // A failure in listing or in the loop is reported to onError only when the log level
            // allows it; the inner catch keeps that reporting from throwing out of this method.
            try {
                if (ReportUtil.isLogEnabled(
                        ReportSettings.getLogLevel(ReportSettings.getAppContext()), 2)) {
                    QHStatAgent.onError(ReportSettings.getAppContext(),
                            ReportUtil.stackTraceOf(ex),
                            "dcsdk");
                }
            } catch (Exception e) {
            }
        }

        // 日志层L1数据
        try {
            // For each listed L1 file the scheduler decides whether the L1 interval has passed.
            // Each pass acts on the file from getLevelPath(L1), not on the listed entry, and does
            // so without taking the data lock.
            List<String> l1files = listLevelFiles(DataUploadLevel.L1);
            for (String l : l1files) {
                DataUploadLevel ld = DataUploadLevel.L1;
                long interval = ReportUtil.getUploadInterval(ReportSettings.getAppContext(), ld);
                boolean merge = UploadScheduler.shouldMerge(ReportSettings.getAppContext(), ld.name(), interval);
                ReportUtil.log(TAG, "Level:" + ld.name() + ",Interval:" + interval + ",IsMerge:" + merge);

                if (merge) {
                    File l1file = new File(getLevelPath(ld));
                    if (l1file.exists() && report.exists()
                            && l1file.length() >= 35) {
                        if (QHStatAgent.isLoggingEnabled())
                            Log.i(TAG, "log report merge:" + ld.name());
                        StorageUtil.appendFile(l1file.getAbsolutePath(),
                                            report.getAbsolutePath());
                        StorageUtil.deleteFile(l1file.getAbsolutePath());
                    } else if (l1file.exists()
                            && l1file.length() >= 35) {
                        if (QHStatAgent.isLoggingEnabled())
                            Log.i(TAG, "log copy to report");
                        StorageUtil.moveFile(l1file.getAbsolutePath(),
                                            report.getAbsolutePath());
                        StorageUtil.deleteFile(l1file.getAbsolutePath());
                    }
                    // Marks L1 as merged whenever merge was true, even when the L1 file was
                    // missing or shorter than 35 bytes and nothing moved.
                    UploadScheduler.markMerged(ReportSettings.getAppContext(), ld.name());
                }
            }
        } catch (Exception e) {
            try {
                if (ReportUtil.isLogEnabled(
                        ReportSettings.getLogLevel(ReportSettings.getAppContext()), 2)) {
                    QHStatAgent.onError(ReportSettings.getAppContext(),
                            ReportUtil.stackTraceOf(e),
                            "dcsdk");
                }
            } catch (Exception ex) {
            }
        }

        // A report file of at least 35 bytes is merged record by record into an existing backup,
        // or moved into place when the backup is missing.
        if (report.exists() && backup.exists()
                && report.length() >= 35) {
            if (QHStatAgent.isLoggingEnabled())
                Log.i(TAG, "report backup merge");
            mergeFiles(report.getAbsolutePath(), backup.getAbsolutePath());
        } else if (report.exists()
                && report.length() >= 35) {
            if (QHStatAgent.isLoggingEnabled())
                Log.i(TAG, "log copy to backup");
            StorageUtil.moveFile(report.getAbsolutePath(), backup.getAbsolutePath());
            StorageUtil.deleteFile(report.getAbsolutePath());
        }
        // A backup larger than the maximum file size is deleted outright, discarding every record
        // it holds.
        if (backup.length() > ReportSettings.getMaxFileSize())
            backup.delete();
        return true;
    }

    /**
     * Synchronized and guarded by the null check, so only the first call builds the instance and
     * migrates the old log directory; later calls do nothing, even with another Context.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ReportFileStore(context);
            instance.migrateLogDir(context);
        }
    }

    /**
     * Asks UploadScheduler whether the date stored under the LastSendDate key is today.
     */
    private boolean isSentToday(Context context) {
        return UploadScheduler.wasSentToday(context,
                UploadScheduler.Key.LastSendDate.name());
    }

    /**
     * L5 uses the data path as it stands; any other level adds "_" and its name, so L1 maps to
     * dataPath + "_L1".
     */
    protected String getLevelPath(DataUploadLevel level) {
        if (level == DataUploadLevel.L5) {
            return dataPath;
        } else {
            return dataPath + "_" + level.name();
        }
    }

    /**
     * Returns an empty object for an empty file. A parse failure is thrown to the caller, while
     * errors during header handling are only logged.
     */
    protected JSONObject loadReport(String path) throws Exception {
        JSONObject json = new JSONObject();
        ReportFile file = new ReportFile(path);
        byte[] rawData;
        try {
            rawData = file.readAll();
        } finally {
            file.close();
        }
        if (rawData.length != 0) {
            String rawString = ReportUtil.decodeBytes(rawData);
            // A file whose bytes decode to an empty string is parsed as "{}".
            if (TextUtils.isEmpty(rawString)) {
                rawString = "{}";
            }
            json = new JSONObject(rawString);
            try {
                if (json.length() > 0) {
                    // A stored object without a header gets the client header plus the current
                    // version under "vn". If the stored version differs from the current one, the
                    // object is written back and an empty object is returned after an empty record
                    // has been appended, so callers start a new record.
                    if (!json.has("header")) {
                        JSONObject headerObj = QHStatAgent.getClientDataJSONObject(
                                ReportSettings.getAppContext(), false);
                        headerObj.put("vn", ReportSettings.getCurrentVersion());
                        json.put("header", headerObj);
                        if (!ReportSettings.getStoredVersion()
                                .equalsIgnoreCase(ReportSettings.getCurrentVersion())) {
                            writeJson(path, json);
                            json = new JSONObject();
                            appendRecord(ReportSettings.getAppContext(), json, path);
                        }
                    } else {
                        // A stored header whose "vn" differs from the stored version also makes
                        // this return an empty object after appending an empty record. A header
                        // without "vn" is kept as it is.
                        JSONObject headerObj = json.getJSONObject("header");
                        if (headerObj.has("vn")) {
                            String storedVersion = headerObj.getString("vn");
                            if (!storedVersion.equalsIgnoreCase(ReportSettings.getStoredVersion())) {
                                json = new JSONObject();
                                appendRecord(ReportSettings.getAppContext(), json, path);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ReportUtil.log(TAG, "", ex);
            }
        }
        return json;
    }

    /**
     * Under the data lock, loads every report file, strips the header fields the new config
     * disables and writes each one back. The first failure ends the loop and is reported and
     * logged.
     */
    @Override
    public void applyReportConfig(Context ctx, UploadConfig curConfig) {

        DirLock lock = new DirLock(dataLockPath);
        try {
            lock.lock();
            for (String f : (List<String>) listReportFiles()) {
                JSONObject json = loadReport(f);
                filterHeaderFields(json, curConfig);
                writeJson(f, json);
            }
        } catch (Exception ex) {
            if (ReportUtil
                    .isLogEnabled(ReportSettings.getLogLevel(ctx), 2)) {
                QHStatAgent.onError(ctx, ReportUtil.stackTraceOf(ex),
                        "dcsdk");
            }
            ReportUtil.log(TAG, "", ex);
        } finally {
            lock.unlock();
            lock.close();
        }
    }

    /**
     * Only files whose loaded top-level object contains the field are rewritten; others are left
     * untouched.
     */
    @Override
    public void removeField(Context ctx, String field) {

        DirLock lock = new DirLock(dataLockPath);
        try {
            lock.lock();
            for (String f : (List<String>) listReportFiles()) {
                JSONObject json = loadReport(f);
                if (json.has(field)) {
                    json.remove(field);
                    writeJson(f, json);
                }
            }
        } catch (Exception e) {
            if (ReportUtil
                    .isLogEnabled(ReportSettings.getLogLevel(ctx), 2)) {
                QHStatAgent
                        .onError(ctx, ReportUtil.stackTraceOf(e),
                                "dcsdk");
            }
            ReportUtil.log(TAG, "", e);
        } finally {
            lock.unlock();
            lock.close();
        }
    }

    /**
     * Appends kv to the array dataJson[arrayName][cate], creating the outer object and the array
     * when missing. For example, arrayName "A" and cate "B" on an empty file give
     * {"A":{"B":[kv]}}. A null cate returns before the lock is taken.
     */
    @Override
    public synchronized void appendToArray(Context ctx, String arrayName,
                                           String cate, JSONObject kv, DataUploadLevel level) {
        if (cate == null)
            return;
        DirLock lock = new DirLock(dataLockPath);
        try {
            lock.lock();
            final String path = getLevelPath(level);
            final JSONObject dataJson = loadReport(path);
            JSONArray array;
            try {
                JSONObject category;
                if (dataJson.has(arrayName)) {
                    category = dataJson.getJSONObject(arrayName);
                } else {
                    category = new JSONObject();
                    dataJson.put(arrayName, category);
                }
                if (category.has(cate)) {
                    array = category.getJSONArray(cate);
                } else {
                    array = new JSONArray();
                    category.put(cate, array);
                }
                array.put(kv);
            } catch (JSONException ex) {
                if (ReportUtil.isLogEnabled(ReportSettings.getLogLevel(ctx), 2)) {
                    QHStatAgent.onError(ctx, ReportUtil.stackTraceOf(ex),
                            "dcsdk");
                }
                ReportUtil.log(TAG, "", ex);
            }
            writeJson(path, dataJson);
        } catch (Exception e) {
            if (ReportUtil.isLogEnabled(ReportSettings.getLogLevel(ctx), 2)) {
                QHStatAgent.onError(ctx, ReportUtil.stackTraceOf(e),
                        "dcsdk");
            }
            ReportUtil.log(TAG, "", e);
        } finally {
            lock.unlock();
            lock.close();
        }
    }

    /**
     * Merges kv into the member objectName through JsonMerger.appendObject and writes the result
     * back, all under the data lock.
     */
    @Override
    public synchronized void mergeObject(Context context, String objectName, JSONObject kv, DataUploadLevel level) {
        DirLock lock = new DirLock(dataLockPath);
        try {
            lock.lock();
            String path = getLevelPath(level);
            final JSONObject dataJson = loadReport(path);
            JsonMerger.appendObject(dataJson, objectName, kv);
            writeJson(path, dataJson);
        } catch (Exception e) {
            if (ReportUtil.isLogEnabled(ReportSettings.getLogLevel(context), 2)) {
                QHStatAgent.onError(context, ReportUtil.stackTraceOf(e), "dcsdk");
            }
            ReportUtil.log(TAG, "", e);
        } finally {
            lock.unlock();
            lock.close();
        }
    }


    /**
     * Type 1 always starts a new record: the file is loaded first, so the version handling in
     * loadReport can run, then the header record and an empty record are appended. For other
     * types, a header is appended as a new record when the file already has one, and otherwise
     * written into the loaded object.
     */
    @Override
    public void saveHeader(Context ctx, JSONObject header, long type, DataUploadLevel level) {
        DirLock lock = new DirLock(dataLockPath);
        try {
            lock.lock();
            String path = getLevelPath(level);
            if (type == 1L) {
                loadReport(path);
                JSONObject dataJson = new JSONObject();
                try {
                    dataJson.put("header", header);
                    dataJson.put("type", type);
                } catch (JSONException e) {
                    ReportUtil.log(TAG, "", e);
                }
                appendRecord(ctx, dataJson, path);
                appendRecord(ctx, new JSONObject(), path);
            } else {
                JSONObject json = loadReport(path);
                try {
                    if (json.has("header")) {
                        JSONObject data = new JSONObject();
                        data.put("header", header);
                        // Type 0 or below is not stored with the header.
                        if (type > 0)
                            data.put("type", type);
                        appendRecord(ctx, data, path);
                    } else {
                        json.put("header", header);
                        if (type > 0)
                            json.put("type", type);
                        writeJson(path, json);
                    }
                } catch (JSONException e) {
                    ReportUtil.log(TAG, "", e);
                }
            }
        } catch (Exception e) {
            if (ReportUtil.isLogEnabled(ReportSettings.getLogLevel(ctx), 2)) {
                QHStatAgent.onError(ctx, ReportUtil.stackTraceOf(e), "dcsdk");
            }
            ReportUtil.log(TAG, "", e);
        } finally {
            lock.unlock();
            lock.close();
        }
    }

    /**
     * Each header key is dropped when its config index is disabled; for example, isEnabled(3)
     * returning false removes "bo". An object without a header is left unchanged.
     */
    public void filterHeaderFields(JSONObject json, UploadConfig curConfig) throws JSONException {
        if (!json.has("header"))
            return;
        JSONObject hj = json.getJSONObject("header");
        if (!curConfig.isEnabled(3))
            hj.remove("bo");
        if (!curConfig.isEnabled(4))
            hj.remove("br");
        if (!curConfig.isEnabled(2))
            hj.remove("co");
        if (!curConfig.isEnabled(13))
            hj.remove("cp");
        if (!curConfig.isEnabled(9))
            hj.remove("im");
        if (!curConfig.isEnabled(6))
            hj.remove("u");
        if (!curConfig.isEnabled(10))
            hj.remove("la");
        if (!curConfig.isEnabled(15))
            hj.remove("lt");
        if (!curConfig.isEnabled(14))
            hj.remove("lo");
        if (!curConfig.isEnabled(7))
            hj.remove("ma");
        if (!curConfig.isEnabled(5))
            hj.remove("mf");
        if (!curConfig.isEnabled(0))
            hj.remove("mo");
        if (!curConfig.isEnabled(1))
            hj.remove("op");
        if (!curConfig.isEnabled(8))
            hj.remove("tag");
    }

    /**
     * Refuses to write and returns false when free space is at or below the minimum storage size.
     * Otherwise it appends the string's bytes in the platform's default charset and returns true.
     */
    protected boolean writeData(String path, String data) throws IOException {

        ReportUtil.log(TAG, "写入数据：" + data);
        long free = StorageUtil.getFreeSize();
        if (free <= ReportSettings.getMinStorageSize()) {
            if (QHStatAgent.isLoggingEnabled())
                Log.w(TAG, "SD卡可用空间不足，放弃本次写入数据!" + free);
            return false;
        } else {
            ReportFile file = new ReportFile(path);
            try {
                file.append(data.getBytes());
            } finally {
                file.close();
            }
        }
        return true;
    }

    protected boolean writeJson(String path, JSONObject json) throws Exception {
        try {
            if (!json.has("header")) {
                json.put("header", QHStatAgent.getClientDataJSONObject(
                        ReportSettings.getAppContext(), false));
            }
        } catch (Exception e) {
            ReportUtil.log(TAG, "", e);
        }
        String data = ReportUtil.obfuscate(json.toString());
        if (data.length() >= ReportSettings.getMaxReportSize())
            data = data + "\n"
                    + ReportUtil.obfuscate("{}");
        return writeData(path, data);
    }

    /**
     * Calls checkReportFiles, then returns record 0 of the backup file. When that record is
     * missing or shorter than 35 bytes, it instead returns a low-storage report if nothing was
     * sent today and storage is low, or an empty array after removing record 1 when more than one
     * record exists.
     */
    @Override
    public byte[] readPendingData(Context ctx) {
        byte[] data = new byte[0];
        ReportFile file = null;
        try {
            checkReportFiles();
            file = new ReportFile(backupPath);
            data = file.readAt(0);
            if (data == null || data.length < 35) {
                try {
                    if (!isSentToday(ctx)) {
                        long freeSize = StorageUtil.getFreeSize();
                        if (freeSize <= ReportSettings.getMinStorageSize()) {
                            ReportUtil.log(TAG, "FreeSize=" + freeSize
                                    + ",getMinStorageSize="
                                    + ReportSettings.getMinStorageSize());
                            JSONObject header = ReportBuilder.buildLowStorageReport(ctx, freeSize);
                            data = ReportUtil.encodeToBytes(header.toString());
                            return data;
                        }
                    }
                } catch (Exception e) {
                    ReportUtil.log(TAG, "", e);
                }
                if (file.count() > 1) {
                    file.removeAt(1);
                }
                data = new byte[0];
            }
        } catch (Exception e) {
            ReportUtil.log(TAG, "", e);
            data = new byte[0];
        } finally {
            if (file != null)
                file.close();
        }
        return data;
    }

    /**
     * Collects files in the data directory whose path, lowercased, equals the data path or starts
     * with it and contains "_". When a group name is set, it also collects every file that starts
     * with the group prefix, which covers all packages in the group.
     */
    protected List listReportFiles() {
        List<String> strFiles = new ArrayList<String>();
        File dir = new File(dataPath).getParentFile();
        File files[] = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                String fname = f.getAbsolutePath().toLowerCase();
                if (f.isFile() && (fname.equalsIgnoreCase(dataPath)
                        || fname.startsWith(dataPath.toLowerCase()) && fname.contains("_"))) {
                    strFiles.add(f.getAbsolutePath());
                } else if (f.isFile() && QHConfig.getGroupName().length() > 0 && fname.startsWith(groupDataPrefix)) {
                    strFiles.add(f.getAbsolutePath());
                }
            }
        }
        return strFiles;
    }

    /**
     * Matches the exact level path, ignoring case. In group mode it also matches group-prefixed
     * files: for L5, those with no "_" after the prefix; for other levels, those ending in "_"
     * plus the lowercase level name, such as "_l1".
     */
    protected List listLevelFiles(DataUploadLevel level) {
        List<String> strFiles = new ArrayList<String>();
        File dir = new File(dataPath).getParentFile();
        File files[] = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                String fname = f.getAbsolutePath().toLowerCase();
                if (f.isFile() && fname.equalsIgnoreCase(getLevelPath(level))) {
                    strFiles.add(f.getAbsolutePath());
                } else if (f.isFile() && !TextUtils.isEmpty(QHConfig.getGroupName()) && fname.startsWith(groupDataPrefix)
                        && (level == DataUploadLevel.L5 ? fname.indexOf('_', groupDataPrefix.length()) < 0 : fname.endsWith("_" + level.name().toLowerCase()))) {
                    strFiles.add(f.getAbsolutePath());
                }

            }
        }
        return strFiles;
    }

    /**
     * Removes record 1 of the backup file. Failures are logged, and the method returns false on
     * every path.
     */
    @Override
    public boolean clearFirstRecord(Context ctx) {
        try {
            ReportFile file = new ReportFile(backupPath);
            try {
                file.removeAt(1);
            } finally {
                file.close();
            }
        } catch (Exception e) {
            ReportUtil.log(TAG, "", e);
        }
        return false;
    }

    /**
     * Returns false when the backup or L5 data holds more than trivial content, for example a
     * backup of 500 bytes. With nothing pending it returns true unless nothing was sent today and
     * free storage is at or below the minimum. Empty paths skip the checks and return true.
     */
    @Override
    public boolean isUploadAllowed(Context ctx) {
        boolean result = true;
        if (!TextUtils.isEmpty(backupPath)
                && !TextUtils.isEmpty(dataPath)) {
            File f = new File(backupPath);
            long pendingSize = getPendingSize(DataUploadLevel.L5);
            if ((!f.exists() && pendingSize == 0l)
                    || (f.length() <= 35 && pendingSize <= 35)) {
                try {
                    if (!isSentToday(ctx)) {
                        long freeSize = StorageUtil.getFreeSize();
                        if (freeSize <= ReportSettings.getMinStorageSize()) {
                            ReportUtil.log(TAG, "FreeSize=" + freeSize
                                    + ",getMinStorageSize="
                                    + ReportSettings.getMinStorageSize());
                            result = false;
                        }
                    }
                } catch (Exception e) {
                    ReportUtil.log(TAG, "", e);
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Moves data from log/ plus the Base64 package name under the storage root into the data path,
     * appending to the data file when it already exists.
     */
    protected void migrateLogDir(Context ctx) {
        String path = StorageUtil.getStorageRoot(ctx);
        migrateFile(
                path
                        + "log/"
                        + new String(Base64.encode(ctx.getPackageName()
                                .getBytes(), Base64.NO_WRAP)), dataPath);
    }

}
