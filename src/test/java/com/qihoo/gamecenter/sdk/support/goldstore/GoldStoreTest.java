package com.qihoo.gamecenter.sdk.support.goldstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.goldstore.appstore.ActivityInvokeHelper;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.GiftInfo;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sdkserver.GoldStoreRoutes;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class GoldStoreTest {

	private SdkServer server;
	private GoldStoreRoutes store;
	private GoldStoreRoutes.User user;
	private Activity game;

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start().useAsSdkServer();
		store = GoldStoreRoutes.of(server);
		user = store.addUser("gold-token", 100);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		Matrix.init(game);
		AccountManager.setUserId(game, "10001");
		AccountManager.setAccessToken("gold-token");
		AccountManager.setQT("q1", "t1");
		ChannelConfig.setLoginCalled(true);
		SupportScreens.closeLastScreen();
	}

	@After
	public void tearDown() {
		server.stop();
		AccountManager.clearLoginState();
	}

	private static void awaitToast(final String text) throws Exception {
		SupportScreens.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null
						&& text.equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
			}
		});
		assertEquals(text, ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	@Test
	public void homeShowsTheGoldAndTheGiftsAndOpensAGift() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		server.files.put("/files/gift.png", png.toByteArray());
		String id = store.addGift("Q币10元", GiftInfo.TYPE_VIRTUAL, 60, server.url() + "/files/gift.png", "充值到QQ账号");
		final List<String> answers = new ArrayList<String>();
		Matrix.invokeActivity(game, new Intent().putExtra("function_code", 2075), new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				answers.add(data);
			}
		});
		ContainerActivity home = GoldScreens.next();
		GoldScreens.waitFor(home, "我的金币：100");
		final ViewGroup row = (ViewGroup) GoldScreens.waitFor(home, "Q币10元").getParent();
		// GoldImageUtils loads the gift's picture
		SupportScreens.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) row.getChildAt(0)).getDrawable() != null;
			}
		});
		assertNotNull(((ImageView) row.getChildAt(0)).getDrawable());
		row.performClick();
		ContainerActivity detail = GoldScreens.next();
		assertEquals(id, detail.getIntent().getStringExtra("gift_id"));
		assertNotNull(GoldScreens.waitFor(detail, "需要60金币"));
		GoldScreens.waitFor(home, "关闭").performClick();
		assertTrue(home.isFinishing());
		assertEquals("[{\"errno\":0,\"errmsg\":\"closed\"}]", answers.toString());
	}

	@Test
	public void exchangesVirtualAndPhysicalGiftsAndRefusesTooLittleGold() throws Exception {
		String card = store.addGift("Q币10元", GiftInfo.TYPE_VIRTUAL, 60, "", "");
		String cup = store.addGift("纪念水杯", GiftInfo.TYPE_PHYSICAL, 30, "", "");
		// a virtual gift is exchanged at once; the result box shows its code
		ActivityInvokeHelper.openExchangeLog(game, card, false);
		ContainerActivity detail = GoldScreens.next();
		GoldScreens.waitFor(detail, "立即兑换").performClick();
		ContainerActivity box = GoldScreens.next();
		assertEquals(40, user.gold);
		assertNotNull(GoldScreens.waitFor(box, "兑换码：" + user.log.get(0).getString("gift_code")));
		// a second one is refused with the server's message
		GoldScreens.waitFor(detail, "立即兑换").performClick();
		awaitToast("金币不足，还差20金币");
		assertEquals(1, user.log.size());

		// a physical gift goes through the address screen; the server wants the whole address
		ActivityInvokeHelper.openExchangeLog(game, cup, false);
		GoldScreens.waitFor(GoldScreens.next(), "立即兑换").performClick();
		ContainerActivity address = GoldScreens.next();
		GoldScreens.waitFor(address, "确认兑换").performClick();
		awaitToast("请填写完整的收货地址");
		View form = address.findViewById(android.R.id.content);
		// each find takes the first field still empty: name, phone, address
		SupportScreens.find(form, EditText.class, "").setText("张三");
		SupportScreens.find(form, EditText.class, "").setText("13800000000");
		SupportScreens.find(form, EditText.class, "").setText("北京市海淀区");
		GoldScreens.waitFor(address, "确认兑换").performClick();
		assertNotNull(GoldScreens.waitFor(GoldScreens.next(), "兑换成功：纪念水杯，礼品将寄送到您填写的地址"));
		assertTrue(address.isFinishing());
		assertEquals(10, user.gold);
		assertEquals("张三 13800000000 北京市海淀区", user.log.get(1).getString("address"));
	}

	@Test
	public void listsTheExchangesAndTheWaysToEarnGold() throws Exception {
		user.log.add(new JSONObject().put("gift_name", "Q币10元").put("gift_type", GiftInfo.TYPE_VIRTUAL).put("gift_code", "AB12CD34"));
		user.log.add(new JSONObject().put("gift_name", "纪念水杯").put("gift_type", GiftInfo.TYPE_PHYSICAL).put("address", "张三 北京"));
		store.addEarnWay("每日签到", 10, "每天进入游戏签到");
		// the gift detail with is_exchange_log goes on to the exchange log (2078)
		ActivityInvokeHelper.openExchangeLog(game, null, true);
		assertTrue(GoldScreens.next().isFinishing());
		ContainerActivity log = GoldScreens.next();
		TextView newest = GoldScreens.waitFor(log, "纪念水杯  寄送至：张三 北京");
		TextView older = GoldScreens.waitFor(log, "Q币10元  兑换码：AB12CD34");
		assertEquals(0, ((ViewGroup) newest.getParent()).indexOfChild(newest));
		assertEquals(1, ((ViewGroup) older.getParent()).indexOfChild(older));

		ActivityInvokeHelper.openExchangeRecords(game);
		assertNotNull(GoldScreens.waitFor(GoldScreens.next(), "每日签到  +10金币"));
	}

	@Test
	public void refusesAnExpiredLoginAndAnUnknownGift() throws Exception {
		ActivityInvokeHelper.openExchangeLog(game, "9999", false);
		ContainerActivity detail = GoldScreens.next();
		awaitToast("礼品不存在");
		assertFalse(detail.isFinishing());
		AccountManager.setAccessToken("expired");
		ActivityInvokeHelper.openMyGifts(game);
		GoldScreens.next();
		awaitToast("登录已失效，请重新登录");
	}
}
