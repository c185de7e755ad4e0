package com.qihoo.gamecenter.sdk.login.plugin.zalrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.qiku.QikuAccount;
import com.zalrelor.uac.android.systemaccount.QikuDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ZalreLorTokenLoginTest {

	private SdkServer server;
	private Activity activity;
	private final List<ZalreLorTokenLogin.TokenResult> results = new ArrayList<ZalreLorTokenLogin.TokenResult>();

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start().useAsSdkServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		QikuDevice.setUp(activity, QikuDevice.UID, "3601001");
		server.users.put("3601001", new JSONObject().put("username", "kuer360").put("nickname", "酷儿").put("loginemail", "kuer@example.com"));
		AccountManager.setUserId(activity, "3601001");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A Qiku token for the device account, from the Qiku account SDK. */
	private String qikuToken() {
		final Bundle[] token = new Bundle[1];
		Bundle bundle = new Bundle();
		bundle.putString("responseType", "token");
		QikuAccount.get(activity, "app1").login(activity, bundle, null, new OnResultListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onError(ErrInfo err) {
			}

			@Override
			public void onResult(Bundle result) {
				token[0] = result;
			}
		});
		return token[0].getString("accessToken");
	}

	private ZalreLorTokenLogin.TokenResult exchange(String token) throws Exception {
		int n = results.size();
		ZalreLorTokenLogin.getQtByToken(activity, token, "3601001", new ZalreLorTokenLogin.TokenCallback() {
			@Override
			public void onResult(ZalreLorTokenLogin.TokenResult result) {
				results.add(result);
			}
		});
		for (int i = 0; i < 200 && results.size() == n; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return results.get(n);
	}

	@Test
	public void qikuTokenIsExchangedForThe360Account() throws Exception {
		ZalreLorTokenLogin.TokenResult result = exchange(qikuToken());
		assertTrue(result.isSuccess());
		assertEquals("3601001 kuer360 酷儿 kuer@example.com", result.qid + " " + result.username + " " + result.nickname + " " + result.loginEmail);
		assertTrue(server.users.get("3601001").getString("T").length() > 0);
	}

	@Test
	public void unknownTokenOrUnknownAccountFails() throws Exception {
		ZalreLorTokenLogin.TokenResult result = exchange("not-issued");
		assertEquals(1035, result.errno);
		assertFalse(result.isSuccess());
		server.users.clear();
		assertEquals(1020, exchange(qikuToken()).errno);
	}
}
