package com.qihoo.gamecenter.sdk.support.alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AllianceHelperTest {

	@Test
	public void initStartsAllianceAndLogsTheAppsFound() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.qihoo.gameunion";
		info.versionName = "3.1";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = "游戏大厅";
		shadowOf(activity.getPackageManager()).installPackage(info);

		Matrix.init(activity);

		StringBuilder logs = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AllianceHelper")) {
			logs.append(item.msg).append('\n');
		}
		assertTrue(logs.toString(), logs.indexOf("allicance appInfo: 游戏大厅3.1") >= 0);
		// 三个服务的包名为空（源码缺失）：没有服务能起来，流程照常结束
		assertTrue(logs.indexOf("startGameUnionService finish") >= 0);
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals("", started.getComponent().getPackageName());
	}
}
