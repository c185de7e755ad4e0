package com.qihoo.gamecenter.sdk.wukong.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * 悟空界面的图片：打包资源交给support.resource.ResourceLoader，网络图片交给Universal Image Loader。
 */
public class ResourceLoader {

    /** 界面按名字引用的打包资源id。 */
    public static class R {
        public static class drawable {
            public static final int wukong_dialog_bg = 12583765;
            public static final int wukong_dialog_title_mid_normal = 12583820;
            public static final int wukong_btn_close = 4195176;
            public static final int wukong_btn_close_down = 4195177;
            public static final int wukong_icon_arrow_right_s = 4195187;
            public static final int wukong_icon_arrow_right_s_down = 4195188;
            public static final int wukong_icon_title_flag = 4195192;
        }
    }

    private static ResourceLoader instance = null;
    private final com.qihoo.gamecenter.sdk.support.resource.ResourceLoader loader;

    private ResourceLoader(Context context) {
        loader = com.qihoo.gamecenter.sdk.support.resource.ResourceLoader.getInstance(context);
    }

    public static synchronized ResourceLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceLoader(context);
        }
        return instance;
    }

    public Drawable getDrawable(int id) {
        return loader.getDrawable(id);
    }

    public void setBackgroundResource(View view, int id) {
        loader.setBackgroundResource(view, id);
    }

    public void setImageResource(ImageView view, int id) {
        loader.setImageResource(view, id);
    }

    public void setImageStateResources(ImageView view, int normal, int pressed, int focused) {
        loader.setImageStates(view, normal, pressed, focused);
    }

    public void setStateBackground(View view, Drawable normal, Drawable pressed, Drawable focused) {
        loader.setBackgroundStateDrawables(view, normal, pressed, focused);
    }

    public void loadImage(ImageView view, String url, int loadingId, int emptyId, int failId) {
        loadImage(view, url, loadingId, emptyId, failId, null, null);
    }

    public void loadImage(ImageView view, String url, int loadingId, int emptyId, int failId,
                          ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(getDrawable(loadingId))
                .showImageForEmptyUri(getDrawable(emptyId))
                .showImageOnFail(getDrawable(failId))
                .cacheInMemory(true)
                .build();
        ImageLoader.getInstance().displayImage(url, view, options, listener, progressListener);
    }
}
