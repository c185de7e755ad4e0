package com.qihoo.gamecenter.sdk.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 流的关闭与写入。
 */
public class IoUtils {

	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// 忽略
			}
		}
	}

	public static void writeString(String text, OutputStream out) throws IOException {
		out.write(text.getBytes("UTF-8"));
		out.flush();
	}
}
