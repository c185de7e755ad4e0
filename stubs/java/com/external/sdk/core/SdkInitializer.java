package com.external.sdk.core;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Stand-in for the video SDK core's initialiser (an unknown outside SDK): it only initialises the
 * Universal Image Loader the live screens load their pictures with.
 */
public class SdkInitializer {

    public static void init(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }
}
