package com.qihoo.gamecenter.sdk.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.pay.paytype.PayTypeUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import sdkserver.PayRoutes;
import sdkserver.SdkServer;

/** The pay tests' fixture: the server stand-in knowing the app, a logged-in user, and the pay screen's activity and intent. */
public abstract class PayTestBase {

	protected SdkServer server;
	protected PayRoutes pay;
	protected PayRoutes.User user;
	protected Activity activity;
	/** Each PayCallback answer as "STATUS orderId". */
	protected final List<String> results = new ArrayList<String>();
	protected final PayCallback.Listener listener = new PayCallback.Listener() {
		@Override
		public void onResult(PayCallback.PayStatus status, String orderId, String msg) {
			results.add(status + " " + orderId);
		}

		@Override
		public void onPrepared(boolean prepared, String msg) {
		}
	};

	@Before
	public void startServer() throws Exception {
		server = SdkServer.start().useAsSdkServer();
		pay = PayRoutes.of(server);
		// a pay-types request of an earlier test whose answer never came
		ReflectionHelpers.setStaticField(PayTypeUtils.class, "typeLoader", null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		pay.apps.put(AppInfoUtils.getAppKey(activity), AppInfoUtils.getAppSecret(activity));
		AccountManager.setAccessToken("pay-token");
		AccountManager.setUserId(activity, "10001");
		user = pay.addUser("10001", "pay-token", 1000);
	}

	@After
	public void stopServer() {
		server.stop();
		AccountManager.clearLoginState();
	}

	/** The intent the pay screen holds when it runs a payer (amount in fen). */
	protected Intent payIntent(String bankCode, String amount) {
		return new Intent().putExtra("access_token", AccountManager.getAccessToken()).putExtra("qihoo_user_id", AccountManager.getUserId())
				.putExtra("amount", amount).putExtra("product_name", "钻石礼包").putExtra("product_id", "p1")
				.putExtra("app_user_id", "u1").putExtra("notify_uri", "http://127.0.0.1/notify").putExtra("bank_code", bankCode);
	}

	/** Waits (bounded) until there are count results, running the main looper. */
	protected String await(int count) throws Exception {
		for (int i = 0; i < 250 && results.size() < count; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return results.size() < count ? null : results.get(count - 1);
	}
}
