package com.qihoo.gamecenter.sdk.support.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import sdkserver.MessageRoutes;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageLayerTest {

	private final List<String> answers = new ArrayList<String>();

	private static String footer(final ListView list) throws Exception {
		ListAdapter adapter = list.getAdapter();
		return ((TextView) adapter.getView(adapter.getCount() - 1, null, list)).getText().toString();
	}

	private static ListView open(Activity game, IDispatcherCallback callback) throws Exception {
		Matrix.invokeActivity(game, new Intent().putExtra("function_code", 2057).putExtra("is_in_sdk_call", true), callback);
		final ListView list = SupportScreens.find(SupportScreens.openNext().findViewById(android.R.id.content), ListView.class, null);
		SupportScreens.await(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return !footer(list).equals("正在加载...");
			}
		});
		return list;
	}

	@Test
	public void listsNewestFirstMarksOpenedReadAndLoadsTheNextPage() throws Exception {
		AccountManager.clearLoginState();
		SdkServer server = SdkServer.start().useAsSdkServer();
		try {
			Activity game = Robolectric.buildActivity(Activity.class).setup().get();
			Matrix.init(game);
			SupportScreens.closeLastScreen();
			IDispatcherCallback callback = new IDispatcherCallback() {
				@Override
				public void onFinished(String data) {
					answers.add(data);
				}
			};
			// without a user there is nothing to list
			ListView empty = open(game, callback);
			assertEquals("加载失败，点击重试", footer(empty));
			((ContainerActivity) empty.getContext()).finish();

			AccountManager.setUserId(game, "1001");
			List<String> ids = new ArrayList<String>();
			for (int i = 1; i <= 12; i++) {
				ids.add(MessageRoutes.addMessage("1001", "消息" + i, "正文" + i));
			}
			MessageRoutes.addMessage("2002", "别人的消息", "");
			final ListView list = open(game, callback);
			final ListAdapter adapter = list.getAdapter();
			assertEquals(11, adapter.getCount());
			assertTrue(((String) adapter.getItem(0)).startsWith("[未读] 消息12  "));
			assertTrue(((String) adapter.getItem(9)).startsWith("[未读] 消息3  "));
			assertEquals("加载更多", footer(list));

			list.performItemClick(null, 0, 0);
			assertEquals("正文12", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			SupportScreens.await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ((String) adapter.getItem(0)).startsWith("消息12  ");
				}
			});
			assertTrue(MessageRoutes.isRead("1001", ids.get(11)));
			assertTrue(!MessageRoutes.isRead("1001", ids.get(10)));

			((TextView) adapter.getView(adapter.getCount() - 1, null, list)).performClick();
			SupportScreens.await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return list.getAdapter().getCount() == 13;
				}
			});
			assertTrue(((String) list.getAdapter().getItem(11)).startsWith("[未读] 消息1  "));
			assertEquals("没有更多了", footer(list));

			((ContainerActivity) list.getContext()).onBackPressed();
			assertEquals("{\"errno\":0,\"errmsg\":\"closed\"}", answers.get(answers.size() - 1));
		} finally {
			server.stop();
			AccountManager.clearLoginState();
		}
	}
}
