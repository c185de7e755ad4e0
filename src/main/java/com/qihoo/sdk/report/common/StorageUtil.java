package com.qihoo.sdk.report.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 数据文件的存放位置与文件操作。
 */
public class StorageUtil {

    /** 外部存储可用时放在其下（同组应用共享），否则放在应用私有目录；以"/"结尾 */
    public static String getStorageRoot(Context ctx) {
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? new File(Environment.getExternalStorageDirectory(), ".dcsdk")
                : new File(ctx.getFilesDir(), "dcsdk");
        return root.getAbsolutePath() + "/";
    }

    public static long getFreeSize() {
        File dir = new File(getStorageRoot(ReportSettings.getAppContext()));
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        return dir == null ? 0 : dir.getUsableSpace();
    }

    /** 把from的记录接到to后面 */
    public static void appendFile(String from, String to) throws IOException {
        FileInputStream in = new FileInputStream(from);
        FileOutputStream out = new FileOutputStream(to, true);
        try {
            out.write('\n');
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public static boolean moveFile(String from, String to) {
        File target = new File(to);
        target.getParentFile().mkdirs();
        target.delete();
        return new File(from).renameTo(target);
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
