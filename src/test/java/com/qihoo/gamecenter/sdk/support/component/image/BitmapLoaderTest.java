package com.qihoo.gamecenter.sdk.support.component.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

	/** One image per row, cached in dir (the loader reads it while the adapter is built); records the bitmaps it binds. */
	static class Adapter extends BaseImageAdapter {
		static String dir;
		final List<Bitmap> bound = new ArrayList<Bitmap>();

		Adapter(Activity activity, ListView list) {
			super(activity, list, 10, 1);
		}

		@Override
		public View createView(Context context, int position) {
			return new ImageView(context);
		}

		@Override
		public int getColumns() {
			return 1;
		}

		@Override
		public String getCacheDir() {
			return dir;
		}

		@Override
		public void onBindEmpty(int row, View holdingView, int column) {
		}

		@Override
		public void onBindBitmap(int row, View vv, int column, Bitmap bitmap, Object item) {
			if (bitmap != null) {
				bound.add(bitmap);
			}
		}
	}

	private SdkServer server;

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start().useAsSdkServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Adapter show(String url) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		activity.setContentView(list);
		final Adapter adapter = new Adapter(activity, list);
		adapter.setItems(new ArrayList<Object>(Arrays.asList(new ImageItem(url))));
		list.setAdapter(adapter);
		SupportScreens.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !adapter.bound.isEmpty();
			}
		});
		return adapter;
	}

	@Test
	public void loadsAnImageFromTheServerAndThenFromTheDiskCache() throws Exception {
		server.files.put("/files/icons/a.png", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		String url = "http://img.example/files/icons/a.png";
		Adapter.dir = Robolectric.buildActivity(Activity.class).get().getCacheDir() + "/icons/";

		assertEquals(1, show(url).bound.size());
		File cached = new File(Adapter.dir, Md5Util.md5(url));
		assertEquals(4, cached.length());

		// gone from the server: the next list loads it from the disk cache
		server.files.clear();
		assertEquals(1, show(url).bound.size());
		assertTrue(cached.exists());
	}
}
