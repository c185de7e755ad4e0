/*
 * Loads the native library megjb at start and keeps the application as a static Context, which
 * getContextObject returns to code that has none.
 */
package com.ixsatra.game.star;

import android.app.Application;
import android.content.Context;

/**
 * Application类，管理程序全局信息。
 * 
 * 
 */
public class GameApplication extends Application {
	private static Context context;
	public static final String GAME_NAME="xx_xxl";
	@Override
	public void onCreate() {
		context = this.getApplicationContext();
		System.loadLibrary("megjb");
		super.onCreate();
		context = this;
	}

	public static Context getContextObject() {
		return context;
	}
}
