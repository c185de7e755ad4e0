/*
 * Stand-in for the 360 alliance SDK's AllianceSdk: start answers the apps installed on the device
 * (from the package manager) in its bundle.
 */
package com.qihoo.alliance;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AllianceSdk {

	public static void start(Context context, StartCallback callback) {
		PackageManager pm = context.getPackageManager();
		AllianceBundle bundle = new AllianceBundle();
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			AppInfo app = new AppInfo();
			app.appName = info.applicationInfo == null ? info.packageName : String.valueOf(info.applicationInfo.loadLabel(pm));
			app.versionName = info.versionName;
			app.versionCode = info.versionCode;
			app.timeStamp = info.lastUpdateTime;
			bundle.appInfos.add(app);
		}
		SdkLog.debug("QihooAllianceSDK", "start: " + bundle.appInfos.size() + " apps");
		if (callback != null) {
			callback.onStartSuccess(bundle);
		}
	}
}
