/*
 * Caches remote images as files and shows them in ImageViews. downloadImageToCache names each file
 * by the MD5 of its URL, picks a cache folder by free external space and downloads only when the
 * file is missing. showImage runs that on a new thread and posts the decode and setImageDrawable
 * back through a Handler bound to the calling thread.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.appstore;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.StorageUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.StorageUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.File;
import java.net.URLEncoder;

public class GoldImageUtils {

    /**
     * 拉取图片链接所代表的图片
     *
     * @return 本地存储路径
     */
    public static String downloadImageToCache(Context context, String url, boolean is9) {
        String localPath = null;
        if (context != null && !TextUtils.isEmpty(url)) {
            // The same URL always maps to the same file name, so repeat calls reuse the cached
            // file; is9 switches the suffix to ".9.png".
            String localFileName = Md5Util.md5(url) + (is9 ? ".9.png" : ".png");
            String localFolder;
            // Uses the external cache only when more than 1,048,576 bytes (1024 × 1024) are free
            // there; otherwise the app's internal cache dir is used.
            if (StorageUtil.getAvailableExternalBytes() > 1024 * 1024) {
                localFolder = StorageUtils.getExternalCacheDir(context) + File.separator + "imgcache_integral" + File.separator;
            } else {
                localFolder = context.getCacheDir() + File.separator + "imgcache_integral" + File.separator;
            }
            new File(localFolder).mkdirs();
            localPath = localFolder + localFileName;
            // A file already present is reused without any check against the server.
            if (!new File(localPath).exists()) {
                Logger.info("GoldUtils", "begin download image");
                HttpExecutor.create(context).downloadFile(url, localPath);
            } else {
                Logger.info("GoldUtils", "local already exist the image");
            }
        }
        return localPath;
    }

    /**
     * Form-encodes the string as UTF-8; if encoding throws, the initial empty value is returned.
     */
    public static String urlEncode(String url) {
        String encodeStr = "";
        try {
            encodeStr = URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodeStr;
    }

    /**
     * 显示网络的图片
     */
    public static void showImage(final Context context, final String url, final ImageView imageView) {
        if (!TextUtils.isEmpty(url) && imageView != null) {
            // The Handler binds to the calling thread's Looper, so it must be created on that
            // thread, usually the UI thread, where the ImageView is updated.
            final Handler handler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String imagePath = downloadImageToCache(context, url, false);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(imagePath)) {
                                Drawable drawable = BitmapDrawable.createFromPath(imagePath);
                                imageView.setImageDrawable(drawable);
                            }
                        }
                    });
                }
            }).start();
        }
    }
}
