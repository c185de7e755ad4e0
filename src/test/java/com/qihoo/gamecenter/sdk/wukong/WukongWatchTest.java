package com.qihoo.gamecenter.sdk.wukong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.DefaultModeCtrlView;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.DefaultModeGameVideoView;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.FullScreenTopBottomView;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.SimpleModeTopBarView;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.videoview.GameVidePlayTipView;
import com.qihoo.gamecenter.sdk.wukong.home.HomeView;
import com.qihoo.gamecenter.sdk.wukong.player.WKVideoView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

import sdkserver.SdkServer;

public class WukongWatchTest extends WukongTestBase {

	private void waitForPlayback(final WKVideoView player) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return player.playing && find(GameVidePlayTipView.class).getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void videoPlaysAfterMobileConfirmReloadsSwitchesModesAndCloses() throws Exception {
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		wk.rooms.get("r12").streamUp = false;
		DefaultModeGameVideoView room = openRoom();
		assertEquals(View.GONE, find(HomeView.class).getVisibility());
		click("继续观看");
		// the stream does not answer: the reload view; it answers again: reload plays
		waitForText("加载失败");
		WKVideoView player = find(WKVideoView.class);
		assertEquals(server.url() + "/live/r12.m3u8", player.getVideoPath());
		wk.rooms.get("r12").streamUp = true;
		((View) findText("加载失败").getParent()).performClick();
		waitForPlayback(player);
		assertTrue(wk.calls.toString().contains("/room/stream/pull"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return wk.rooms.get("r12").reloads == 1;
			}
		});

		ViewGroup bottomBar = (ViewGroup) find(DefaultModeCtrlView.class).getChildAt(1);
		bottomBar.getChildAt(2).performClick();
		assertEquals(DefaultModeGameVideoView.DisplayMode.Type_Mode_Simple, room.getModeType());
		assertNotNull(find(SimpleModeTopBarView.class));
		assertEquals(AppInfoUtils.dipToPx(activity, 192.0F), room.getLayoutParams().width);
		room.getChildAt(2).performClick();
		assertEquals(DefaultModeGameVideoView.DisplayMode.Type_Mode_Default, room.getModeType());
		assertNull(find(SimpleModeTopBarView.class));

		bottomBar.getChildAt(3).performClick();
		FullScreenTopBottomView fullScreen = find(FullScreenTopBottomView.class);
		assertEquals(DefaultModeGameVideoView.DisplayMode.Type_Mode_FullScreen, room.getModeType());
		assertTrue(fullScreen.isShown());
		((ViewGroup) fullScreen.getChildAt(0)).getChildAt(0).performClick();
		assertEquals(DefaultModeGameVideoView.DisplayMode.Type_Mode_Default, room.getModeType());

		((ViewGroup) find(DefaultModeCtrlView.class).getChildAt(0)).getChildAt(0).performClick();
		assertNull(find(DefaultModeGameVideoView.class));
		assertFalse(player.playing);
		assertEquals(View.VISIBLE, find(HomeView.class).getVisibility());
	}

	@Test
	public void roomAnswerWithoutItsInfoOffersAReload() throws Exception {
		server.route("/room/info/get", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				return SdkServer.Reply.ok(new JSONObject());
			}
		});
		openRoom();
		waitForText("加载失败\n点击刷新");
	}
}
