package com.qihoo.gamecenter.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

	private static Toast shown(String text) {
		shadowOf(Looper.getMainLooper()).idle();
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(text, ((TextView) toast.getView()).getText().toString());
		// 资源包不存在时背景是占位图
		assertNotNull(toast.getView().getBackground());
		return toast;
	}

	@Test
	public void showsTextAtGravityWithDuration() {
		Context ctx = RuntimeEnvironment.getApplication();
		ToastUtil.showToast(ctx, "登录失败，请稍后再试~");
		Toast toast = shown("登录失败，请稍后再试~");
		assertEquals(Gravity.BOTTOM, toast.getGravity());
		assertEquals(ctx.getResources().getDisplayMetrics().heightPixels / 5, toast.getYOffset());

		ToastUtil.showTopToastForDuration(ctx, "激活成功", Toast.LENGTH_LONG);
		toast = shown("激活成功");
		assertEquals(Gravity.TOP, toast.getGravity());
		assertEquals(AppInfoUtils.dipToPx(ctx, 80.0F), toast.getYOffset());
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());

		ToastUtil.showToastWithGravity(ctx, "网络未连接", 0, Gravity.CENTER);
		toast = shown("网络未连接");
		assertEquals(Gravity.CENTER, toast.getGravity());
		assertEquals(0, toast.getYOffset());

		// 空文字不弹出
		ShadowToast.reset();
		ToastUtil.showToastAtGravity(ctx, "", Gravity.TOP);
		assertNull(ShadowToast.getLatestToast());
	}
}
