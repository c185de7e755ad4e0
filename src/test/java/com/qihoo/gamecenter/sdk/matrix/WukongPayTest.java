package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.utils.RSAHelper;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;
import com.qihoo.gamecenter.sdk.wukong.WukongTestBase;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.GiftChargeState;
import com.qihoo.gamecenter.sdk.wukong.pay.PayAmountCardView;

import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The wukong recharge screen (2089) opened from the gift panel through Matrix and SocialDispatcher. */
public class WukongPayTest extends WukongTestBase {

	private ActivityController<ContainerActivity> pay;

	@Before
	public void setUpPay() {
		// the game has logged in (the gift panel opens 2089 as an outside call)
		ChannelConfig.setLoginCalled(true);
		AccountManager.setQT("q1", "t1");
		SupportScreens.closeLastScreen();
		wk.addAmount("p6", "6", "6", 60, 6, "hot");
		wk.addAmount("p30", "25", "30", 300, 30, "discount");
	}

	private void open() {
		GiftChargeState.recharge(activity);
		pay = Robolectric.buildActivity(ContainerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
	}

	private int payStatus() {
		return shadowOf(pay.get()).getResultIntent().getIntExtra("pay_status", -1);
	}

	/** Runs the main looper 100 ms a step until the condition holds (status checks are 3 s apart). */
	private void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.call());
	}

	private void untilToast(final String text) throws Exception {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null
						&& ((TextView) ShadowToast.getLatestToast().getView()).getText().toString().contains(text);
			}
		});
	}

	/** Pays with the selected card; the pay channel then reports the new order paid. */
	private void payAndMarkPaid(final String tradeNo) throws Exception {
		findExact("立即支付").performClick();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return wk.orders.containsKey(tradeNo);
			}
		});
		wk.markPaid(tradeNo);
		untilToast("充值成功");
	}

	@Test
	public void alipayRecharge() throws Exception {
		open();
		waitForText("300个桃子");
		assertTrue(findText("60个桃子") != null && findText("30个香蕉+") != null && findText("限时优惠") != null);

		// the stand-in's unpaid answer: the order stays unpaid and the button works again
		click("立即支付");
		untilToast("用户取消支付");
		assertFalse(wk.orders.get("WK1001").paid);
		assertTrue(findExact("立即支付").isEnabled());
		assertEquals(0, payStatus());

		// the second card (25 yuan for 300 peaches and 30 coins), paid
		findAll(PayAmountCardView.class).get(1).performClick();
		PayTask.setNextResult("9000", true);
		payAndMarkPaid("WK1002");
		assertEquals(330, wk.users.get("tk1001").peach);
		assertEquals(35, wk.users.get("tk1001").coins);
		pay.get().onBackPressed();
		assertTrue(pay.get().isFinishing());
		assertEquals(1, payStatus());
	}

	@Test
	public void alipayPaidWithoutItsSuccessFieldIsCheckedWithTheServer() throws Exception {
		open();
		waitForText("300个桃子");
		PayTask.setNextResult("9000", false);
		payAndMarkPaid("WK1001");
		assertEquals(1, payStatus());
	}

	@Test
	public void weixinRecharge() throws Exception {
		open();
		waitForText("300个桃子");
		((View) findExact("支付宝支付").getParent()).performClick();
		((View) findExact("微信支付").getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click("立即支付");
		untilToast("支付取消");
		assertFalse(wk.orders.get("WK1001").paid);
		assertTrue(findExact("立即支付").isEnabled());

		// iapppay's paid answer, signed by the platform
		KeyPair platform = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		RSAHelper.setPlatformKey(Base64.encodeToString(platform.getPublic().getEncoded(), Base64.NO_WRAP));
		Signature signature = Signature.getInstance("MD5withRSA");
		signature.initSign(platform.getPrivate());
		String transdata = "{\"transid\":\"TWK1002\",\"result\":0}";
		signature.update(transdata.getBytes("UTF-8"));
		IAppPay.setNextResult(0, "transdata=" + URLEncoder.encode(transdata, "UTF-8") + "&sign="
				+ URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8") + "&signtype=RSA", "支付成功");
		payAndMarkPaid("WK1002");
		RSAHelper.setPlatformKey(null);
		assertEquals("weixin", wk.orders.get("WK1002").payType);
		assertEquals(90, wk.users.get("tk1001").peach);
		assertEquals(1, payStatus());
	}

	@Test
	public void notLoggedInOrOfflineCloses() throws Exception {
		// without the login SocialDispatcher refuses the screen
		AccountManager.setAccessToken(null);
		open();
		assertTrue(pay.get().isFinishing());

		AccountManager.setAccessToken("tk1001");
		setNetwork(-1);
		open();
		untilToast("网络未连接");
		assertTrue(pay.get().isFinishing());
		assertEquals(0, payStatus());
		for (String call : wk.calls) {
			assertFalse(call, call.startsWith("/pay/"));
		}
	}

	@Test
	public void pendingOrderAndFailures() throws Exception {
		// paid at Alipay but never at the server: five status checks by trade number, then failed
		open();
		waitForText("300个桃子");
		PayTask.setNextResult("9000", true);
		click("立即支付");
		untilToast("充值失败");
		int checks = 0;
		for (String call : wk.calls) {
			checks += call.startsWith("/pay/order/status?") && call.contains("trade_no=WK1001") ? 1 : 0;
		}
		assertEquals(5, checks);
		assertEquals(0, payStatus());

		// an order the server refuses re-enables the button
		wk.amounts.clear();
		click("立即支付");
		untilToast("充值项或支付方式有误");
		assertTrue(findExact("立即支付").isEnabled());

		// an empty amount list closes the screen (opened again after this one is closed)
		pay.get().finish();
		open();
		untilToast("充值信息获取异常");
		assertTrue(pay.get().isFinishing());
	}
}
