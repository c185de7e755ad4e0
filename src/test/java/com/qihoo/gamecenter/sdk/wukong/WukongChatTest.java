package com.qihoo.gamecenter.sdk.wukong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.DefaultModeCtrlView;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.FullScreenTopBottomView;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.chatroom.ChatRoomView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import master.flame.danmaku.ui.widget.DanmakuView;

public class WukongChatTest extends WukongTestBase {

	private ListView chat;

	private void waitForRows(final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return chat.getCount() == rows;
			}
		});
	}

	private String rowText(int row) {
		return findIn(chat.getAdapter().getView(row, null, chat), TextView.class).getText().toString();
	}

	private EditText send(String text) throws Exception {
		((View) findText("快来发弹幕吐槽～").getParent()).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = findIn(dialog.getWindow().getDecorView(), EditText.class);
		input.setText(text);
		((ViewGroup) input.getParent()).getChildAt(2).performClick();
		return input;
	}

	@Test
	public void roomMessagesShowInChatAndDanmakuAndSendingClearsOrFails() throws Exception {
		openRoom();
		chat = findIn(find(ChatRoomView.class), ListView.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return wk.socket().connections("room_r12") == 1;
			}
		});
		assertEquals("1001@room_r12", wk.socket().auths.get(0));
		// full screen: the danmaku view is shown
		((ViewGroup) find(DefaultModeCtrlView.class).getChildAt(1)).getChildAt(3).performClick();
		List<master.flame.danmaku.b.b.c> danmaku = find(DanmakuView.class).items;

		wk.say("r12", "2002", "小红", "主播好");
		waitForRows(2);
		assertEquals("小红：主播好", rowText(1));
		assertEquals(1, danmaku.size());
		assertEquals("主播好", danmaku.get(0).b_3.toString());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return wk.socket().acks.contains("ack:1");
			}
		});

		// danmaku off: only the viewer's own messages fly
		((ViewGroup) find(FullScreenTopBottomView.class).getChildAt(2)).getChildAt(1).performClick();
		wk.say("r12", "2002", "小红", "第二条");
		waitForRows(3);
		final EditText input = send("大家好");
		waitForRows(4);
		assertEquals("", input.getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, danmaku.size());
		assertEquals("大家好", danmaku.get(1).b_3.toString());

		AccountManager.setAccessToken("expired");
		assertEquals("再来", send("再来").getText().toString());
		waitForToast("发送失败");

		// one heartbeat at the start, the next after 300 s
		assertEquals(1, wk.socket().heartbeats);
		wk.socket().close();
		waitForRows(5);
		assertEquals("系统消息：聊天连接已断开", rowText(4));
	}
}
