package com.ixsatra.game.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StarQuitTest {

	@Test
	public void quitDialogStayKeepsTheGameAndQuitEndsIt() throws Exception {
		Star star = Robolectric.buildActivity(Star.class).setup().get();
		SupportConfig.setLoaded(false);

		Star.doSdkQuit(true);
		ContainerActivity dialog = SupportScreens.openNext();
		View root = dialog.findViewById(android.R.id.content);
		assertNotNull(SupportScreens.find(root, TextView.class, "确定要退出游戏吗？"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, dialog.getRequestedOrientation());
		SupportScreens.find(root, Button.class, "继续游戏").performClick();
		assertTrue(dialog.isFinishing());
		assertFalse(star.isFinishing());

		Star.doSdkQuit(true);
		dialog = SupportScreens.openNext();
		SupportScreens.find(dialog.findViewById(android.R.id.content), Button.class, "退出游戏").performClick();
		assertTrue(star.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
