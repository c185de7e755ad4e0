package com.qihoo.gamecenter.sdk.common.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;

/**
 * 从打包的资源文件（assets下的.dat）读取图片。资源包是一串记录：
 * 4字节id、4字节长度、图片数据（大端）。找不到时给占位的形状（见standIn），不返回null。
 */
public class ResourceLoader {

	/** 未指定资源包时使用的默认包。 */
	private static final String DEFAULT_PACK = "360sdk_res/res_468_1.dat";

	public static byte[] loadBytes(Context context, String pack, int id) {
		String path = TextUtils.isEmpty(pack) ? DEFAULT_PACK : pack;
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			DataInputStream data = new DataInputStream(in);
			while (true) {
				int entryId = data.readInt();
				byte[] bytes = new byte[data.readInt()];
				data.readFully(bytes);
				if (entryId == id) {
					return bytes;
				}
			}
		} catch (EOFException e) {
			Logger.debug("ResourceLoader", "no resource ", id, " in ", path);
		} catch (Exception e) {
			Logger.debug("ResourceLoader", "cannot read ", path, ": ", e.toString());
		} finally {
			IoUtils.close(in);
		}
		return null;
	}

	public static Drawable loadDrawable(Context context, String pack, int id) {
		byte[] bytes = loadBytes(context, pack, id);
		Bitmap bitmap = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
		if (bitmap == null) {
			return standIn(context, id);
		}
		byte[] chunk = bitmap.getNinePatchChunk();
		if (chunk != null) {
			return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	public static Drawable getDrawable(Context context, String pack, int id) {
		return loadDrawable(context, pack, id);
	}

	/** 资源包里没有的图：res/drawable的同id形状stand_in_<id>（负id为n<id>），有同名字符串的按钮画上这个字；没有的（遮罩、间隔）透明。 */
	private static Drawable standIn(Context context, int id) {
		Resources res = context.getResources();
		String name = "stand_in_" + (id < 0 ? "n" + (-(long) id) : String.valueOf(id));
		int shape = res.getIdentifier(name, "drawable", context.getPackageName());
		if (shape == 0) {
			return new ColorDrawable(Color.TRANSPARENT);
		}
		int word = res.getIdentifier(name, "string", context.getPackageName());
		return word == 0 ? res.getDrawable(shape)
				: new WordDrawable(res.getDrawable(shape), res.getString(word), 16 * res.getDisplayMetrics().density);
	}

	/** 形状上居中写一个白色的字（至多maxSize像素），给只靠图片表意的按钮。 */
	private static class WordDrawable extends Drawable {
		private final Drawable shape;
		private final String word;
		private final float maxSize;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		WordDrawable(Drawable shape, String word, float maxSize) {
			this.shape = shape;
			this.word = word;
			this.maxSize = maxSize;
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			shape.setBounds(bounds);
			shape.draw(canvas);
			paint.setTextSize(Math.min(maxSize, Math.min(bounds.height() * 0.5f, bounds.width() * 0.9f / word.length())));
			canvas.drawText(word, bounds.exactCenterX(), bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
		}

		@Override
		public int getIntrinsicWidth() {
			return shape.getIntrinsicWidth();
		}

		@Override
		public int getIntrinsicHeight() {
			return shape.getIntrinsicHeight();
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
			shape.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter filter) {
			shape.setColorFilter(filter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
