package com.qihoo.gamecenter.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NinePatchToolTest {

	/** 12x12的PNG：marked时透明外框上画出拉伸区（上、左）和内容区（下、右），否则整张蓝色。 */
	private static ByteArrayInputStream png(boolean marked) {
		Bitmap bm = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
		bm.eraseColor(marked ? Color.TRANSPARENT : Color.BLUE);
		if (marked) {
			for (int y = 1; y < 11; y++) {
				for (int x = 1; x < 11; x++) {
					bm.setPixel(x, y, Color.WHITE);
				}
			}
			for (int i = 4; i < 8; i++) {
				bm.setPixel(i, 0, Color.BLACK);
				bm.setPixel(0, i, Color.BLACK);
			}
			for (int i = 3; i < 9; i++) {
				bm.setPixel(i, 11, Color.BLACK);
				bm.setPixel(11, i, Color.BLACK);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Test
	public void makesNinePatchFromMarkedPngAndPlainDrawableOtherwise() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Drawable nine = NinePatchTool.loadDrawable(ctx, png(true));
		assertTrue(nine instanceof NinePatchDrawable);
		Rect padding = new Rect();
		nine.getPadding(padding);
		assertEquals(new Rect(2, 2, 2, 2), padding);
		assertEquals(10, nine.getIntrinsicWidth());

		Drawable plain = NinePatchTool.loadDrawable(ctx, png(false));
		assertTrue(plain instanceof BitmapDrawable);
		assertEquals(12, plain.getIntrinsicWidth());

		// too small for a frame: a plain picture; not a picture at all: none
		Bitmap dot = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		dot.compress(Bitmap.CompressFormat.PNG, 100, out);
		assertEquals(2, NinePatchTool.loadDrawable(ctx, new ByteArrayInputStream(out.toByteArray())).getIntrinsicWidth());
		assertNull(NinePatchTool.loadDrawable(ctx, new ByteArrayInputStream("no image".getBytes())));
	}
}
