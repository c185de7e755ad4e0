package com.qihoo.gamecenter.sdk.wukong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.TitleView;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.DefaultModeCtrlView;
import com.qihoo.gamecenter.sdk.wukong.player.WKVideoView;
import com.qihoo.gamecenter.sdk.wukong.userprofile.UserProfileHeadView;
import com.qihoo.gamecenter.sdk.wukong.userprofile.UserProfileView;

import org.junit.Test;

import java.util.concurrent.Callable;

public class WukongProfileTest extends WukongTestBase {

	@Test
	public void hostProfileFollowsUnfollowsAndReports() throws Exception {
		openRoom();
		final WKVideoView player = find(WKVideoView.class);
		((ViewGroup) find(DefaultModeCtrlView.class).getChildAt(1)).getChildAt(0).performClick();
		waitForText("公告12");
		assertTrue(findText("主播12") != null);
		assertFalse(player.videoEnabled);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (ImageView image : findAllIn(find(UserProfileHeadView.class), ImageView.class)) {
					if (image.getDrawable() instanceof BitmapDrawable) {
						return true;
					}
				}
				return false;
			}
		});

		click("关注");
		waitForText("已关注");
		assertTrue(wk.hosts.get("912").followers.contains("1001"));
		click("已关注");
		click("确定");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(CustButton.class).getText().toString().equals("关注");
			}
		});
		assertTrue(wk.hosts.get("912").followers.isEmpty());

		((ViewGroup) find(TitleView.class)).getChildAt(2).performClick();
		click("举报");
		waitForToast("举报成功！");
		assertEquals("1001>912", wk.reports.get(0));

		((ViewGroup) find(TitleView.class)).getChildAt(0).performClick();
		assertNull(find(UserProfileView.class));
		assertTrue(player.videoEnabled);
	}
}
