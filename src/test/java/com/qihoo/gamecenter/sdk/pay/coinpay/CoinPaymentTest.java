package com.qihoo.gamecenter.sdk.pay.coinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.qihoo.gamecenter.sdk.common.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.pay.PayTestBase;
import com.zentero.qcoinpay.QcoinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import sdkserver.QcoinRoutes;
import sdkserver.SupportRoutes;

@RunWith(RobolectricTestRunner.class)
public class CoinPaymentTest extends PayTestBase {

	private String pay(String amount) throws Exception {
		new CoinPayment(activity, payIntent("360bi", amount), listener).pay();
		return await(results.size() + 1);
	}

	@Test
	public void passwordSwitchesChooseTheFlow() throws Exception {
		// on (as the support prefetch stores them): the order goes to QcoinActivity with its token and seckey
		SupportRoutes.setSwitch("10001", "qcoin_pwd_switch", 1);
		PrefsHelper.putInt(activity, "pay_pwd_switch", 0);
		PrefsHelper.putInt(activity, "qcoin_pwd_switch", 1);
		String ongoing = pay("600");
		QcoinRoutes.Order order = QcoinRoutes.of(server).orders.values().iterator().next();
		assertEquals("ONGOING " + order.orderId, ongoing);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(QcoinActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(2, started.requestCode);
		assertEquals(order.token, started.intent.getStringExtra("token"));
		assertEquals(order.seckey, started.intent.getStringExtra("seckey"));
		assertEquals(ErrorMessages.getResourceDir(activity) + "468", started.intent.getStringExtra("basefolder_load"));
		assertEquals(600, order.amount);

		// off: paid at once from the balance
		SupportRoutes.setSwitch("10001", "qcoin_pwd_switch", 0);
		PrefsHelper.putInt(activity, "qcoin_pwd_switch", 0);
		String paid = pay("300");
		assertTrue(paid.startsWith("SUCCESS 1"));
		assertEquals(700, QcoinRoutes.of(server).users.get("pay-token").balance);
	}

	@Test
	public void shortBalanceAndStaleToken() throws Exception {
		assertEquals("ORDER_FAILURE ", pay("1200"));
		AccountManager.setAccessToken("stale-token");
		assertEquals("TOKEN_INVALID ", pay("300"));
		assertEquals(1000, QcoinRoutes.of(server).users.get("pay-token").balance);
	}
}
