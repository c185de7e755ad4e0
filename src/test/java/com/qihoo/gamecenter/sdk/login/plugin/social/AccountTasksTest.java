package com.qihoo.gamecenter.sdk.login.plugin.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import sdkserver.LoginRoutes;
import sdkserver.SdkServer;

/** Unbind and rename on the accounts API, as the logged-in user (Q/T). */
@RunWith(RobolectricTestRunner.class)
public class AccountTasksTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> results = new ArrayList<String>();
	private SdkServer server;
	private JSONObject user;

	private final BaseTask.Callback callback = new BaseTask.Callback() {
		@Override
		public void onResult(String result) {
			results.add(result);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start().useAsSdkServer();
		user = LoginRoutes.addUser(server, "2001", "dora", "pw").put("secmobile", "13800000000");
		LoginRoutes.addUser(server, "2002", "taken", "pw");
		AccountManager.setQT(user.getString("Q"), user.getString("T"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the task and answers the errno of its result (the accounts API reply in the wrapper's content). */
	private int run(BaseTask task, String... args) throws Exception {
		int count = results.size();
		task.start(callback, args);
		for (int i = 0; i < 500 && results.size() == count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return new JSONObject(results.get(count)).getJSONObject("content").getInt("errno");
	}

	private ModifyUserNameTask rename(String name) {
		ModifyUserNameTask task = new ModifyUserNameTask(context, null);
		task.setUserName(name);
		return task;
	}

	@Test
	public void unbindAndRename() throws Exception {
		assertEquals(0, run(rename("dora2")));
		assertEquals(0, run(new DelAccountBindTask(context), "2001", "13800000000"));
		assertEquals("dora2", user.getString("username"));
		assertFalse(user.has("secmobile"));
	}

	@Test
	public void refusedWhenTakenUnboundOrLoggedOut() throws Exception {
		assertEquals(1037, run(rename("taken")));
		assertEquals(1040, run(new DelAccountBindTask(context), "2001", "13900000000"));
		AccountManager.setQT("u=dora", "stale");
		assertEquals(1020, run(rename("dora3")));
		assertEquals(1020, run(new DelAccountBindTask(context), "2001", "13800000000"));
		assertEquals("dora 13800000000", user.getString("username") + " " + user.getString("secmobile"));
	}
}
