package com.qihoo.gamecenter.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UIBackgroundBitmapManagerTest {

	private static byte[] png(int w, int h) {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void sharesOneBitmapPerPathCountsUsersAndRecycles() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "login_bg.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(png(40, 30));
		out.close();
		String path = file.getAbsolutePath();

		Bitmap first = UIBackgroundBitmapManager.getBitmap(path);
		Bitmap second = UIBackgroundBitmapManager.getBitmap(path);
		assertEquals(40, first.getWidth());
		assertSame(first, second);
		UIBackgroundBitmapManager.recycleBitmap(path);
		assertFalse(first.isRecycled());
		UIBackgroundBitmapManager.recycleBitmap(path);
		assertTrue(first.isRecycled());
		Bitmap again = UIBackgroundBitmapManager.getBitmap(path);
		assertNotSame(first, again);
		UIBackgroundBitmapManager.recycleBitmap(path);

		// 资源流按名字缓存
		Bitmap asset = UIBackgroundBitmapManager.getAssetsBitmap("bg.png", new ByteArrayInputStream(png(8, 8)));
		assertSame(asset, UIBackgroundBitmapManager.getAssetsBitmap("bg.png", new ByteArrayInputStream(new byte[0])));
	}
}
