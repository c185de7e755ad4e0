package com.qihoo.gamecenter.sdk.support.share3rd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.WeiboShareClient;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.WeiboShareLayer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import sdkserver.SdkServer;

/**
 * Share tests' fixture: the server stand-in, the game activity, and a test dispatcher handed to
 * Matrix that sends 2070/519 to ShareTask/WeiboShareClient and 2069/2071 to ShareLayer/WeiboShareLayer
 * the way SocialDispatcher will.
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
		Method set = Matrix.class.getDeclaredMethod("setDispatcher", Dispatcher.class);
		set.setAccessible(true);
		set.invoke(null, new Dispatcher() {
			@Override
			public void execute2(Context context, int functionCode, Intent intent, IDispatcherCallback cb) {
				if (functionCode == 2070) {
					new ShareTask().run(context, intent, cb);
				} else if (functionCode == 519) {
					new WeiboShareClient(context).run(context, intent, cb);
				}
			}

			@Override
			public void startOutSDK(ActivityHost host, int functionCode, Intent intent) {
				if (functionCode == 2069) {
					new ShareLayer().run(host, intent);
				} else if (functionCode == 2071) {
					new WeiboShareLayer().run(host, intent);
				}
			}
		});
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
