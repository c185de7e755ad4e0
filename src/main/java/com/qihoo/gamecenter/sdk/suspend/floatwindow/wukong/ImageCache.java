/*
 * Keeps downloaded images in a cache subdirectory and names each final file by the MD5 of its URL
 * plus ".dat", so one URL always maps to one path. preload checks that path first. If the file is
 * absent, it downloads on a new thread into a UUID-named temporary file, then posts to a Handler
 * on the calling thread, which renames the temporary file onto the final path. getCachedPath is
 * the read side and returns the final path only once a file exists there, which happens after the
 * download call has returned. preload creates its Handler on the calling thread, so that thread
 * needs a Looper.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.wukong;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.File;
import java.util.UUID;

/**
 * 图片缓存
 */
public class ImageCache {

    /**
     * 获取缓存目录
     *
     * @param context 上下文
     * @return String 下载图片应该存放的目录
     */
    private static String getCacheDir(Context context) {
        // The result ends with a separator so a file name can be appended directly, giving
        // "<cacheDir>/imgcache_wukong/<name>".
        return context == null ? "" : context.getCacheDir() + File.separator + "imgcache_wukong" + File.separator;
    }

    /**
     * 预加载图片
     *
     * @param context 上下文
     * @param url     图片URL
     */
    public static void preload(final Context context, final String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            final String previousPath = getCachedPath(context, url);
            if (TextUtils.isEmpty(previousPath)) {
                // The Handler binds to the calling thread's Looper, so the rename runs back on
                // that thread after the background download finishes.
                Handler handler = new Handler();

                // 发起后台线程下载图片
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Blocks this worker thread until the download call returns. The returned
                        // path is set before the download runs, so it is non-empty whenever
                        // context and url are valid, whatever the download result.
                        final String downloadedPath = downloadImage(context, url);

                        // 回到UI线程把下载的图片文件改名
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(downloadedPath)) {
                                    // 构建最终存放图片的文件路径
                                    String imagePath = buildImagePath(context, url);

                                    // 把文件改名
                                    moveFile(context, downloadedPath, imagePath);
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * 获取缓存图片路径
     *
     * @param context 上下文
     * @param url     图片URL
     * @return 缓存文件存在时返回其路径，否则返回空字符串
     */
    protected static String getCachedPath(Context context, String url) {
        String path = "";
        if (context != null && !TextUtils.isEmpty(url)) {
            String filePath = buildImagePath(context, url);
            // Existence is the only test, so any file already at the MD5 path counts as cached.
            if (new File(filePath).exists()) {
                path = filePath;
                Logger.debug("DownloadImage",
                        "exists[" + filePath + "]");
            }
        }
        return path;
    }

    /**
     * 移动文件
     *
     * @param context     上下文
     * @param pathFrom    源文件路径
     * @param pathTo      目标文件路径
     */
    private static void moveFile(Context context, String pathFrom, String pathTo) {
        if (context != null && !TextUtils.isEmpty(pathFrom) && !TextUtils.isEmpty(pathTo)) {
            File fileTo = new File(pathTo);
            // The old target is deleted first because File.renameTo behaves differently across
            // platforms when the destination exists.
            if (fileTo.exists()) {
                boolean deleteReturn = fileTo.delete();
                Logger.debug("DownloadImage",
                        "delete return " + deleteReturn + "[" + pathTo + "]");
            }

            // The rename result is only logged; if it fails, the temporary UUID file stays in the
            // cache directory.
            boolean rename = new File(pathFrom).renameTo(new File(pathTo));
            Logger.debug("DownloadImage",
                    "rename return " + rename + "[" + pathTo + "]");
        }
    }

    /**
     * 下载图片
     *
     * @param context 上下文
     * @param imgurl  图片URL
     * @return 下载完成后该图片保存的路径
     */
    private static String downloadImage(Context context, String imgurl) {
        String saveFilePath = null ;
        if(context != null && !TextUtils.isEmpty(imgurl)) {
            // A random name per call keeps two concurrent downloads of the same URL from writing
            // into the same file.
            String saveFileName = UUID.randomUUID().toString() + ".dat"; // 生成的图片文件名
            String cacheDir = getCacheDir(context);

            // 构造缓存目录
            new File(cacheDir).mkdirs();

            // 构造图片存放路径
            saveFilePath = cacheDir + saveFileName;

            // 如果该文件存在，则先删除
            File saveFile = new File(saveFilePath);
            if (saveFile.exists())
                saveFile.delete();

            Logger.debug("DownloadImage",
                    "begin download image[url=" + imgurl + "]");

            Logger.debug("DownloadImage",
                    "download image return " + HttpExecutor.create(context).downloadFile(imgurl, saveFilePath)
                    + "[savePath=" + saveFilePath + "]");
        }
        return saveFilePath;
    }

    /**
     * 将URL网址转换成本地实际图片文件名称
     *
     * @param context 上下文
     * @param url     图片URL
     * @return 返回图片缓存的最终路径
     */
    private static String buildImagePath(Context context, String url) {
         String imagePath = "" ;
         if(context != null && !TextUtils.isEmpty(url)) {
             // The same URL always yields the same name, so two preloads of one URL both end at
             // "<cacheDir>/<md5>.dat" and the later rename replaces the earlier file.
             String imageName = Md5Util.md5(url);
             imagePath = getCacheDir(context) + imageName + ".dat";
         }
         return imagePath;
    }
}
