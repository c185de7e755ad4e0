package com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import sdkserver.LoginRoutes;
import sdkserver.SdkServer;
import sdkserver.SuspendRoutes;

@RunWith(RobolectricTestRunner.class)
public class HongbaoRulesTest {

	/** The packet at the icon's place, tapped once its countdown is over: the tip or the result it shows. */
	private static String grab(Activity game, String paramStr) throws Exception {
		HongbaoInfoFetcher.HongbaoInfoList.HongbaoInfo info = new HongbaoInfoFetcher.HongbaoInfoList.HongbaoInfo();
		info.paramStr = paramStr;
		final WindowManager.LayoutParams place = new WindowManager.LayoutParams(-2, -2, 1000,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
		IconFloatView packet = new IconFloatView(game, new SuspendManager.FloatCallback() {
			public WindowManager.LayoutParams getLayoutParams() {
				return place;
			}

			public void onFloatHidden() {
			}

			public void onTextAction(boolean hongbao, String tip) {
			}

			public void onShowRequested() {
			}
		}, null, info);
		packet.show();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		((View) ReflectionHelpers.getField(packet, "iconImage")).performClick();
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			TextView tip = ReflectionHelpers.getField(packet, "tipText");
			ResultFloatView result = ReflectionHelpers.getField(packet, "resultView");
			if (tip.getVisibility() == View.VISIBLE || result != null) {
				String text = result != null ? String.valueOf(((TextView) ((ViewGroup) ((ViewGroup) ReflectionHelpers
						.getField(result, "resultView")).getChildAt(0)).getChildAt(1)).getText()) : tip.getText().toString();
				packet.reset();
				return text;
			}
			Thread.sleep(10);
		}
		return null;
	}

	@Test
	public void anExchangeCodeIsStoredNothingIsMissedAndAnExpiredLoginIsSaid() throws Exception {
		SdkServer server = SdkServer.start().useAsSdkServer();
		try {
			Activity game = Robolectric.buildActivity(Activity.class).setup().get();
			SuspendRoutes state = SuspendRoutes.of(server);
			state.addHongbao("2", "2030-01-01 10:00:00", "", 1, "金币礼包", "CODE-88");
			state.addHongbao("3", "2030-01-01 10:00:00", "", -1, "", "");
			LoginRoutes.addUser(server, "1001", "xm", "pw").put("access_token", "tk1001");
			AccountManager.setUserId(game, "1001");
			AccountManager.setAccessToken("tk1001");

			assertEquals("抢到金币礼包兑换码：CODE-88", grab(game, "hb2"));
			assertEquals("CODE-88", ExchangeCodeStorage.getExchangeArray(game).getJSONObject(0).getString("value"));
			assertEquals("您未抢到，请您关注下次开奖时间！", grab(game, "hb3"));
			// a hongbao's prize is got once
			assertEquals("您未抢到，请您关注下次开奖时间！", grab(game, "hb2"));
			AccountManager.setAccessToken("expired");
			assertTrue(grab(game, "hb2").contains("失效"));
		} finally {
			server.stop();
		}
	}
}
