package com.qihoo.gamecenter.sdk.wukong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;

import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;
import com.qihoo.gamecenter.sdk.wukong.cloud.CloudControl;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.GiftIconLoader;
import com.qihoo.gamecenter.sdk.wukong.util.WukongUtils;
import com.qihoo.gamecenter.sdk.wukong.util.ZipDownloader;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WukongInitTest extends WukongTestBase {

	private File servePngZip(String path) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("gift/gift_01.png"));
		zip.write(PNG);
		zip.close();
		server.files.put(path, bytes.toByteArray());
		wk.config.put("img_zip", server.url() + path);
		return new File(ZipDownloader.getPngDir(activity) + "/gift/gift_01.png");
	}

	private void waitForFile(final File file) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return file.exists();
			}
		});
	}

	@Test
	public void initStoresCloudConfigAndUnzipsGiftImages() throws Exception {
		wk.config.put("cate", "moba").put("s1", "1").put("pull_base_url", "http://pull.example")
				.put("share", new JSONObject().put("s1", "下载悟空直播").put("s1_url", "http://wukong.example/app").put("p1", "com.wukong"));
		File icon = servePngZip("/files/wukong/gift.zip");

		assertTrue(WukongSdk.init(activity));
		waitForFile(icon);

		assertEquals("moba", CloudControl.getCurrentPackageCate(activity));
		assertEquals("http://pull.example", PrefsHelper.getStringFrom(activity, "video_pull_base_url", "", "WukongSDKPre"));
		assertTrue(WukongUtils.isEnabled(activity, "s1"));
		assertFalse(WukongUtils.isEnabled(activity, "s2"));
		assertEquals("下载悟空直播", WukongUtils.getConfigValue(activity, "s1"));
		assertEquals("com.wukong", CloudControl.getAdPname(activity, "s1"));
		assertTrue(GiftIconLoader.loadGiftIcon(activity, "1", 4195161) instanceof BitmapDrawable);
	}

	@Test
	public void configWithoutShareStillUnzipsOncePerUrl() throws Exception {
		File icon = servePngZip("/files/wukong/a.zip");
		WukongSdk.init(activity);
		waitForFile(icon);
		assertEquals("", CloudControl.getAdText(activity, "s1"));

		// the same URL is not fetched again; a new one is
		icon.delete();
		WukongSdk.init(activity);
		Thread.sleep(300);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		Thread.sleep(300);
		assertFalse(icon.exists());
		servePngZip("/files/wukong/b.zip");
		WukongSdk.init(activity);
		waitForFile(icon);
	}
}
