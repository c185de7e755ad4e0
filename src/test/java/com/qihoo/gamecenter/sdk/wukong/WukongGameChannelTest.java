package com.qihoo.gamecenter.sdk.wukong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.wukong.gamechannel.GameChannelVideoListFooterView;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.GameChannelVideoListView;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.TitleView;
import com.qihoo.gamecenter.sdk.wukong.home.HomeView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

import sdkserver.SdkServer;

public class WukongGameChannelTest extends WukongTestBase {

	@Test
	public void categoryListPagesRetriesInTheFooterAndGoesBack() throws Exception {
		WukongSdk.init(activity);
		WukongSdk.showHomeFloat();
		waitForText("更多");
		((View) findText("更多").getParent()).performClick();
		// the next page finds no network: the footer offers a retry
		setNetwork(-1);
		waitForText("房间12");
		assertEquals(View.GONE, find(HomeView.class).getVisibility());
		final ListView list = findIn(find(GameChannelVideoListView.class), ListView.class);
		assertEquals(5, list.getCount() - list.getFooterViewsCount());
		list.setSelection(list.getCount() - 1);
		waitForText("加载失败，点击重试");

		setNetwork(ConnectivityManager.TYPE_WIFI);
		find(GameChannelVideoListFooterView.class).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getFooterViewsCount() == 0;
			}
		});
		// ten a page: 12 rooms make six rows of two
		assertEquals(6, list.getCount());

		((ViewGroup) find(TitleView.class)).getChildAt(0).performClick();
		assertNull(find(GameChannelVideoListView.class));
		assertEquals(View.VISIBLE, find(HomeView.class).getVisibility());
	}

	@Test
	public void categoryAnswerWithoutItsListShowsTheFailure() throws Exception {
		WukongSdk.init(activity);
		WukongSdk.showHomeFloat();
		waitForText("更多");
		server.route("/sdk/live/list", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				return SdkServer.Reply.ok(new JSONObject().put("has_more", "0"));
			}
		});
		((View) findText("更多").getParent()).performClick();
		waitForToast("请求失败，请稍后再试~");
	}
}
