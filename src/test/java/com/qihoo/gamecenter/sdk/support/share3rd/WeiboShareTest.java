package com.qihoo.gamecenter.sdk.support.share3rd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.ShareRoutes;

@RunWith(RobolectricTestRunner.class)
public class WeiboShareTest extends ShareFixture {

	private void login() {
		AccountManager.setUserId(game, "10086");
		AccountManager.setAccessToken("token-10086");
	}

	private String status(int answer) throws Exception {
		return new JSONObject(answers.get(answer)).getJSONObject("data").getString("status");
	}

	@Test
	public void weiboClientPostsTheTextAndAnswersItsStatus() throws Exception {
		login();
		String picture = server.url() + "/files/star.png";
		Matrix.execute(game, new Intent().putExtra("function_code", 519).putExtra("weibo_content", "好游戏")
				.putExtra("weibo_content_pic", picture), callback);
		awaitAnswers(1);
		assertEquals("1", status(0));
		JSONObject post = ShareRoutes.weiboPosts.get(0);
		assertEquals("10086 好游戏 " + picture, post.get("qid") + " " + post.get("weibo_content") + " " + post.get("weibo_content_pic"));

		Matrix.execute(game, new Intent().putExtra("function_code", 519).putExtra("weibo_content", " "), callback);
		assertEquals("", answers.get(1));
	}

	@Test
	public void weiboScreenPostsTheEditedTextOrAnswersCancelled() throws Exception {
		login();
		Intent intent = new Intent().putExtra("function_code", 2071).putExtra("weibo_content", "原来的话");
		Matrix.invokeActivity(game, intent, callback);
		View screen = SupportScreens.openNext().findViewById(android.R.id.content);
		SupportScreens.find(screen, EditText.class, "原来的话").setText("改过的话");
		SupportScreens.find(screen, Button.class, "发送").performClick();
		awaitAnswers(1);
		assertEquals("1", status(0));
		assertEquals("改过的话", ShareRoutes.weiboPosts.get(0).get("weibo_content"));
		assertTrue(((ContainerActivity) screen.getContext()).isFinishing());

		Matrix.invokeActivity(game, intent, callback);
		screen = SupportScreens.openNext().findViewById(android.R.id.content);
		SupportScreens.find(screen, EditText.class, "原来的话").setText("");
		SupportScreens.find(screen, Button.class, "发送").performClick();
		assertEquals("", answers.get(1));
		assertEquals(1, ShareRoutes.weiboPosts.size());
	}

	@Test
	public void shareLogicReadsTheWeiboStatuses() throws Exception {
		Intent share = new Intent().putExtra("function_code", 2070).putExtra("channel", "sina_weibo")
				.putExtra("url", "http://127.0.0.1/star").putExtra("title", "星星").putExtra("desc", "一起来玩");
		// no account to bind the Weibo account to (an SDK call: the game's calls need the login)
		AccountManager.setAccessToken("");
		Matrix.execute(game, new Intent(share).putExtra("is_in_sdk_call", true), callback);
		awaitAnswers(1);
		login();
		ShareRoutes.weiboBoundElsewhere.add("10086");
		Matrix.execute(game, share, callback);
		awaitAnswers(2);
		ShareRoutes.weiboBoundElsewhere.clear();
		Matrix.execute(game, new Intent(share).putExtra("picture", "http://127.0.0.1/star.bmp"), callback);
		awaitAnswers(3);
		Matrix.execute(game, share, callback);
		awaitAnswers(4);
		String bind = "微博帐号绑定失败，请检查微博是否已经绑定到了其他账号";
		assertEquals("{\"code\":-1,\"errmsg\":\"" + bind + "\",\"msg\":\"" + bind + "\"}", answers.get(0));
		assertEquals(answers.get(0), answers.get(1));
		assertEquals("不支持的图片类型，微博分享仅支持JPG、GIF、PNG", new JSONObject(answers.get(2)).getString("msg"));
		assertEquals("{\"code\":1,\"errmsg\":\"分享成功\",\"msg\":\"分享成功\"}", answers.get(3));
		assertEquals("一起来玩 http://127.0.0.1/star", ShareRoutes.weiboPosts.get(0).get("weibo_content"));
	}
}
