package com.qihoo.gamecenter.sdk.support.share3rd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.share3rd.sharelogic.ShareLogic;
import com.qihoo.gamecenter.sdk.support.share3rd.sharelogic.ShareResult;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.ShareRoutes;

@RunWith(RobolectricTestRunner.class)
public class ShareTaskTest extends ShareFixture {

	private String clipboard() {
		return ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void sharesBySmsAndToTheClipboard() throws Exception {
		shadowOf(game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		Intent share = new Intent().putExtra("function_code", 2070).putExtra("url", "http://127.0.0.1/star")
				.putExtra("title", "星星").putExtra("desc", "一起来玩").putExtra("channel", "sms");
		Matrix.execute(game, share, callback);
		awaitAnswers(1);
		Intent sms = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("星星：一起来玩 http://127.0.0.1/star", sms.getStringExtra("sms_body"));
		assertEquals("{\"code\":2,\"errmsg\":\"\",\"msg\":\"\"}", answers.get(0));

		Matrix.execute(game, share.putExtra("channel", "clipboard"), callback);
		awaitAnswers(2);
		assertEquals("星星：一起来玩 http://127.0.0.1/star", clipboard());
		assertEquals("{\"code\":2,\"errmsg\":\"复制成功\",\"msg\":\"复制成功\"}", answers.get(1));
	}

	@Test
	public void missingInfoIsFetchedForTheSlotFirst() throws Exception {
		ShareRoutes.addInfo("3", "42", "http://127.0.0.1/s/42", "", "活动来了");
		Intent share = new Intent().putExtra("function_code", 2070).putExtra("slot", "sdklocalslot:3:7")
				.putExtra("id", "42").putExtra("channel", "clipboard");
		Matrix.execute(game, share, callback);
		awaitAnswers(1);
		// no title from the server: the game's name
		assertEquals(ShareDefaults.getDefaultTitle(game) + "：活动来了 http://127.0.0.1/s/42", clipboard());
		assertEquals(2, new JSONObject(answers.get(0)).getInt("code"));
	}

	@Test
	public void failedFetchAnswersAndLaterSharesFetchAgain() throws Exception {
		// a channel that isn't there is refused at once
		Matrix.execute(game, new Intent().putExtra("function_code", 2070).putExtra("channel", "sms"), callback);
		assertEquals("{\"code\":-1,\"errmsg\":\"channel unavailable\",\"msg\":\"不支持的分享方式\"}", answers.get(0));

		ShareLogic logic = new ShareLogic();
		logic.shareWithInfo(game, null, null, null, null, null, "5", "9");
		ShareLogic.ShareCallback cb = new ShareLogic.ShareCallback() {
			@Override
			public void onResult(ShareResult result) {
				answers.add(result.toJson());
			}
		};
		logic.shareByClipboard(game, cb);
		awaitAnswers(2);
		assertEquals("{\"code\":-1,\"errmsg\":\"get info failed\",\"msg\":\"获取分享信息失败\"}", answers.get(1));

		// the server has the info now: the next share fetches it again and goes through
		ShareRoutes.addInfo("5", "9", "http://127.0.0.1/s/9", "标题", "描述");
		assertTrue(logic.shareByClipboard(game, cb));
		awaitAnswers(3);
		assertEquals("标题：描述 http://127.0.0.1/s/9", clipboard());
	}
}
