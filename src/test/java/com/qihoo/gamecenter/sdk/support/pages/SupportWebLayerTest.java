package com.qihoo.gamecenter.sdk.support.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportWebLayerTest {

	private final List<String> answers = new ArrayList<String>();
	private final IDispatcherCallback callback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			answers.add(data);
		}
	};

	private static String loadedUrl(ContainerActivity page) {
		WebView web = SupportScreens.find(page.findViewById(android.R.id.content), WebView.class, null);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void loadsTheUrlFromEitherExtraAndAnswersOnClose() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Matrix.init(game);
		SupportScreens.closeLastScreen();

		// BbsLauncher (and the activation-code page) put page_url
		BbsLauncher.open(game, new Intent().putExtra("screen_orientation", false), "http://127.0.0.1/bbs", "huodong", callback);
		ContainerActivity page = SupportScreens.openNext();
		assertEquals("http://127.0.0.1/bbs", loadedUrl(page));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, page.getRequestedOrientation());
		SupportScreens.find(page.findViewById(android.R.id.content), TextView.class, "关闭").performClick();
		assertTrue(page.isFinishing());
		assertEquals("[{\"errno\":0,\"errmsg\":\"closed\"}]", answers.toString());

		// the float menu puts url inside "params"; back closes the page
		String params = "{\"params\":{\"function_code\":2049,\"url\":\"http://127.0.0.1/speed\"}}";
		Matrix.invokeActivity(game, new Intent().putExtra("params", params).putExtra("is_in_sdk_call", true), callback);
		page = SupportScreens.openNext();
		assertEquals("http://127.0.0.1/speed", loadedUrl(page));
		page.onBackPressed();
		assertTrue(page.isFinishing());
		assertEquals(2, answers.size());

		// without an address the page answers an error and closes
		Matrix.invokeActivity(game, new Intent().putExtra("function_code", 2049).putExtra("is_in_sdk_call", true), callback);
		assertTrue(SupportScreens.openNext().isFinishing());
		assertEquals("{\"errno\":-1,\"errmsg\":\"网页地址为空\"}", answers.get(2));
	}
}
