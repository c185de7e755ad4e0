package com.qihoo.gamecenter.sdk.pay.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.pay.PayTestBase;
import com.qihoo.gamecenter.sdk.pay.task.CreditPayTask;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreditManagerTest extends PayTestBase {

	private final CreditManager.CreditCallback credit = new CreditManager.CreditCallback() {
		@Override
		public void onResult(int status, String statusText, CreditPayTask.CreditPayResult result) {
			results.add(status + " " + (result == null ? "" : result.getCode()));
		}
	};

	private String query() throws Exception {
		CreditManager.queryCreditWithRetry(activity, "10001", AccountManager.getAccessToken(), "700001", credit);
		return await(results.size() + 1);
	}

	private void card(String bindId, int available) throws Exception {
		user.cards.add(new JSONObject().put("bind_id", bindId).put("bank_code", "CMB").put("bank_name", "招商银行")
				.put("card_tail", "1234").put("available", available));
	}

	private String cards(String token) throws Exception {
		CreditManager.getBindCards(activity, "10001", token, "user_query", new BaseTask.Callback() {
			@Override
			public void onResult(int code, String msg, Object data) {
				results.add("cards " + code);
			}
		});
		return await(results.size() + 1);
	}

	@Test
	public void bindCardsAndCreditWithRetry() throws Exception {
		card("b1", 1);
		assertEquals("cards 0", cards(AccountManager.getAccessToken()));
		assertTrue(CreditManager.isBindQuerySucc());
		assertEquals(1, CreditManager.copyBindCards().size());

		user.creditPending = 2;
		assertEquals("0 0", query());
		assertEquals(Arrays.asList("0", "0", "0"), user.reasons);
		// still processing after five queries: the fifth says so, then it gives up
		user.reasons.clear();
		user.creditPending = 10;
		assertEquals("2 11", query());
		assertEquals(Arrays.asList("0", "0", "0", "0", "1"), user.reasons);
	}

	@Test
	public void rebindReloadsTheCardsAndBadTokensFail() throws Exception {
		CreditManager.reset();
		card("b1", 0);
		assertEquals("2 22", query());
		// the reload runs after the answer, with the seckey
		for (int i = 0; i < 100 && !CreditManager.isBindQuerySucc(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList("pay_reload"), user.scenes);
		assertTrue(CreditManager.isBindQuerySucc());

		assertEquals("cards 0", cards("stale-token"));
		assertFalse(CreditManager.isBindQuerySucc());
		CreditManager.queryCreditWithRetry(activity, "10001", "stale-token", "700001", credit);
		assertEquals("2 -1", await(3));
	}
}
