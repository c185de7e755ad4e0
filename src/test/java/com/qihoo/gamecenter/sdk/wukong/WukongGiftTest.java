package com.qihoo.gamecenter.sdk.wukong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.chatroom.ChatRoomView;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.GiftChargeState;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.SendGiftView;

import org.junit.Test;

public class WukongGiftTest extends WukongTestBase {

	@Test
	public void giftsSendWithPeachesOrCoinsAndRechargeRefreshesTheBalance() throws Exception {
		openRoom();
		ViewGroup root = (ViewGroup) find(ChatRoomView.class).getChildAt(0);
		((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(1).performClick();
		assertEquals(View.VISIBLE, find(SendGiftView.class).getVisibility());
		waitForText("油桃：30  金币：5");

		((View) findExact("鲜花").getParent()).performClick();
		waitForText("油桃：20  金币：5");
		assertEquals(20, wk.users.get("tk1001").peach);
		assertEquals("1001:1@r12", wk.sentGifts.get(0));
		waitForToast("赠送成功");
		// spent elsewhere: the server refuses, the balance shown stays
		wk.users.get("tk1001").peach = 5;
		((View) findExact("鲜花").getParent()).performClick();
		waitForToast("赠送失败");
		assertTrue(findText("油桃：20  金币：5") != null);
		wk.users.get("tk1001").peach = 20;

		// 20 coins for the rocket: too few, recharge (2089) and the balance is read again on return
		((View) findExact("火箭").getParent()).performClick();
		waitForToast("金币不足，请先充值");
		click("充值");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2089, intent.getIntExtra("function_code", 0));
		assertTrue(GiftChargeState.returnedFromCharge);
		wk.users.get("tk1001").coins = 100;
		controller.pause().resume();
		waitForText("油桃：20  金币：100");

		((View) findExact("火箭").getParent()).performClick();
		waitForText("油桃：20  金币：80");
		assertEquals(80, wk.users.get("tk1001").coins);
		assertEquals(2, wk.sentGifts.size());
	}
}
