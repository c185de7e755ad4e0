package com.qihoo.gamecenter.sdk.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写、复制与删除。
 */
public class FileUtil {

	public static String readFile(File file, String charset) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toString(charset);
		} finally {
			IoUtils.close(in);
		}
	}

	public static void writeFile(File file, String content, String charset) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(content.getBytes(charset));
		} finally {
			IoUtils.close(out);
		}
	}

	public static void writeToFile(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			copy(in, out);
		} finally {
			IoUtils.close(out);
		}
	}

	public static void copyFile(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			writeToFile(in, target);
		} finally {
			IoUtils.close(in);
		}
	}

	public static boolean deleteFile(File file) {
		return file != null && file.exists() && file.delete();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		out.flush();
	}
}
