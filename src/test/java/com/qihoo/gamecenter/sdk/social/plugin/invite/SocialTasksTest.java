package com.qihoo.gamecenter.sdk.social.plugin.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.common.state.SdkStateChecker;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.ContactsDatabase;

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

import sdkserver.SdkServer;
import sdkserver.SocialRoutes;

@RunWith(RobolectricTestRunner.class)
public class SocialTasksTest {

	/** The phone's contacts: one number saved as "老王". */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "data1", "display_name" });
			cursor.addRow(new Object[] { "+86 138-0000-0002", "老王" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Context context;
	private SdkServer server;
	private SocialRoutes social;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = SdkServer.start().useAsSdkServer();
		social = SocialRoutes.of(server);
		social.addUser("u1", "t1", "me", "13800000001");
		social.addUser("u2", "t2", "wang", "13800000002");
		social.addUser("u3", null, "zhang", null);
		social.addUser("u4", null, "li", null);
		AccountManager.setUserId(context, "u1");
		AccountManager.setAccessToken("t1");
		gameLoggedIn();
	}

	@After
	public void tearDown() {
		server.stop();
		AccountManager.clearLoginState();
		AccountManager.setSupportOffline(false);
	}

	/** The game has logged in: SocialDispatcher lets its calls through. */
	public static void gameLoggedIn() {
		SdkStateChecker.setReady(true);
		ChannelConfig.setLoginCalled(true);
		AccountManager.setQT("q1", "t1");
	}

	/** Runs the code as the game does, through Matrix, and waits for its answer. */
	public static String run(int functionCode, Intent intent) throws Exception {
		final String[] result = new String[1];
		Matrix.execute(RuntimeEnvironment.getApplication(), intent.putExtra("function_code", functionCode), new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				result[0] = data;
			}
		});
		for (int i = 0; i < 1000 && result[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return result[0];
	}

	private Intent rank(String orderby, String start, String count) {
		return new Intent().putExtra("app_key", "app1").putExtra("topnid", "1").putExtra("orderby", orderby)
				.putExtra("start", start).putExtra("count", count);
	}

	private static String ids(JSONArray all) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < all.length(); i++) {
			sb.append(all.getJSONObject(i).getString("id")).append(':').append(all.getJSONObject(i).getInt("rank")).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void uploadScoreKeepsTheBestAndGivesItsRank() throws Exception {
		social.score("app1", "1", "u2", 150);
		Intent intent = new Intent().putExtra("app_key", "app1").putExtra("topnid", "1");
		JSONObject first = new JSONObject(run(516, intent.putExtra("score", "200")));
		assertEquals(0, first.getInt("errno"));
		assertEquals(1, first.getJSONObject("data").getInt("rank"));
		JSONObject lower = new JSONObject(run(516, intent.putExtra("score", "100")));
		assertEquals(200, lower.getJSONObject("data").getLong("score"));
		assertEquals(1, lower.getJSONObject("data").getInt("rank"));

		AccountManager.setAccessToken("unknown");
		assertEquals(4010201, new JSONObject(run(516, intent)).getInt("errno"));
	}

	@Test
	public void rankListIsOrderedAndPagedWithTheUsersEntryAndLocalNicks() throws Exception {
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		social.score("app1", "1", "u1", 30);
		social.score("app1", "1", "u2", 10);
		social.score("app1", "1", "u3", 20);
		social.score("app1", "1", "u4", 40);
		social.score("app1", "2", "u4", 1);

		JSONObject data = new JSONObject(run(521, rank("0", "0", "3"))).getJSONObject("data");
		assertEquals("u2:1 u3:2 u1:3", ids(data.getJSONArray("all")));
		assertEquals("老王", data.getJSONArray("all").getJSONObject(0).getString("nick"));
		assertEquals("zhang", data.getJSONArray("all").getJSONObject(1).getString("nick"));
		assertEquals(3, data.getJSONObject("self").getInt("rank"));
		assertEquals("me", data.getJSONObject("self").getString("nick"));

		data = new JSONObject(run(521, rank("1", "1", "2"))).getJSONObject("data");
		assertEquals("u1:2 u3:3", ids(data.getJSONArray("all")));
	}

	@Test
	public void friendRankIsFriendsOnlyOrThisGameOnlyAndRefusesSmallPages() throws Exception {
		social.addFriends("u1", "u2");
		social.addFriends("u1", "u3");
		social.score("app1", "1", "u1", 30);
		social.score("app1", "1", "u2", 10);
		social.score("app1", "1", "u4", 40);
		ContactsDatabase contacts = ContactsDatabase.getInstance(context);
		contacts.addContacts(Arrays.asList(new JSONObject().put("qid", "u2"), new JSONObject().put("qid", "u9")), "app1");
		contacts.addContacts(Arrays.asList(new JSONObject().put("qid", "u2")), "app2");

		JSONObject data = new JSONObject(run(522,
				rank("1", "0", "20").putExtra("fetch_platform_friends", true))).getJSONObject("data");
		assertEquals("u1:1 u2:2 u3:3", ids(data.getJSONArray("all")));
		data = new JSONObject(run(522, rank("1", "0", "20"))).getJSONObject("data");
		assertEquals("u1:1 u2:2", ids(data.getJSONArray("all")));
		assertEquals(1, data.getJSONObject("self").getInt("rank"));
		SQLiteDatabase db = contacts.getReadableDatabase();
		Cursor rows = db.rawQuery("SELECT sort1 || qid FROM contacts ORDER BY 1", null);
		assertEquals(2, rows.getCount());
		rows.moveToFirst();
		assertEquals("app1u9", rows.getString(0));
		rows.close();
		db.close();

		JSONObject small = new JSONObject(run(522, rank("1", "0", "10")));
		assertEquals(400, small.getInt("errno"));
	}

	@Test
	public void offlineRankListsAnswerThatUsersCacheOnly() throws Exception {
		AccountManager.setSupportOffline(true);
		social.score("app1", "1", "u1", 30);
		String online = run(521, rank("1", "0", "20"));
		String friends = run(522, rank("1", "0", "20"));

		AccountManager.setOfflineMode(true);
		assertEquals(online, run(521, rank("1", "0", "20")));
		assertEquals(friends, run(522, rank("1", "0", "20")));
		AccountManager.setUserId(context, "u2");
		assertEquals("no data found", new JSONObject(run(521, rank("1", "0", "20"))).getString("errmsg"));
		assertEquals("no data found", new JSONObject(run(522, rank("1", "0", "20"))).getString("errmsg"));
	}

	@Test
	public void gameFriendsRefreshOnlyWhenTheServerSaysSo() throws Exception {
		social.addFriends("u1", "u2");
		social.addFriends("u1", "u3");
		social.score("app1", "1", "u2", 5);
		Intent intent = new Intent().putExtra("app_key", "app1");
		JSONArray friends = new JSONObject(run(514, intent)).getJSONObject("data").getJSONArray("friends");
		assertEquals(1, friends.length());
		assertEquals("wang", friends.getJSONObject(0).getString("nick"));

		social.addUser("u2", "t2", "renamed", null);
		friends = new JSONObject(run(514, intent)).getJSONObject("data").getJSONArray("friends");
		assertEquals("wang", friends.getJSONObject(0).getString("nick"));

		social.score("app1", "1", "u3", 5);
		friends = new JSONObject(run(514, intent)).getJSONObject("data").getJSONArray("friends");
		assertEquals(2, friends.length());

		server.stop();
		AccountManager.setOfflineMode(true);
		friends = new JSONObject(run(514, intent)).getJSONObject("data").getJSONArray("friends");
		assertEquals(2, friends.length());
	}

	@Test
	public void pluginStateReachesTheCallback() throws Exception {
		JSONObject state = new JSONObject(run(2084, new Intent()));
		assertEquals(0, state.getInt("errno"));
		assertTrue(state.getJSONObject("data").getBoolean("login"));
		assertEquals("1.0.0", state.getJSONObject("data").getString("version"));
		// logged out, only the SDK's own calls get through to the task
		AccountManager.clearLoginState();
		state = new JSONObject(run(2084, new Intent().putExtra("is_in_sdk_call", true)));
		assertEquals(false, state.getJSONObject("data").getBoolean("login"));
	}
}
