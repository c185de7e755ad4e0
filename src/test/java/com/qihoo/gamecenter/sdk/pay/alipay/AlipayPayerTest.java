package com.qihoo.gamecenter.sdk.pay.alipay;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PayTask;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.pay.PayTestBase;
import com.qihoo.gamecenter.sdk.pay.paytype.QiHooPayHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlipayPayerTest extends PayTestBase {

	private String pay(String amount) throws Exception {
		new AlipayPayer().pay2(activity, QiHooPayHelper.buildPayUrl(activity, payIntent("zfb", amount), false), listener);
		return await(results.size() + 1);
	}

	@Test
	public void ordersThenAlipayAnswers() throws Exception {
		PayTask.setNextResult(null, false);
		assertEquals("FAILURE ", pay("600"));
		assertEquals(1, pay.orders.size());
		PayTask.setNextResult("9000", true);
		String paid = pay("600");
		String orderId = paid.substring("SUCCESS ".length());
		assertEquals(600, pay.orders.get(orderId).amount);
		assertEquals("zfb", pay.orders.get(orderId).bankCode);
		PayTask.setNextResult("8000", false);
		assertEquals("ONGOING " + (Long.parseLong(orderId) + 1), pay("600"));
		AccountManager.setAccessToken("stale-token");
		assertEquals("TOKEN_INVALID ", pay("600"));
	}

	@Test
	public void unconfirmedPaysAndOddRepliesFail() throws Exception {
		// 9000 without success="true": not confirmed
		PayTask.setNextResult("9000", false);
		assertEquals("FAILURE ", pay("600"));
		// no amount: the server refuses the order
		assertEquals("ORDER_FAILURE ", pay(null));
		// a reply with neither paydata nor error_code
		new AlipayPayer().pay2(activity, "https://mgame.example/internal/unknown.json?a=1", listener);
		assertEquals("ORDER_FAILURE ", await(3));
	}
}
