package com.qihoo.gamecenter.sdk.support.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 2059 SupportPageLayer, 2068 SupportDetailLayer and 2074 support.gift.GiftLayer. */
@RunWith(RobolectricTestRunner.class)
public class SupportPageLayerTest {

	@Test
	public void eachPageLoadsItsUrlAndAnswersOnClose() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Matrix.init(game);
		SupportScreens.closeLastScreen();
		final List<String> answers = new ArrayList<String>();
		IDispatcherCallback callback = new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				answers.add(data);
			}
		};
		// sent as the float menu sends its items (2068 is its "加速" item): params as JSON
		String[] params = { "{\"params\":{\"function_code\":2059,\"url\":\"http://127.0.0.1/2059\"}}",
				"{\"params\":{\"function_code\":2068,\"sms\":\"\",\"app_name\":\"星星\",\"url\":\"http://127.0.0.1/2068\"}}",
				"{\"params\":{\"function_code\":2074,\"url\":\"http://127.0.0.1/2074\"}}" };
		for (int i = 0; i < params.length; i++) {
			Matrix.invokeActivity(game, new Intent().putExtra("params", params[i]).putExtra("is_in_sdk_call", true), callback);
			ContainerActivity page = SupportScreens.openNext();
			WebView web = SupportScreens.find(page.findViewById(android.R.id.content), WebView.class, null);
			assertEquals("http://127.0.0.1/" + new int[] { 2059, 2068, 2074 }[i], shadowOf(web).getLastLoadedUrl());
			SupportScreens.find(page.findViewById(android.R.id.content), TextView.class, "关闭").performClick();
			assertTrue(page.isFinishing());
			assertEquals("{\"errno\":0,\"errmsg\":\"closed\"}", answers.get(i));
		}
	}
}
