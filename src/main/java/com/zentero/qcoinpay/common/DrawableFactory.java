package com.zentero.qcoinpay.common;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 360币页面用代码生成的背景：描边块、按钮的状态背景。
 */
public class DrawableFactory {

	/** 填充色fillColor、圆角radius(px)、strokeWidth(px)宽strokeColor色描边 */
	public static Drawable createStrokeDrawable(int fillColor, int radius, int strokeColor, int strokeWidth) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(fillColor);
		drawable.setCornerRadius(radius);
		drawable.setStroke(strokeWidth, strokeColor);
		return drawable;
	}

	/** 按钮背景：正常、不可用、按下三种颜色，圆角radius(px) */
	public static Drawable createStateDrawable(int normalColor, int disabledColor, int pressedColor, int radius) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { -android.R.attr.state_enabled }, createStrokeDrawable(disabledColor, radius, disabledColor, 0));
		drawable.addState(new int[] { android.R.attr.state_pressed }, createStrokeDrawable(pressedColor, radius, pressedColor, 0));
		drawable.addState(new int[] {}, createStrokeDrawable(normalColor, radius, normalColor, 0));
		return drawable;
	}
}
