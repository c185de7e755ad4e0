package com.zentero.framework.send;

import java.io.File;
import java.io.InputStream;

/**
 * 一个上传项：文件、流或字节数组
 */
public class UploadPart {
	private String name;
	private File file;
	private InputStream inStream;
	private byte[] data;

	public UploadPart(String name, File file, InputStream inStream, byte[] data) {
		this.name = name;
		this.file = file;
		this.inStream = inStream;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}

	public InputStream getInStream() {
		return inStream;
	}

	public byte[] getData() {
		return data;
	}
}
