/*
 * Turns an image stream or file into a Drawable, treating it as a nine-patch when its one-pixel
 * border is drawn like a nine-patch source. decodeNinePatch checks the top and left border lines
 * and builds a chunk from the border pixels. It then crops the border off and attaches the chunk
 * to the cropped bitmap by reflection. loadDrawable picks a NinePatchDrawable or a plain
 * BitmapDrawable by whether a chunk is attached. The chunk is a little-endian byte array: a
 * 32-byte header, then the x dividers, the y dividers and one color int per region.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class NinePatchTool {

	/**
	 * Reads four bytes at offset as a little-endian int, the inverse of putInt; readPadding uses
	 * it on the header ints at offsets 12 to 24.
	 */
	private static int readInt(byte[] chunk, int offset) {
		return (chunk[offset + 0] << 0) | (chunk[offset + 1] << 8)
				| (chunk[offset + 2] << 16) | (chunk[offset + 3] << 24);
	}

	public static Bitmap decodeNinePatch(final InputStream is)
			throws IOException, IllegalAccessException, NoSuchFieldException {
		Bitmap bitmap = BitmapFactory.decodeStream(is);

		// The chunk is built from the uncropped bitmap because it reads the border pixels, so this
		// must run before the crop below.
		byte[] ninePatchChunk = bitmap != null && hasNinePatchBorder(bitmap) ? createNinePatchChunk(bitmap) : null;
		if (ninePatchChunk != null && NinePatch.isNinePatchChunk(ninePatchChunk)) {
			// 去除外框
			Bitmap inner = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2,
					bitmap.getHeight() - 2);
			bitmap.recycle();
			bitmap = inner;
			// Sets the private chunk field so that getNinePatchChunk on the cropped bitmap returns
			// the built chunk. This throws NoSuchFieldException where Bitmap has no such field.
			Field mChunk = bitmap.getClass().getDeclaredField("mNinePatchChunk");
			mChunk.setAccessible(true);
			mChunk.set(bitmap, ninePatchChunk);
		}
		return bitmap;
	}

	/** 上边与左边的外框只含透明与黑色像素，且都标出了拉伸区。 */
	private static boolean hasNinePatchBorder(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Each border line needs at least one pixel besides the corners: a 3x3 image checks one
		// top and one left pixel.
		if (w < 3 || h < 3) {
			return false;
		}
		int[] top = new int[w - 2];
		bitmap.getPixels(top, 0, w, 1, 0, w - 2, 1);
		int[] left = new int[h - 2];
		bitmap.getPixels(left, 0, 1, 0, 1, 1, h - 2);
		return isBorderLine(top) && isBorderLine(left);
	}

	/**
	 * True only if every pixel is fully transparent (0) or opaque black and at least one is black;
	 * an empty array gives false.
	 */
	private static boolean isBorderLine(int[] pixels) {
		boolean marked = false;
		for (int pixel : pixels) {
			if (pixel != 0 && pixel != 0xff000000) {
				return false;
			}
			marked |= pixel == 0xff000000;
		}
		return marked;
	}

	public static Drawable loadDrawable(final Context context,
			final InputStream is) throws IOException, IllegalAccessException,
			NoSuchFieldException {
		Drawable drawable = null;
		Bitmap bitmap = decodeNinePatch(is);

		// A null bitmap from an undecodable stream gives null. A bitmap with no attached chunk
		// gives a BitmapDrawable. Otherwise the padding ints in the chunk header become the
		// NinePatchDrawable padding.
		if (bitmap == null) {
			Logger.debug("NinePatchTool", "not an image!");
		} else if (bitmap.getNinePatchChunk() == null) {
			Logger.debug("NinePatchTool", "not nine patch!");
			drawable = new BitmapDrawable(context.getResources(), bitmap);
		} else {
			Logger.debug("NinePatchTool", "is nine patch!");
			Rect padding = new Rect();
			readPadding(bitmap.getNinePatchChunk(), padding);
			drawable = new NinePatchDrawable(context.getResources(), bitmap,
					bitmap.getNinePatchChunk(), padding, null);
		}
		return drawable;

	}

	public static Drawable loadDrawableFromPath(final Context context, final String path) {
		Drawable drawable = null;
		// An empty path, or any failure while opening or decoding, returns null after printing the
		// stack trace.
		if (!TextUtils.isEmpty(path)) {
			try {
				InputStream is = new FileInputStream(new File(path));
				drawable = loadDrawable(context, is);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return drawable;
	}

	private static void writePaddingFromPixels(Bitmap bitmap, byte[] chunk) {
		// left & right

		int xStart;
		int xEnd;
		// Bottom row without corners: left padding is the index of the first black pixel, and
		// right padding is the count of pixels after the last black one. For example, 10 inner
		// pixels black from 2 to 7 give left 2 and right 10-7-1 = 2. A row with no black pixel
		// leaves both ints zero.
		int[] xPixels = new int[bitmap.getWidth() - 2];
		bitmap.getPixels(xPixels, 0, xPixels.length, 1, bitmap.getHeight() - 1,
				xPixels.length, 1);
		for (xStart = 0; xStart < xPixels.length; xStart++) {
			int pixel = xPixels[xStart];
			if (pixel == 0xff000000) {
				putInt(chunk, 12, xStart);
				break;
			}
		}
		for (xEnd = xPixels.length - 1; xEnd >= 0; xEnd--) {
			int pixel = xPixels[xEnd];
			if (pixel == 0xff000000) {
				putInt(chunk, 16, xPixels.length - xEnd -1);
				break;
			}
		}

		// top & bottom

		int yStart;
		int yEnd;
		// The right column is read the same way, giving top padding at offset 20 and bottom
		// padding at offset 24.
		int[] yPixels = new int[bitmap.getHeight() - 2];
		bitmap.getPixels(yPixels, 0, 1, bitmap.getWidth() - 1, 1, 1,
				yPixels.length);
		for (yStart = 0; yStart < yPixels.length; yStart++) {
			int pixel = yPixels[yStart];
			if ((0xff000000) == pixel) {
				putInt(chunk, 20, yStart);
				break;
			}
		}
		for (yEnd = yPixels.length - 1; yEnd >= 0; yEnd--) {
			int pixel = yPixels[yEnd];
			if (pixel == 0xff000000) {
				putInt(chunk, 24, yPixels.length - yEnd - 1);
				break;
			}
		}
	}

	/**
	 * Write a little-endian, signed 32-bit int to the output
	 * stream.
	 */
	private static void writeInt(final OutputStream out, final int value)
			throws IOException {
		out.write((value >> 0) & 0xFF);
		out.write((value >> 8) & 0xFF);
		out.write((value >> 16) & 0xFF);
		out.write((value >> 24) & 0xFF);
	}

	/**
	 * Writes the int at the specified location
	 */
	private static void putInt(final byte[] chunk, final int offset,
			final int value) {
		chunk[offset + 0] = (byte) (value >> 0);
		chunk[offset + 1] = (byte) (value >> 8);
		chunk[offset + 2] = (byte) (value >> 16);
		chunk[offset + 3] = (byte) (value >> 24);
	}

	public static void readPadding(byte[] npc, Rect outPadding) {
		outPadding.left = readInt(npc, 12);
		outPadding.right = readInt(npc, 16);
		outPadding.top = readInt(npc, 20);
		outPadding.bottom = readInt(npc, 24);
	}

	public static byte[] createNinePatchChunk(final Bitmap bitmap)
			throws IOException {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reserves the 32-byte header; its bytes are patched once the body is written.
		for (int i = 0; i < 32; i++) {
			out.write(0);
		}
		int numXDivs = 0;
		int numYDivs = 0;
		int width;
		int height;
		{
			// top row: black pixels mark the horizontal stretch regions
			int[] pixel = new int[w - 2];
			bitmap.getPixels(pixel, 0, w, 1, 0, w - 2, 1);
			boolean startBlack = pixel[0] == 0xff000000;
			boolean endBlack = pixel[pixel.length - 1] == 0xff000000;
			// previous starts at 0 (transparent), so a divider is written at each index where the
			// color differs from the one before. For example, inner top pixels [0,0,B,B,0] write
			// dividers 2 and 4, giving numXDivs = 2.
			int previous = 0;
			int x = 0;
			for (int i : pixel) {
				if (previous != i) {
					numXDivs++;
					writeInt(out, x);// 每次不同色时x轴坐标记录
					previous = i;
				}
				x++;
			}
			if (endBlack) {
				// last pixel black: close the final stretch region
				numXDivs++;
				writeInt(out, pixel.length);
			}
			// Region count is dividers plus one, minus one for each end the dividers touch.
			// [0,0,B,B,0] gives 2+1 = 3 columns. [0,0,B] writes 2 and then 3, giving 2+1-1 = 2.
			width = numXDivs + 1;

			if (startBlack) {
				width--;
			}
			if (endBlack) {
				width--;
			}

			// left column: black pixels mark the vertical stretch regions
			pixel = new int[h - 2];
			bitmap.getPixels(pixel, 0, 1, 0, 1, 1, h - 2);
			startBlack = pixel[0] == 0xff000000;
			endBlack = pixel[pixel.length - 1] == 0xff000000;
			previous = 0;
			int y = 0;
			for (int i : pixel) {
				if (previous != i) {
					numYDivs++;
					writeInt(out, y);
					previous = i;
				}
				y++;
			}
			if (endBlack) {
				// last pixel black: close the final stretch region
				numYDivs++;
				writeInt(out, pixel.length);
			}

			height = numYDivs + 1;

			if (startBlack) {
				height--;
			}
			if (endBlack) {
				height--;
			}
		}
		int type = 1;
		for (int i = 0; i < width * height; i++) {
			writeInt(out, type);
		}

		byte[] npc = out.toByteArray();
		// Header bytes 0 to 3 hold a flag set to 1, then the x and y divider counts and the region
		// count, each cast to one byte.
		npc[0] = 1;
		npc[1] = (byte) numXDivs;
		npc[2] = (byte) numYDivs;
		npc[3] = (byte) (height * width);
		writePaddingFromPixels(bitmap, npc);
		return npc;
	}

}
