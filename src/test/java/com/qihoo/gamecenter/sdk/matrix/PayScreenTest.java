package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.state.SdkStateChecker;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.pay.PayCallback;
import com.qihoo.gamecenter.sdk.pay.PayTestBase;
import com.qihoo.gamecenter.sdk.pay.component.PayAmountSelectorGrid;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.config.CreditManager;
import com.qihoo.gamecenter.sdk.pay.view.PayCenter;
import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.zentero.qcoinpay.QcoinActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.QcoinRoutes;
import sdkserver.SupportRoutes;

/** The pay screen (1032, 1028) in ContainerActivity, opened as QiHooPayHelper opens it, through SocialDispatcher to the pay dispatcher. */
@RunWith(RobolectricTestRunner.class)
public class PayScreenTest extends PayTestBase {

	private ActivityController<ContainerActivity> screen;

	@Before
	public void setUp() {
		SdkStateChecker.setReady(true);
		CreditManager.reset();
		PayCallback.INSTANCE.clear();
	}

	/** Opens the pay screen for amount (fen) and waits until it shows a view or answers. */
	private View open(int functionCode, String amount, Intent extras) throws Exception {
		Intent intent = payIntent(null, amount).putExtras(extras).putExtra("function_code", functionCode).putExtra("is_in_sdk_call", true);
		Matrix.invokeActivity(activity, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				results.add(data);
			}
		});
		screen = Robolectric.buildActivity(ContainerActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup();
		return settle();
	}

	/** Waits until the screen answers, shows a view or its dialog, or starts an activity for result. */
	private View settle() throws Exception {
		ViewGroup content = (ViewGroup) screen.get().findViewById(android.R.id.content);
		for (int i = 0; i < 300 && results.isEmpty() && !(content.getChildAt(0) instanceof ViewGroup
				&& ((ViewGroup) content.getChildAt(0)).getChildCount() > 0) && shadowOf(screen.get()).peekNextStartedActivityForResult() == null
				&& !(ShadowDialog.getLatestDialog() instanceof PayDialog && ShadowDialog.getLatestDialog().isShowing()); i++) {
			idle();
		}
		return content;
	}

	private static void idle() throws InterruptedException {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends View> T find(View view, Class<T> type, String text) {
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The answer's error_code, after the screen closed. */
	private int answered() throws Exception {
		JSONObject answer = new JSONObject(await(1));
		assertTrue(screen.get().isFinishing());
		return answer.getInt("error_code");
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	@Test
	public void enoughQcoinPaysOnTheConfirmViewWithThePassword() throws Exception {
		PrefsHelper.putInt(activity, "pay_pwd_switch", 2);
		SupportRoutes.setSwitch("10001", "qcoin_pwd_switch", 1);
		QcoinRoutes.User payer = QcoinRoutes.of(server).users.get("pay-token");
		payer.sec = Md5Util.md5("135790");
		View view = open(1032, "600", new Intent());
		assertNotNull(find(view, TextView.class, "360币余额：10元"));
		find(view, TextView.class, "用360币支付").performClick();
		QcoinActivity qcoin = null;
		for (int i = 0; i < 300 && (qcoin == null || !qcoin.isFinishing()); i++) {
			idle();
			ShadowActivity.IntentForResult started = shadowOf(screen.get()).peekNextStartedActivityForResult();
			if (qcoin == null && started != null) {
				assertEquals(2, started.requestCode);
				qcoin = Robolectric.buildActivity(QcoinActivity.class, started.intent).setup().get();
				find(qcoin.findViewById(android.R.id.content), TextView.class, "确认支付").performClick();
				find(qcoin.findViewById(android.R.id.content), TokenKeyboardView.class, null).input("135790");
			}
		}
		assertEquals(0, PrefsHelper.getInt(activity, "pay_pwd_switch"));
		ShadowActivity.IntentForResult started = shadowOf(screen.get()).getNextStartedActivityForResult();
		shadowOf(screen.get()).receiveResult(started.intent, shadowOf(qcoin).getResultCode(), shadowOf(qcoin).getResultIntent());
		assertEquals(0, answered());
		QcoinRoutes.Order order = QcoinRoutes.of(server).orders.values().iterator().next();
		assertEquals(order.orderId, new JSONObject(results.get(0)).getJSONObject("content").getString("order_id"));
		assertTrue(order.paid);
		assertEquals(400, payer.balance);
		PrefsHelper.putInt(activity, "qcoin_pwd_switch", 0);
	}

	@Test
	public void coinPayLeftOutOfTheDefinedTypesLeadsToTheCashier() throws Exception {
		View view = open(1032, "600", new Intent().putExtra("pay_type_definition", new String[] { "zfb" }));
		for (int i = 0; i < 300 && find(view, PayCenter.class, null) == null; i++) {
			idle();
		}
		assertNull(find(view, TextView.class, "用360币支付"));
		assertNotNull(find(view, TextView.class, "去支付宝付款"));
	}

	@Test
	public void alipayAndWeixinFromTheCashier() throws Exception {
		find(open(1032, "20000", new Intent()), TextView.class, "去支付宝付款").performClick();
		assertEquals(1, answered());
		assertEquals(20000, pay.orders.values().iterator().next().amount);

		results.clear();
		PayTask.setNextResult("9000", true);
		find(open(1032, "20000", new Intent()), TextView.class, "去支付宝付款").performClick();
		assertEquals(0, answered());
		String orderId = new JSONObject(results.get(0)).getJSONObject("content").getString("order_id");
		assertEquals("zfb", pay.orders.get(orderId).bankCode);

		results.clear();
		View view = open(1032, "20000", new Intent());
		find(view, RadioGroup.class, null).check(find(view, RadioButton.class, "微信").getId());
		find(view, TextView.class, "去微信付款").performClick();
		assertEquals(1, answered());
		assertEquals(3, pay.orders.size());
	}

	@Test
	public void amountPickerAndRefusals() throws Exception {
		open(1032, "0", new Intent());
		View picker = find(PayDialog.getCurrent().getWindow().getDecorView(), PayAmountSelectorGrid.class, null);
		find(picker, TextView.class, "50元").performClick();
		find(PayDialog.getCurrent().getWindow().getDecorView(), TextView.class, "立即支付").performClick();
		View view = settle();
		assertNotNull(find(view, TextView.class, "金额：50元"));
		screen.get().onBackPressed();
		assertEquals(-1, answered());

		results.clear();
		open(1032, "150", new Intent());
		assertEquals(1, answered());
		assertEquals("消费金额只支持整元", toast());
		results.clear();
		open(1032, "600", new Intent().putExtra("qihoo_user_id", "10002"));
		assertEquals(1, answered());
		results.clear();
		results.clear();
		PrefsHelper.putString(activity, "com.qihoo.gamecenter.sdk.pay.types_v105", "{\"error_code\":0,\"records\":[]}");
		open(1032, "600", new Intent());
		assertEquals(1, answered());
		assertEquals("该游戏不能支付", toast());
		PrefsHelper.putString(activity, "com.qihoo.gamecenter.sdk.pay.types_v105", "");
		results.clear();
		AccountManager.setAccessToken(null);
		open(1032, "600", new Intent());
		assertEquals(1, answered());
		assertTrue(pay.orders.isEmpty());
	}

	@Test
	public void weixinPagesAnswerWhenTheyReturn() throws Exception {
		pay.weixinChannel = "HEEPAY_WEIXIN";
		Intent weixin = new Intent().putExtra("checked_menu", "MOBILE_WEIXIN");
		find(open(1032, "20000", weixin), TextView.class, "去微信付款").performClick();
		ShadowActivity.IntentForResult heepay = null;
		for (int i = 0; i < 300 && heepay == null; i++) {
			idle();
			heepay = shadowOf(screen.get()).getNextStartedActivityForResult();
		}
		assertEquals(262144, heepay.requestCode);
		assertFalse(screen.get().isFinishing());
		shadowOf(screen.get()).receiveResult(heepay.intent, Activity.RESULT_CANCELED, null);
		assertEquals(-1, answered());

		results.clear();
		pay.weixinChannel = "HEEPAY_WEIXIN_WAP";
		PrefsHelper.putBoolean(activity, "weixin_wap_pay", false);
		find(open(1032, "20000", weixin), TextView.class, "去微信付款").performClick();
		for (int i = 0; i < 300 && !PrefsHelper.getBoolean(activity, "weixin_wap_pay"); i++) {
			idle();
		}
		assertTrue(results.isEmpty());
		screen.pause().resume();
		assertEquals(-2, answered());
	}

	@Test
	public void cashierChoicesLimitsAndBoundCard() throws Exception {
		// 1028: the checked menu is preselected among the defined types; weixin's limit refuses 4000 yuan
		View view = open(1028, "400000", new Intent().putExtra("checked_menu", "MOBILE_WEIXIN")
				.putExtra("pay_type_definition", new String[] { "zfb", "MOBILE_WEIXIN" }));
		RadioGroup types = find(view, RadioGroup.class, null);
		assertEquals(2, types.getChildCount());
		assertEquals("微信", ((RadioButton) types.findViewById(types.getCheckedRadioButtonId())).getText());
		find(view, TextView.class, "去微信付款").performClick();
		assertEquals("微信单笔支付1至3000元", toast());
		assertFalse(screen.get().isFinishing());

		// a usable bound card (prefetched) gets the confirm view; the other ways lead to the cashier with the activity
		user.cards.add(new JSONObject().put("bind_id", "b1").put("bank_code", "CMB").put("bank_name", "招商银行").put("card_tail", "1234"));
		pay.activityId = "act1";
		pay.ads.add(new JSONObject().put("pic_url", "http://127.0.0.1/ad.png").put("link_url", "http://127.0.0.1/ad"));
		view = open(1032, "20000", new Intent());
		assertNotNull(find(view, TextView.class, "银行卡：招商银行（尾号1234）"));
		find(view, TextView.class, "其他支付方式").performClick();
		for (int i = 0; i < 300 && find(view, PayCenter.class, null) == null; i++) {
			idle();
		}
		assertNotNull(find(view, PayCenter.class, null));
		assertEquals("http://127.0.0.1/ad.png", screen.get().getIntent().getStringExtra("ad_pic"));
		assertTrue(PrefsHelper.getBoolean(activity, "act_config_is_show"));
	}

	@Test
	public void lapsedLoginAnswersTokenInvalid() throws Exception {
		open(1032, "20000", new Intent());
		screen.newIntent(new Intent().putExtra("action_code", 4010201));
		View dialog = PayDialog.getCurrent().getWindow().getDecorView();
		assertNotNull(find(dialog, TextView.class, "登录已失效,请重新登录"));
		find(dialog, TextView.class, "确定").performClick();
		assertEquals(4010201, answered());
	}
}
