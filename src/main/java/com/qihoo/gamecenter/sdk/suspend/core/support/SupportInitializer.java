package com.qihoo.gamecenter.sdk.suspend.core.support;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.suspend.ui.DrawableManager;

/** 浮窗启动时准备图片资源的加载器（以应用的Context）。 */
public class SupportInitializer {

	public static void init(Context context) {
		if (context != null) {
			ResourceLoader.getInstance(context);
			DrawableManager.getInstance(context.getApplicationContext());
		}
	}
}
