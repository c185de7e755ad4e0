package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.common.state.SdkStateChecker;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.ContactsDatabase;
import com.qihoo.gamecenter.sdk.social.plugin.invite.InviteTasksTest;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendItemFactory;
import com.qihoo.gamecenter.sdk.social.plugin.stat.PrivacySettings;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;
import sdkserver.SocialRoutes;

@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {

	private final List<String> answers = new ArrayList<String>();
	private Activity game;
	private SdkServer server;
	private SocialRoutes social;

	@Before
	public void setUp() throws Exception {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		SdkStateChecker.setReady(true);
		SupportScreens.closeLastScreen();
		server = SdkServer.start().useAsSdkServer();
		social = SocialRoutes.of(server);
		social.addUser("u1", "t1", "me", "13800000001");
		social.addUser("u2", null, "wang", "13800000002");
		social.addUser("u3", null, "zhang", null);
		social.addUser("u4", null, "li", null);
		AccountManager.setUserId(game, "u1");
		AccountManager.setAccessToken("t1");
		// the game has logged in
		AccountManager.setQT("q1", "t1");
		ChannelConfig.setLoginCalled(true);
		// the contacts helpers are singletons that outlive a test's application
		ContactsDatabase.getInstance(game).clearContacts();
		ContactsDatabase.getInstance(game).clearContactMap();
		Field prefs = PrefsHelper.class.getDeclaredField("prefsWrapper");
		prefs.setAccessible(true);
		prefs.set(null, null);
	}

	@After
	public void tearDown() throws Exception {
		settle();
		server.stop();
		AccountManager.clearLoginState();
	}

	/** Waits for the invite list's threads: they save the list after answering. */
	private static void settle() throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith("com.qihoo.gamecenter.sdk.social.plugin.invite")) {
				t.join(5000);
			}
		}
	}

	private View open(Intent intent) {
		Matrix.invokeActivity(game, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				answers.add(data);
			}
		});
		Intent started = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(ContainerActivity.class, started).setup().get().findViewById(android.R.id.content);
	}

	/** Waits until the screen shows the text. */
	private static void await(final View root, final String text) throws Exception {
		SupportScreens.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SupportScreens.find(root, TextView.class, text) != null;
			}
		});
		assertTrue(text, SupportScreens.find(root, TextView.class, text) != null);
	}

	/** The nicks of the list's rows, in order. */
	private static String nicks(View root) {
		ListView list = SupportScreens.find(root, ListView.class, null);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append(i > 0 ? " " : "").append(((TextView) list.getChildAt(i).findViewById(FriendItemFactory.ID_NICK)).getText());
		}
		return sb.toString();
	}

	/** The row showing the nick. */
	private static View row(View root, String nick) {
		View view = SupportScreens.find(root, TextView.class, nick);
		while (!(view.getParent() instanceof ListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static TextView view(View root, String nick, int id) {
		return (TextView) row(root, nick).findViewById(id);
	}

	private static String latestToast() {
		return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	@Test
	public void friendRankShowsScoresInOrderInvitesNonFriendsAndAnswersTheInviteCount() throws Exception {
		social.addFriends("u1", "u2");
		social.contactUsers.put("u1", new HashSet<String>(Arrays.asList("u3", "u4")));
		social.score("app1", "1", "u1", 30);
		social.score("app1", "1", "u2", 20);
		social.score("app1", "1", "u3", 50);
		social.score("app1", "1", "u4", 10);
		social.setProfile("u1", "area", "北京");
		social.setProfile("u3", "avatar", "http://img.example/files/a.png");
		server.files.put("/files/a.png", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		social.invites.put("u1", new HashMap<String, Long>());
		social.invites.get("u1").put("u4", 1L);
		final View root = open(new Intent().putExtra("function_code", 527).putExtra("app_key", "app1").putExtra("topnid", "1"));
		await(root, "me  性别：未填写  地区：北京");
		assertEquals("zhang me wang li", nicks(root));
		assertEquals(View.VISIBLE, row(root, "zhang").findViewById(FriendItemFactory.ID_GOLD).getVisibility());
		assertEquals("4", view(root, "li", FriendItemFactory.ID_RANK).getText().toString());
		assertEquals("最佳成绩:50", view(root, "zhang", FriendItemFactory.ID_SCORE).getText().toString());
		assertEquals(View.VISIBLE, row(root, "me").findViewById(FriendItemFactory.ID_SELF).getVisibility());
		assertEquals(View.VISIBLE, row(root, "wang").findViewById(FriendItemFactory.ID_ACCEPTED).getVisibility());
		assertEquals(View.GONE, row(root, "wang").findViewById(FriendItemFactory.ID_INVITE).getVisibility());
		SupportScreens.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) row(root, "zhang").findViewById(FriendItemFactory.ID_AVATAR)).getDrawable() instanceof BitmapDrawable;
			}
		});
		assertTrue(((ImageView) row(root, "zhang").findViewById(FriendItemFactory.ID_AVATAR)).getDrawable() instanceof BitmapDrawable);

		view(root, "zhang", FriendItemFactory.ID_INVITE).performClick();
		await(root, "已邀请");
		assertTrue(social.invites.get("u1").containsKey("u3"));
		// invited before: the status toast; own friend limit reached: the limit dialog
		view(root, "li", FriendItemFactory.ID_INVITE).performClick();
		SupportScreens.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return latestToast() != null;
			}
		});
		assertEquals("请求失败，稍后再试", latestToast());
		social.friendLimit = 1;
		final Activity screen = (Activity) root.getContext();
		view(root, "li", FriendItemFactory.ID_INVITE).performClick();
		SupportScreens.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(screen).peekNextStartedActivity() != null;
			}
		});
		View prompt = Robolectric.buildActivity(ContainerActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get()
				.findViewById(android.R.id.content);
		assertTrue(SupportScreens.find(prompt, TextView.class, "唔，您的360平台好友达到上限了") != null);
		assertEquals(null, SupportScreens.find(prompt, Button.class, "取消"));

		((Activity) root.getContext()).onBackPressed();
		assertEquals("[{\"errno\":0,\"errmsg\":\"closed\",\"invite_count\":1}]", answers.toString());
	}

	@Test
	public void inviteListShowsContactsAndFriendsInvitesAndIsSearchedAndPaged() throws Exception {
		Robolectric.buildContentProvider(InviteTasksTest.Contacts.class).create("com.android.contacts");
		PrivacySettings.getInstance().setContactsAllowed(game, true);
		social.addFriends("u1", "u3");
		social.addFriends("u1", "u4");
		social.score("app1", "1", "u3", 5);
		final View root = open(new Intent().putExtra("function_code", 526).putExtra("app_key", "app1").putExtra("count", "2"));
		await(root, "老李");
		settle();
		assertEquals("li 老李", nicks(root));
		Button more = SupportScreens.find(root, Button.class, "更多");
		more.performClick();
		await(root, "老王");
		assertEquals("li 老李 老王", nicks(root));
		assertEquals(View.GONE, more.getVisibility());

		view(root, "老王", FriendItemFactory.ID_INVITE).performClick();
		await(root, "已邀请");
		assertTrue(social.invites.get("u1").containsKey("u2"));

		SupportScreens.find(root, EditText.class, null).setText("老");
		SupportScreens.find(root, Button.class, "搜索").performClick();
		SupportScreens.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SupportScreens.find(root, TextView.class, "li") == null;
			}
		});
		assertEquals("老李 老王", nicks(root));
		((Activity) root.getContext()).onBackPressed();
		assertEquals("[{\"errno\":0,\"errmsg\":\"closed\",\"invite_count\":1}]", answers.toString());
	}

	@Test
	public void contactInviteSendsTheSmsAndStoresAndSyncsThePrivacyChoices() throws Exception {
		Robolectric.buildContentProvider(InviteTasksTest.Contacts.class).create("com.android.contacts");
		PrivacySettings.getInstance().setContactsAllowed(game, true);
		PrivacySettings.getInstance().setNickInInviteMsg(game, true);
		AccountManager.setNickName("青山");
		social.addFriends("u1", "u4");
		View root = open(new Intent().putExtra("function_code", 529).putExtra("app_key", "app1")
				.putExtra("sms", "来玩 http://x.example/i?p={md5}"));
		shadowOf((TelephonyManager) root.getContext().getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		await(root, "老李");
		assertEquals("老李 老王", nicks(root));
		view(root, "老李", FriendItemFactory.ID_INVITE).performClick();
		await(root, "已邀请");
		assertEquals("13800000005", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("青山，来玩 http://x.example/i?p=" + Md5Util.md5("13800000005"), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		SupportScreens.find(root, CheckBox.class, "允许访问通讯录").performClick();
		SupportScreens.find(root, CheckBox.class, "邀请短信中带上我的昵称").performClick();
		((Activity) root.getContext()).onBackPressed();
		assertFalse(PrivacySettings.getInstance().isContactsAllowed(game));
		assertFalse(PrivacySettings.getInstance().isNickInInviteMsg(game));
		for (int i = 0; i < 500 && social.privacy.get("u1") == null; i++) {
			Thread.sleep(10);
		}
		assertEquals("off", social.privacy.get("u1").getString("sdkaccesscontact"));
		assertEquals("off", social.privacy.get("u1").getString("sdkinvitefriendname"));
		assertEquals("[{\"errno\":0,\"errmsg\":\"closed\",\"invite_count\":1}]", answers.toString());
	}

	@Test
	public void listsThatFailToLoadSaySoAndCloseWithNoInvites() throws Exception {
		AccountManager.setAccessToken("expired");
		View rank = open(new Intent().putExtra("function_code", 527).putExtra("app_key", "app1").putExtra("topnid", "1"));
		AccountManager.clearLoginState();
		// opened inside the SDK: the game's own call would be refused without the login
		View invite = open(new Intent().putExtra("function_code", 526).putExtra("app_key", "app1").putExtra("is_in_sdk_call", true));
		await(rank, "加载失败");
		await(invite, "加载失败");
		((Activity) rank.getContext()).onBackPressed();
		assertEquals("[{\"errno\":0,\"errmsg\":\"closed\",\"invite_count\":0}]", answers.toString());
	}

	@Test
	public void promptAnswersTrueOnConfirmAndFalseOnCancelOrBack() {
		Intent intent = new Intent().putExtra("function_code", 531).putExtra("title", "访问通讯录")
				.putExtra("content", "邀请好友需要读取通讯录").putExtra("button", "开始邀请");
		View root = open(intent);
		assertTrue(SupportScreens.find(root, TextView.class, "邀请好友需要读取通讯录") != null);
		SupportScreens.find(root, Button.class, "开始邀请").performClick();
		assertTrue(((Activity) root.getContext()).isFinishing());
		SupportScreens.find(open(intent), Button.class, "取消").performClick();
		((Activity) open(intent).getContext()).onBackPressed();
		assertEquals("[true, false, false]", answers.toString());
	}
}
