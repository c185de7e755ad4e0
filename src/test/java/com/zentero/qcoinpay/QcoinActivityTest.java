package com.zentero.qcoinpay;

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
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.zentero.qcoinpay.payview.customview.PhoneNumberEdit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sdkserver.QcoinRoutes;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class QcoinActivityTest {

	private SdkServer server;
	private QcoinRoutes qcoin;
	private QcoinRoutes.User user;

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start().useAsSdkServer();
		qcoin = QcoinRoutes.of(server);
		AccountManager.setAccessToken("login-token");
		user = qcoin.addUser(AccountManager.getAuthToken(), 1000);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts QcoinActivity with the extras CoinPayment puts: the pay intent, the resource dir, token and seckey. */
	private QcoinActivity startPay(QcoinRoutes.Order order, long balanceShown) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QcoinActivity.class)
				.putExtra("amount", String.valueOf(order.amount)).putExtra("product_name", order.productName)
				.putExtra("qihoo_amount", String.valueOf(balanceShown)).putExtra("qihoo_user_id", "10001")
				.putExtra("basefolder_load", ErrorMessages.getResourceDir(RuntimeEnvironment.getApplication()) + "468")
				.putExtra("token", order.token).putExtra("seckey", order.seckey);
		return Robolectric.buildActivity(QcoinActivity.class, intent).setup().get();
	}

	private static <T extends View> T find(View view, Class<T> type, String text) {
		T found = null;
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			found = type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T child = find(((ViewGroup) view).getChildAt(i), type, text);
				found = child != null ? child : found;
			}
		}
		return found;
	}

	private static View root(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}

	/** Types on the top keyboard and waits for the server's answer. */
	private static void type(Activity activity, Class<? extends KeyboardView> type, String digits) throws Exception {
		find(root(activity), type, null).input(digits);
		settle();
	}

	private static void settle() throws Exception {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	@Test
	public void rightPasswordPaysTheOrderFromTheBalance() throws Exception {
		user.sec = Md5Util.md5("135790");
		QcoinRoutes.Order order = qcoin.addOrder(user, 600, "钻石礼包");
		QcoinActivity activity = startPay(order, 1000);
		assertNotNull(find(root(activity), TextView.class, "钻石礼包"));

		find(root(activity), TextView.class, "确认支付").performClick();
		type(activity, TokenKeyboardView.class, "135790");

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(order.orderId, shadowOf(activity).getResultIntent().getStringExtra("order_id"));
		assertTrue(order.paid);
		assertEquals(400, user.balance);
	}

	@Test
	public void wrongPasswordShortBalanceAndBack() throws Exception {
		user.sec = Md5Util.md5("135790");
		QcoinRoutes.Order order = qcoin.addOrder(user, 1200, "钻石礼包");
		// the balance the caller knows is too small: shown as such, no pay button
		QcoinActivity shortOne = startPay(order, 1000);
		assertNotNull(find(root(shortOne), TextView.class, "360币余额不足，请选择其他支付方式"));
		assertNull(find(root(shortOne), TextView.class, "确认支付"));
		// back → cancelled
		shortOne.onBackPressed();
		assertTrue(shortOne.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(shortOne).getResultCode());

		// the caller's balance was stale: the wrong password, then the balance, get the server's message
		QcoinActivity activity = startPay(order, 1500);
		find(root(activity), TextView.class, "确认支付").performClick();
		type(activity, TokenKeyboardView.class, "135791");
		assertEquals("手机支付密码错误，请重新输入", toast());
		type(activity, TokenKeyboardView.class, "135790");
		assertEquals("360币余额不足", toast());
		assertFalse(activity.isFinishing());
		assertFalse(order.paid);
		assertEquals(1000, user.balance);
	}

	private QcoinActivity startBind() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		QcoinUtil.bindPhoneNunmber(host, AccountManager.getAuthToken(), "q", "t", "mg_is_caller",
				"绑定手机号可以找到更多好友，还能用于找回密码哦~", "绑定手机号需要短信确认，验证码已下发至", null);
		Intent started = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(QcoinActivity.class, started).setup().get();
	}

	@Test
	public void bindMobileAndSetPayPassword() throws Exception {
		QcoinActivity activity = startBind();
		assertNotNull(find(root(activity), TextView.class, "绑定手机号可以找到更多好友，还能用于找回密码哦~"));
		find(root(activity), PhoneNumberEdit.class, null).setText("13912345678");
		find(root(activity), TextView.class, "下一步").performClick();
		settle();
		type(activity, KeyboardView.class, "135790");
		type(activity, TokenKeyboardView.class, "135790");

		assertEquals("13912345678", user.mobile);
		assertEquals(Md5Util.md5("135790"), user.sec);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(activity.getPackageName() + "mg_is_caller", broadcast.getAction());
	}

	@Test
	public void bindRulesAndErrors() throws Exception {
		qcoin.addUser("other-token", 0).mobile = "13800000000";
		QcoinActivity activity = startBind();
		PhoneNumberEdit phone = find(root(activity), PhoneNumberEdit.class, null);
		TextView next = find(root(activity), TextView.class, "下一步");
		phone.setText("1391234567");
		assertFalse(next.isEnabled());
		phone.setText("13800000000");
		assertTrue(next.isEnabled());
		next.performClick();
		settle();
		assertEquals("该手机号已绑定其他账号", toast());

		phone.setText("13912345678");
		Thread.sleep(600);
		next.performClick();
		settle();
		String[][] weak = { { "111111", "密码不能是重复的数字" }, { "345678", "密码不能是连续递增的数字" },
				{ "987654", "密码不能是连续递减的数字" } };
		for (String[] pwd : weak) {
			type(activity, KeyboardView.class, pwd[0]);
			assertEquals(pwd[1], toast());
			assertNull(find(root(activity), TokenKeyboardView.class, null));
		}
		type(activity, KeyboardView.class, "135790");
		type(activity, TokenKeyboardView.class, "135792");
		assertEquals("两次输入的密码不一致，请重新设置", toast());
		assertNull(find(root(activity), TokenKeyboardView.class, null));
		assertNull(user.mobile);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		// back on the page → the flow ends cancelled
		activity.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}
}
