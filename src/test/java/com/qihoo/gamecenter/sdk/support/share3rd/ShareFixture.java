package com.qihoo.gamecenter.sdk.support.share3rd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import sdkserver.SdkServer;

/**
 * Share tests' fixture: the server stand-in and the game activity; 2070/519 and 2069/2071 go from
 * Matrix through SocialDispatcher.
 */
public abstract class ShareFixture {

	protected final List<String> answers = new ArrayList<String>();
	protected final IDispatcherCallback callback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			answers.add(data);
		}
	};
	protected SdkServer server;
	protected Activity game;

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start().useAsSdkServer();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		Matrix.init(game);
		SupportScreens.closeLastScreen();
		// the game has logged in
		ChannelConfig.setLoginCalled(true);
		AccountManager.setQT("q1", "t1");
		AccountManager.setAccessToken("t1");
		WXAPIFactory.sent.clear();
	}

	@After
	public void tearDown() {
		server.stop();
		AccountManager.clearLoginState();
	}

	/** Idles the main looper until n answers came (background work included). */
	protected void awaitAnswers(final int n) throws Exception {
		SupportScreens.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answers.size() >= n;
			}
		});
	}

	/** The game sets its WeChat app id and WXEntryActivity; WeChat itself is installed when asked. */
	protected void configureWeixin(boolean installed) {
		ShadowPackageManager pm = shadowOf(game.getPackageManager());
		Bundle meta = new Bundle();
		meta.putString("QHOPENSDK_WEIXIN_APPID", "wx1234");
		pm.getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = meta;
		pm.addActivityIfNotPresent(new ComponentName(game, game.getPackageName() + ".wxapi.WXEntryActivity"));
		if (installed) {
			PackageInfo weixin = new PackageInfo();
			weixin.packageName = "com.tencent.mm";
			pm.installPackage(weixin);
		}
	}
}
