package com.qihoo.gamecenter.sdk.support.systemmessage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.MessageRoutes;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageHelperTest {

	/** Waits for the message tasks started so far and runs their answers; returns the broadcasts sent. */
	private static List<Intent> broadcasts(Application app) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		done.await(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getBroadcastIntents();
	}

	@Test
	public void tellsTheFloatWindowWhetherUnreadMessagesWaitUnlessNotifyIsOff() throws Exception {
		AccountManager.clearLoginState();
		BulletinManager.getInstance().dismiss();
		SdkServer server = SdkServer.start().useAsSdkServer();
		try {
			Application app = RuntimeEnvironment.getApplication();
			SystemMessageHelper helper = SystemMessageHelper.getInstance(app);
			helper.dismiss();
			assertEquals(0, broadcasts(app).size()); // nobody logged in
			AccountManager.setUserId(app, "1001");
			MessageRoutes.addMessage("1001", "新消息", "正文");

			helper.setNotifyEnabled(true);
			List<Intent> sent = broadcasts(app);
			assertEquals("action_receive_new_system_message", sent.get(0).getAction());
			assertEquals(app.getPackageName(), sent.get(0).getStringExtra("packagename"));

			// quiet while notify is off (2057 open) or the popup's bulletin shows; back on, it checks again
			helper.setNotifyEnabled(false);
			helper.dismiss();
			helper.setNotifyEnabled(true);
			BulletinManager.getInstance().show();
			helper.dismiss();
			BulletinManager.getInstance().dismiss();
			assertEquals(2, broadcasts(app).size());

			AccountManager.setUserId(app, "2002");
			helper.dismiss();
			assertEquals("action_no_new_system_message", broadcasts(app).get(2).getAction());
		} finally {
			server.stop();
			AccountManager.clearLoginState();
		}
	}
}
