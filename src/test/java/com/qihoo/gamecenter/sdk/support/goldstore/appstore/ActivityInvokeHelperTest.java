package com.qihoo.gamecenter.sdk.support.goldstore.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityInvokeHelperTest {

	@Test
	public void opensTheAppStoreForAPackageOnlyWhenItIsInstalled() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityInvokeHelper.startAppStoreToAppInfo(app, "com.example.game", true, 107);
		assertFalse(ActivityInvokeHelper.startGamePageFromAppStore(app, "com.example.game"));
		assertNull(shadowOf(app).getNextStartedActivity());

		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		PackageInfo store = new PackageInfo();
		store.packageName = "com.qihoo.appstore";
		store.versionCode = 300000;
		pm.installPackage(store);
		ComponentName main = new ComponentName("com.qihoo.appstore", "com.qihoo.appstore.MainActivity");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);

		ActivityInvokeHelper.startAppStoreToAppInfo(app, "com.example.game", true, 107);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(main, started.getComponent());
		assertEquals("com.example.game", started.getStringExtra("pkg_name"));
		assertTrue(started.getBooleanExtra("auto_download", false));
		assertEquals(app.getPackageName(), started.getStringExtra("from_out_side"));
		assertTrue(ActivityInvokeHelper.startGamePageFromAppStore(app, "com.example.game"));
		assertEquals(false, shadowOf(app).getNextStartedActivity().getBooleanExtra("auto_download", true));
	}
}
