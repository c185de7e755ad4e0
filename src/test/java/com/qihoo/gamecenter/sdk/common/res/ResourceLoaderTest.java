package com.qihoo.gamecenter.sdk.common.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceLoaderTest {

	private static Drawable load(int id) {
		Context context = RuntimeEnvironment.getApplication();
		return ResourceLoader.loadDrawable(context, "", id);
	}

	@Test
	public void missingPackedImagesShowTheirStandInsAndMasksStayClear() {
		// the toast background (a negative id) and the live pay screen's 24dp close button with its word
		assertTrue(load(-1073741811) instanceof GradientDrawable);
		Drawable close = load(4195227);
		assertEquals("WordDrawable", close.getClass().getSimpleName());
		assertEquals(24, close.getIntrinsicWidth());
		// the avatar frame over the host's picture and an id no code shows
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) load(4195170)).getColor());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) load(0)).getColor());
	}
}
