package com.qihoo.gamecenter.sdk.login.plugin.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private Context context;
	private SdkServer server;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = SdkServer.start().useAsSdkServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void downloadsFilesAndImagesGzipped() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
		server.files.put("/files/icon.png", png.toByteArray());
		byte[] data = new byte[10000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i % 7);
		}
		server.files.put("/files/game.dat", data);

		File file = new File(context.getCacheDir(), "dl/game.dat");
		String result = HttpExecutor.create(context).downloadFile(server.url() + "/files/game.dat", file.getPath());
		assertEquals("success", new JSONObject(result).getString("content"));
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));

		HttpDownloader downloader = new HttpDownloader(context);
		Bitmap bitmap = downloader.downloadBitmap(server.url() + "/files/icon.png", false);
		assertEquals(3, bitmap.getWidth());
		File image = new File(context.getCacheDir(), "img/icon.png");
		assertTrue(downloader.downloadFile(server.url() + "/files/icon.png", image));
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(image.toPath()));
	}

	@Test
	public void missingFileFailsAndLeavesNoFile() throws Exception {
		File file = new File(context.getCacheDir(), "none.dat");
		String result = HttpExecutor.create(context).downloadFile(server.url() + "/files/none.dat", file.getPath());
		assertEquals("fail", new JSONObject(result).getString("content"));
		assertFalse(file.exists());
		HttpDownloader downloader = new HttpDownloader(context);
		assertFalse(downloader.downloadFile(server.url() + "/files/none.dat", file));
		assertNull(downloader.downloadBitmap(server.url() + "/files/none.png", true));
	}
}
