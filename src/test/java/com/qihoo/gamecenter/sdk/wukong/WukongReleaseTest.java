package com.qihoo.gamecenter.sdk.wukong;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.DefaultModeGameVideoView;
import com.qihoo.gamecenter.sdk.wukong.home.HomeView;
import com.qihoo.gamecenter.sdk.wukong.player.WKVideoView;

import org.junit.Test;

import java.util.concurrent.Callable;

public class WukongReleaseTest extends WukongTestBase {

	@Test
	public void destroyReleasesTheFloatsAndTheRoom() throws Exception {
		openRoom();
		WKVideoView player = find(WKVideoView.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return wk.socket().connections("room_r12") == 1;
			}
		});

		WukongSdk.destroy();
		assertNull(find(HomeView.class));
		assertNull(find(DefaultModeGameVideoView.class));
		assertFalse(player.playing);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return wk.socket().connections("room_r12") == 0;
			}
		});
		assertFalse(WukongSdk.showHomeFloat());
	}
}
