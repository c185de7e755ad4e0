package com.qihoo.gamecenter.sdk.support.share3rd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareLayerTest extends ShareFixture {

	private final Intent share = new Intent().putExtra("url", "http://127.0.0.1/star").putExtra("title", "星星")
			.putExtra("desc", "一起来玩");

	private View open() {
		Matrix.invokeActivity(game, new Intent(share).putExtra("function_code", 2069), callback);
		return SupportScreens.openNext().findViewById(android.R.id.content);
	}

	@Test
	public void showsTheAvailableChannelsAndSharesTheChosenOne() throws Exception {
		View panel = open();
		assertNull(SupportScreens.find(panel, Button.class, "微信朋友圈"));
		assertNull(SupportScreens.find(panel, Button.class, "短信"));
		assertNotNull(SupportScreens.find(panel, Button.class, "新浪微博"));
		SupportScreens.find(panel, Button.class, "复制链接").performClick();
		awaitAnswers(1);
		assertEquals("{\"code\":2,\"errmsg\":\"复制成功\",\"msg\":\"复制成功\"}", answers.get(0));
		assertTrue(((ContainerActivity) panel.getContext()).isFinishing());
	}

	@Test
	public void weixinSharesWhenInstalledAndAnswersFromItsResponse() throws Exception {
		configureWeixin(false);
		View panel = open();
		assertNull(SupportScreens.find(panel, Button.class, "微信朋友圈"));
		((ContainerActivity) panel.getContext()).finish();

		configureWeixin(true);
		SupportScreens.find(open(), Button.class, "微信朋友圈").performClick();
		SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
		assertEquals("星星", sent.message.title);
		assertEquals("http://127.0.0.1/star", ((WXWebpageObject) sent.message.mediaObject).webpageUrl);
		// WeChat answers through the game's WXEntryActivity
		assertTrue(WeixinApi.handleIntent(new Intent().putExtra("_wxapi_baseresp_errcode", 0)));
		awaitAnswers(1);
		assertEquals("{\"code\":1,\"errmsg\":\"\",\"msg\":\"分享成功\"}", answers.get(0));

		// to a friend, cancelled in WeChat: failed without a message; other errors name their code
		Matrix.execute(game, new Intent(share).putExtra("function_code", 2070).putExtra("channel", "weixin_friends"), callback);
		assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.sent.get(1)).scene);
		WeixinApi.handleIntent(new Intent().putExtra("_wxapi_baseresp_errcode", -2));
		Matrix.execute(game, new Intent(share).putExtra("function_code", 2070).putExtra("channel", "weixin_friends"), callback);
		WeixinApi.handleIntent(new Intent().putExtra("_wxapi_baseresp_errcode", -3));
		awaitAnswers(3);
		assertEquals("{\"code\":-1,\"errmsg\":\"\",\"msg\":\"\"}", answers.get(1));
		assertEquals("{\"code\":-1,\"errmsg\":\"\",\"msg\":\"分享失败，错误码：-3\"}", answers.get(2));
	}
}
