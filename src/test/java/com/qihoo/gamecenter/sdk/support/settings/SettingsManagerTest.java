package com.qihoo.gamecenter.sdk.support.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.suspend.personal.ReceiverRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

	@Test
	public void logoutClearsTheSessionAndTellsTheFloatWindow() {
		Context context = RuntimeEnvironment.getApplication();
		final List<Boolean> heard = new ArrayList<Boolean>();
		ReceiverRegistrar.register(context, new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				heard.add(intent.getBooleanExtra("login_success", true));
			}
		});
		AccountManager.setUserId(context, "10086");
		AccountManager.setAccessToken("token-10086");

		SettingsManager.getInstance(context).syncLoginStatusToFloatWindow(true);
		assertEquals("token-10086", ChannelConfig.getAccessToken());
		SettingsManager.getInstance(context).syncLoginStatusToFloatWindow(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", ChannelConfig.getAccessToken());
		assertEquals("", ChannelConfig.getUserId());
		assertEquals("[true, false]", heard.toString());
	}
}
