package com.zentero.framework.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import com.zentero.framework.FrameworkLog;

class MultipartEntity implements HttpEntity {

	private class FileParam {

		private byte header[];
		private File file;

		public FileParam(String s, File file1, String s1, String s2) {
			header = createHeader(s, s1, s2);
			file = file1;
		}

		private byte[] createHeader(String s, String s1, String s2) {
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			try {
				bytearrayoutputstream.write(boundaryStart);
				bytearrayoutputstream.write(fileDispositionHeader(s, s1));
				bytearrayoutputstream.write(contentTypeHeader(s2));
				bytearrayoutputstream.write(contentTransferHeader);
				bytearrayoutputstream.write(MultipartEntity.CRLF);
			} catch (IOException ioexception) {
				FrameworkLog
						.e("HttpMultipartEntity",
								"FileParam createHeader to RequestParamBufferStream exception",
								ioexception);
			}
			return bytearrayoutputstream.toByteArray();
		}

		public long getLength() {
			return (long) CRLF.length + file.length()
					+ (long) header.length;
		}

		public void writeTo2(OutputStream outputstream) throws IOException {
			outputstream.write(header);
			updateProgress(header.length);
			FileInputStream fileinputstream = new FileInputStream(file);
			byte abyte0[] = new byte[4096];
			do {
				int i = fileinputstream.read(abyte0);
				if (i == -1) {
					outputstream.write(MultipartEntity.CRLF);
					updateProgress(MultipartEntity.CRLF.length);
					outputstream.flush();
					try {
						fileinputstream.close();
						return;
					} catch (IOException ioexception) {
						FrameworkLog.d("HttpMultipartEntity",
								"Cannot close input stream", ioexception);
					}
					return;
				}
				outputstream.write(abyte0, 0, i);
				updateProgress(i);
			} while (true);
		}
	}

	private static final String TAG = "HttpMultipartEntity";
	private static final byte CRLF[] = "\r\n".getBytes();
	private static final byte contentTransferHeader[] = "Content-Transfer-Encoding: 8bit\r\n"
			.getBytes();
	static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";
	// 文本参数和流参数写入的数据缓冲
	private ByteArrayOutputStream buffer;
	private byte boundaryEnd[];
	private byte boundaryStart[];

	private List fileParams;
	private ResponseSender listener;
	private int bytesWritten;

	private int totalBytes;
	private String boundary;

	MultipartEntity(ResponseSender responsesender) {
		buffer = new ByteArrayOutputStream();
		fileParams = new ArrayList();
		boundary = UUID.randomUUID().toString();
		boundaryStart = ("--" + boundary + "\r\n").getBytes();
		boundaryEnd = ("--" + boundary + "--\r\n").getBytes();
		listener = responsesender;
	}

	private void updateProgress(int i) {
		bytesWritten += i;
		if (listener != null)
			listener.sendRequestProgressMessage(bytesWritten, totalBytes);
	}

	private byte[] contentTypeHeader(String s) {
		return (new StringBuilder("Content-Type: ")).append(s).append("\r\n")
				.toString().getBytes();
	}

	private byte[] dispositionHeader(String s) {
		return (new StringBuilder(
				"Content-Disposition: form-data; name=\"")).append(s)
				.append("\"\r\n").toString().getBytes();
	}

	private byte[] fileDispositionHeader(String s, String s1) {
		return (new StringBuilder(
				"Content-Disposition: form-data; name=\"")).append(s)
				.append("\"; filename=\"").append(s1).append("\"\r\n")
				.toString().getBytes();
	}

	void addFile(String s, File file, String s1, String s2) {
		fileParams.add(new FileParam(s, file, s1, s2));
	}

	void addTextParam(String s, String s1) {
		addParam(s, s1, "text/plain; charset=UTF-8");
	}

	void addStream(String s, String s1, InputStream inputstream, String s2) {
		try {
			buffer.write(boundaryStart);
			buffer.write(fileDispositionHeader(s, s1));
			buffer.write(contentTypeHeader(s2));
			buffer.write(contentTransferHeader);
			buffer.write(CRLF);
			byte abyte0[] = new byte[4096];
			do {
				int i = inputstream.read(abyte0);
				if (i == -1) {
					buffer.write(CRLF);
					buffer.flush();
					try {
						inputstream.close();
						return;
					} catch (IOException ioexception) {
						FrameworkLog.d("HttpMultipartEntity",
								"Cannot close input stream", ioexception);
					}
					return;
				}
				buffer.write(abyte0, 0, i);
			} while (true);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	void addParam(String s, String s1, String s2) {
		try {
			buffer.write(boundaryStart);
			buffer.write(dispositionHeader(s));
			buffer.write(contentTypeHeader(s2));
			buffer.write(CRLF);
			buffer.write(s1.getBytes());
			buffer.write(CRLF);
		} catch (IOException ioexception) {
			FrameworkLog.e("HttpMultipartEntity",
					"addParam to RequestParamBufferStream exception",
					ioexception);
		}
	}

	public void consumeContent() {
	}

	public InputStream getContent() {
		return new ByteArrayInputStream(toString().getBytes());
	}

	public Header getContentEncoding() {
		return null;
	}

	public long getContentLength() {
		long l = buffer.size();
		FileParam fileparam;
		for (Iterator iterator = fileParams.iterator(); iterator.hasNext(); l += fileparam
				.getLength()) {
			fileparam = (FileParam) iterator.next();
			long l1 = fileparam.getLength();
			if (l1 < 0L) {
				FrameworkLog.e("HttpMultipartEntity",
						"get FileParam length failed.");
				return -1L;
			}
		}

		return l + (long) boundaryEnd.length;
	}

	public Header getContentType() {
		return new BasicHeader("Content-Type",
				(new StringBuilder("multipart/form-data; boundary="))
						.append(boundary).toString());
	}

	public boolean isChunked() {
		return false;
	}

	public boolean isRepeatable() {
		return true;
	}

	public boolean isStreaming() {
		return false;
	}

	public void writeTo(OutputStream outputstream) {
		try {
			FileParam fileparam;
			bytesWritten = 0;
			totalBytes = (int) getContentLength();
			buffer.writeTo(outputstream);
			updateProgress(buffer.size());
			for (Iterator iterator = fileParams.iterator(); iterator.hasNext(); fileparam
					.writeTo2(outputstream))
				fileparam = (FileParam) iterator.next();

			outputstream.write(boundaryEnd);
			updateProgress(boundaryEnd.length);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(
			Throwable throwable) throws T {
		throw (T) throwable;
	}
}
