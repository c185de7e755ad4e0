package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdkserver.LoginRoutes;
import sdkserver.RegisterRoutes;
import sdkserver.SdkServer;

/** Binding the phone by the up-line BDSJ SMS: bound once the server has the SMS, 9999 after the timeout. */
@RunWith(RobolectricTestRunner.class)
public class SmsBindTaskTest {

	private final SdkServer server;
	private final List<JSONObject> results = new ArrayList<JSONObject>();
	private final BindCallback callback = new BindCallback() {
		@Override
		public void onResult(Map result) {
			try {
				results.add(new JSONObject((String) result.get("result")));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	};

	public SmsBindTaskTest() throws Exception {
		server = SdkServer.start().useAsSdkServer();
	}

	@After
	public void tearDown() {
		server.stop();
		SmsBindTask.POLL_RESULT_TIMEOUT = 30000;
		SmsBindTask.POLL_INTERVAL = 5000;
	}

	private void waitFor(int count) throws InterruptedException {
		for (int i = 0; i < 500 && results.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts a bind task and answers the SMS text it sends. */
	private String startAndReadSms() throws InterruptedException {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextSmsParams before = sms.getLastSentTextMessageParams();
		new SmsBindTask().start2(RuntimeEnvironment.getApplication(), new Intent(), callback);
		for (int i = 0; i < 500 && sms.getLastSentTextMessageParams() == before; i++) {
			Thread.sleep(10);
		}
		assertEquals("10600000000", sms.getLastSentTextMessageParams().getDestinationAddress());
		return sms.getLastSentTextMessageParams().getText();
	}

	@Test
	public void bindsWhenTheServerHasTheSmsElseTimesOut() throws Exception {
		JSONObject user = LoginRoutes.addUser(server, "5001", "erin", "pw");
		AccountManager.setQT(user.getString("Q"), user.getString("T"));
		SmsBindTask.POLL_INTERVAL = 50;
		String text = startAndReadSms();
		assertTrue(text, text.startsWith("BDSJ##"));
		RegisterRoutes.of(server).receiveSms("13900001111", text);
		waitFor(1);
		assertEquals("yes", results.get(0).getString("isBindSuccess"));
		assertEquals(text.split("##")[1], results.get(0).getString("randcode"));
		assertEquals("13900001111", user.getString("secmobile"));

		// an SMS with a forged signature is refused; no SMS at all times out
		text = startAndReadSms();
		RegisterRoutes.of(server).receiveSms("13900002222", "BDSJ##" + text.split("##")[1] + "##forged");
		waitFor(2);
		assertEquals(1020303, results.get(1).getInt("errno"));
		assertEquals("no", results.get(1).getString("isBindSuccess"));
		SmsBindTask.POLL_RESULT_TIMEOUT = 300;
		startAndReadSms();
		waitFor(3);
		assertEquals(9999, results.get(2).getInt("errno"));
	}
}
