package com.qihoo.gamecenter.sdk.social.plugin.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Button;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.ContactsDatabase;
import com.qihoo.gamecenter.sdk.social.plugin.core.LoginResultHandler;
import com.qihoo.gamecenter.sdk.social.plugin.stat.PrefUtil;
import com.qihoo.gamecenter.sdk.social.plugin.stat.PrivacySettings;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.LoginRoutes;
import sdkserver.SdkServer;
import sdkserver.SocialRoutes;

@RunWith(RobolectricTestRunner.class)
public class InviteTasksTest {

	/** The phone's contacts: 老王 (the user u2) and 老李 (no user). */
	public static class Contacts extends SocialTasksTest.Contacts {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "data1", "display_name" });
			cursor.addRow(new Object[] { "138 0000 0002", "老王" });
			cursor.addRow(new Object[] { "+8613800000005", "老李" });
			return cursor;
		}
	}

	private static final String LI = Md5Util.md5("13800000005");
	private Context context;
	private SdkServer server;
	private SocialRoutes social;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		server = SdkServer.start().useAsSdkServer();
		social = SocialRoutes.of(server);
		social.addUser("u1", "t1", "me", "13800000001");
		social.addUser("u2", null, "wang", "13800000002");
		social.addUser("u3", null, "zhang", null);
		social.addUser("u4", null, "li", null);
		social.addFriends("u1", "u3");
		social.addFriends("u1", "u4");
		social.score("app1", "1", "u3", 5);
		AccountManager.setUserId(context, "u1");
		AccountManager.setAccessToken("t1");
		SocialTasksTest.gameLoggedIn();
		// the helpers are singletons that outlive a test's application
		ContactsDatabase.getInstance(context).clearContacts();
		ContactsDatabase.getInstance(context).clearContactMap();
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

	private static JSONObject data(String result) throws Exception {
		return new JSONObject(result).getJSONObject("data");
	}

	private String list(Context context, boolean exclude, String start, String count, String nick) throws Exception {
		Intent intent = new Intent().putExtra("app_key", "app1").putExtra("exclud_other_game_friends", exclude)
				.putExtra("start", start).putExtra("count", count).putExtra("nick_lick", nick);
		String result = SocialTasksTest.run(518, intent);
		settle();
		return result;
	}

	private static String[] start(Context context, Intent intent) {
		final String[] result = new String[1];
		Matrix.execute(context, intent.putExtra("function_code", 518), new IDispatcherCallback() {
			public void onFinished(String data) {
				result[0] = data;
			}
		});
		return result;
	}

	/** Idles the main looper until the list answers or opens its prompt. */
	private static String await(String[] result) throws Exception {
		for (int i = 0; i < 500; i++, Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (result[0] != null || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
				break;
			}
		}
		return result[0];
	}

	/** Waits for the list's threads: they save the list and sync the contacts after answering. */
	private static void settle() throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(InviteTasksTest.class.getPackage().getName())) {
				t.join(5000);
			}
		}
	}

	private static String nicks(String result) throws Exception {
		JSONArray data = new JSONObject(result).getJSONArray("data");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length(); i++) {
			sb.append(sb.length() > 0 ? " " : "").append(data.getJSONObject(i).getString("nick"));
		}
		return sb.toString();
	}

	@Test
	public void inviteByQidIsRecordedAndMarksTheContact() throws Exception {
		ContactsDatabase.getInstance(context).addContacts(Arrays.asList(new JSONObject().put("qid", "u2").put("nick", "wang")), "app1");
		Intent intent = new Intent().putExtra("app_key", "app1").putExtra("qid", "u2");
		JSONObject first = data(SocialTasksTest.run(517, intent));
		assertEquals(1, first.getInt("status"));
		assertTrue(social.invites.get("u1").containsKey("u2"));
		assertEquals(1, ContactsDatabase.getInstance(context).queryContacts("0", "10", "app1", null).getJSONObject(0).getInt("is_invited"));

		assertEquals(0, data(SocialTasksTest.run(517, intent)).getInt("status"));
		assertEquals(4, data(SocialTasksTest.run(517, intent.putExtra("qid", "u3"))).getInt("status"));
	}

	@Test
	public void inviteByPhoneSendsTheInviteSms() throws Exception {
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		// the player's nick goes into the SMS only with the player's consent
		PrivacySettings.getInstance().setNickInInviteMsg(context, false);
		Intent intent = new Intent().putExtra("app_key", "app1").putExtra("phone", LI).putExtra("sms", "来玩 http://x.example/i?p={md5}")
				.putExtra("nick_name", "青山");
		JSONObject result = new JSONObject(SocialTasksTest.run(517, intent));
		assertEquals("ok", result.getString("errmsg"));
		assertEquals(1, result.getJSONObject("data").getInt("sendsms"));
		assertTrue(social.invites.get("u1").containsKey(LI));
		assertEquals("13800000005", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("来玩 http://x.example/i?p=" + LI, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void phoneInviteNeedsAKnownNumberAndAnAnswer() throws Exception {
		Intent intent = new Intent().putExtra("app_key", "app1").putExtra("phone", Md5Util.md5("13900000000"));
		JSONObject unknown = new JSONObject(SocialTasksTest.run(517, intent));
		assertEquals(400, unknown.getInt("errno"));
		assertEquals("sdk params invalid", unknown.getString("errmsg"));

		server.stop();
		JSONObject failed = new JSONObject(SocialTasksTest.run(517, intent.putExtra("phone", LI)));
		assertTrue(failed.getInt("errno") != 0);
	}

	@Test
	public void inviteListMergesContactsFriendsAndIsPagedAndSearched() throws Exception {
		PrefUtil.putString(context, "usr_agree_access_contacts", "true");
		assertEquals("li 老李 老王", nicks(list(context, false, "0", "10", null)));
		assertEquals("老李", nicks(list(context, false, "1", "1", null)));
		assertEquals("老王", nicks(list(context, false, "0", "10", "%w%")));
		assertEquals("老李 老王", nicks(list(context, false, "0", "10", "%老%")));

		assertEquals("老李 老王", nicks(list(context, true, "0", "10", null)));
		assertEquals(1, social.phoneSyncs);
		assertEquals("13800000005", ContactsDatabase.getInstance(context).getPhoneByMd5(LI));
	}

	@Test
	public void contactsAreReadOnlyWithConsentAndWhenLoggedIn() throws Exception {
		Intent intent = new Intent().putExtra("app_key", "app1").putExtra("start", "0").putExtra("count", "10");
		// the consent prompt (531): 取消 lists without the contacts, 开始邀请 reads them
		String[] result = start(Robolectric.setupActivity(Activity.class), intent);
		await(result);
		SupportScreens.find(SupportScreens.openNext().findViewById(android.R.id.content), Button.class, "取消").performClick();
		assertEquals("li", nicks(await(result)));
		assertEquals(0, social.phoneSyncs);
		settle();
		ContactsDatabase.getInstance(context).clearContacts();
		result = start(Robolectric.setupActivity(Activity.class), intent);
		await(result);
		SupportScreens.find(SupportScreens.openNext().findViewById(android.R.id.content), Button.class, "开始邀请").performClick();
		assertEquals("li 老李 老王", nicks(await(result)));
		settle();
		assertTrue(PrivacySettings.getInstance().isContactsAllowed(context));

		server.delayMillis = 300;
		result = start(context, intent.putExtra("exclud_other_game_friends", true));
		AccountManager.setUserId(context, "u2");
		assertEquals(400, new JSONObject(await(result)).getInt("errno"));
		settle();

		// logged out: the game's call is refused before the task, the SDK's own call by the task
		AccountManager.clearLoginState();
		assertEquals("SDK无登录状态QT", new JSONObject(list(context, false, "0", "10", null)).getString("errmsg"));
		result = start(context, new Intent(intent).putExtra("is_in_sdk_call", true));
		assertEquals(4001, new JSONObject(await(result)).getInt("errno"));
	}

	@Test
	public void recommendedUsersAreTheUsersWhoAreNoFriends() throws Exception {
		JSONArray users = data(SocialTasksTest.run(523, new Intent())).getJSONArray("recommusers");
		assertEquals(1, users.length());
		assertEquals("u2", users.getJSONObject(0).getString("qid"));
	}

	/** Waits until the privacy flags reached the server and the pending mark is cleared. */
	private JSONObject syncedPrivacy() throws Exception {
		for (int i = 0; i < 500 && PrivacySettings.getInstance().isSyncPending(context); i++) {
			Thread.sleep(10);
		}
		assertFalse(PrivacySettings.getInstance().isSyncPending(context));
		return social.privacy.get("u1");
	}

	@Test
	public void aPendingPrivacySyncIsSentOnLogin() throws Exception {
		PrivacySettings.getInstance().setContactsAllowed(context, true);
		PrivacySettings.getInstance().setNickInInviteMsg(context, false);
		PrefUtil.saveString(context, "user_privacy_setting_need_sync_u1", "true");
		assertEquals("{\"errno\":0}", LoginResultHandler.process(context, "{\"errno\":0}"));
		assertEquals("on", syncedPrivacy().getString("sdkaccesscontact"));
		assertEquals("off", social.privacy.get("u1").getString("sdkinvitefriendname"));
	}

	@Test
	public void socialInitLogsTheUserInAndSyncsPrivacy() throws Exception {
		LoginRoutes.addUser(server, "u1", "me", "pw").put("access_token", "t1");
		PrefUtil.saveString(context, "user_privacy_setting_need_sync_u1", "true");
		JSONObject login = data(SocialTasksTest.run(532, new Intent()));
		assertEquals("t1", login.getString("access_token"));
		assertEquals("u1", login.getJSONObject("accessinfo").getJSONObject("user_me").getString("id"));
		assertEquals("off", syncedPrivacy().getString("sdkaccesscontact"));
	}
}
