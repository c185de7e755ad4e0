package com.zentero.qcoinpay.safeboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 手机支付密码框：6个格子，已输入的位数画成圆点（密码本身在安全键盘里）。
 */
public class MobileKeyBoardEditView extends View {

	private static final int CELLS = 6;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int length;

	public MobileKeyBoardEditView(Context context) {
		super(context);
		setClickable(true);
	}

	public void setLength(int length) {
		this.length = Math.max(0, Math.min(CELLS, length));
		invalidate();
	}

	public void clear() {
		setLength(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getWidth() / (float) CELLS;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFDDDDDD);
		canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
		for (int i = 1; i < CELLS; i++) {
			canvas.drawLine(cell * i, 0, cell * i, getHeight(), paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF333333);
		for (int i = 0; i < length; i++) {
			canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, Math.min(cell, getHeight()) / 8, paint);
		}
	}
}
