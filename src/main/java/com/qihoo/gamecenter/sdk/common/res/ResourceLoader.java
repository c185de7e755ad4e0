package com.qihoo.gamecenter.sdk.common.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
 * 4字节id、4字节长度、图片数据（大端）。找不到时给透明的占位图，不返回null。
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
			return new ColorDrawable(Color.TRANSPARENT);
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
}
