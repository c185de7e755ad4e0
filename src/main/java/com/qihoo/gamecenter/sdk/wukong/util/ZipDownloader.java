package com.qihoo.gamecenter.sdk.wukong.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.FileUtil;
import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 礼物图片包：云控给出的zip每个地址只下载一次，在自己的线程里下载并解压到getPngDir。
 */
public class ZipDownloader {

    private static final String PREFS = "WukongSDKPre";
    private static final String KEY_ZIP_URL = "img_zip_url";
    private static String pendingUrl = null;

    public static String getPngDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/wukong_png";
    }

    public static synchronized void updateZip(final Context context, final String url) {
        if (TextUtils.isEmpty(url) || url.equals(pendingUrl)
                || url.equals(PrefsHelper.getStringFrom(context, KEY_ZIP_URL, "", PREFS))) {
            return;
        }
        pendingUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File zip = new File(context.getCacheDir(), "wukong_png.zip");
                // a failed download leaves no file
                HttpExecutor.create(context).downloadFile(url, zip.getAbsolutePath());
                boolean ok = zip.exists() && unzip(zip, new File(getPngDir(context)));
                WukongLog.info("ZipDownloader", "update zip ", url, " ok: ", ok);
                if (ok) {
                    PrefsHelper.putString(context, KEY_ZIP_URL, url, PREFS);
                }
                zip.delete();
                synchronized (ZipDownloader.class) {
                    pendingUrl = null;
                }
            }
        }).start();
    }

    private static boolean unzip(File zip, File dir) {
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zip));
            String root = dir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory() || !file.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                file.getParentFile().mkdirs();
                FileUtil.writeToFile(in, file);
            }
            return true;
        } catch (Throwable e) {
            WukongLog.error("ZipDownloader", "unzip error: ", e);
            return false;
        } finally {
            IoUtils.close(in);
        }
    }
}
