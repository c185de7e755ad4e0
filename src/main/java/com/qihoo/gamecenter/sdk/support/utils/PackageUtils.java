package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

/**
 * 已安装应用的查询：是否安装、版本号，以及游戏联盟应用的包名。
 */
public class PackageUtils {

	/** 游戏联盟应用（AllianceHelper启动其AssistantService的包）。 */
	private static final String GAME_UNION_PACKAGE = "com.qihoo.gameunion";

	public static boolean isPackageInstalled(Context context, String pkg) {
		return AppInfoUtils.isPackageInstalled(context, pkg);
	}

	/** 未安装时为-1。 */
	public static int getVersionCode(Context context, String pkg) {
		try {
			return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		} catch (Exception e) {
			return -1;
		}
	}

	/** 奇酷渠道的游戏联盟包名，代码中没有给出：为null，即改用第二个。 */
	public static String getPrimaryGameUnionPackage() {
		return null;
	}

	public static String getSecondaryGameUnionPackage() {
		return GAME_UNION_PACKAGE;
	}
}
