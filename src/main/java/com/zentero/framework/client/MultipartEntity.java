/*
 * Builds a multipart/form-data request body with a random UUID boundary. Text and stream parts are
 * serialized into an in-memory buffer as soon as they are added. File parts keep only a
 * precomputed header and are read from disk during writeTo, so every file is written after all
 * text and stream parts, whatever the order of the add calls. writeTo emits the buffer, then each
 * file, then the closing boundary, reporting cumulative byte counts to the ResponseSender.
 */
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

	/**
	 * The header is built eagerly from the enclosing entity's boundary, so getLength is known
	 * before any file bytes are read.
	 */
	private class FileParam {

		private byte header[];
		private File file;

		public FileParam(String name, File file, String fileName, String contentType) {
			header = createHeader(name, fileName, contentType);
			this.file = file;
		}

		private byte[] createHeader(String name, String fileName, String contentType) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				out.write(boundaryStart);
				out.write(fileDispositionHeader(name, fileName));
				out.write(contentTypeHeader(contentType));
				out.write(contentTransferHeader);
				out.write(MultipartEntity.CRLF);
			} catch (IOException e) {
				FrameworkLog
						.e("HttpMultipartEntity",
								"FileParam createHeader to RequestParamBufferStream exception",
								e);
			}
			return out.toByteArray();
		}

		/**
		 * Example: a 1000-byte file with a 150-byte header counts 1000 + 150 + 2 (CRLF) = 1152
		 * bytes.
		 */
		public long getLength() {
			return CRLF.length + file.length()
					+ header.length;
		}

		/**
		 * Streams the file in 4096-byte chunks, reporting progress per chunk, and ends the part
		 * with CRLF before the next boundary.
		 */
		public void writeTo2(OutputStream out) throws IOException {
			out.write(header);
			updateProgress(header.length);
			FileInputStream in = new FileInputStream(file);
			byte chunk[] = new byte[4096];
			do {
				int read = in.read(chunk);
				if (read == -1) {
					out.write(MultipartEntity.CRLF);
					updateProgress(MultipartEntity.CRLF.length);
					out.flush();
					try {
						in.close();
						return;
					} catch (IOException e) {
						FrameworkLog.d("HttpMultipartEntity",
								"Cannot close input stream", e);
					}
					return;
				}
				out.write(chunk, 0, read);
				updateProgress(read);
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

	/**
	 * Files added by addFile, in insertion order, written after the buffered parts.
	 */
	private List fileParams;
	private ResponseSender listener;
	/**
	 * Running total for the current writeTo pass. It is reset at the start of each pass, so
	 * repeated writes report progress from zero again.
	 */
	private int bytesWritten;

	private int totalBytes;
	private String boundary;

	MultipartEntity(ResponseSender sender) {
		buffer = new ByteArrayOutputStream();
		fileParams = new ArrayList();
		boundary = UUID.randomUUID().toString();
		boundaryStart = ("--" + boundary + "\r\n").getBytes();
		boundaryEnd = ("--" + boundary + "--\r\n").getBytes();
		listener = sender;
	}

	private void updateProgress(int count) {
		bytesWritten += count;
		if (listener != null)
			listener.sendRequestProgressMessage(bytesWritten, totalBytes);
	}

	private byte[] contentTypeHeader(String contentType) {
		return (new StringBuilder("Content-Type: ")).append(contentType).append("\r\n")
				.toString().getBytes();
	}

	private byte[] dispositionHeader(String name) {
		return (new StringBuilder(
				"Content-Disposition: form-data; name=\"")).append(name)
				.append("\"\r\n").toString().getBytes();
	}

	private byte[] fileDispositionHeader(String name, String fileName) {
		return (new StringBuilder(
				"Content-Disposition: form-data; name=\"")).append(name)
				.append("\"; filename=\"").append(fileName).append("\"\r\n")
				.toString().getBytes();
	}

	void addFile(String name, File file, String fileName, String contentType) {
		fileParams.add(new FileParam(name, file, fileName, contentType));
	}

	void addTextParam(String name, String value) {
		addParam(name, value, "text/plain; charset=UTF-8");
	}

	/**
	 * Reads the entire stream into memory immediately and closes it, so large streams cost their
	 * full size in heap. Read failures propagate unwrapped.
	 */
	void addStream(String name, String fileName, InputStream in, String contentType) {
		try {
			buffer.write(boundaryStart);
			buffer.write(fileDispositionHeader(name, fileName));
			buffer.write(contentTypeHeader(contentType));
			buffer.write(contentTransferHeader);
			buffer.write(CRLF);
			byte chunk[] = new byte[4096];
			do {
				int read = in.read(chunk);
				if (read == -1) {
					buffer.write(CRLF);
					buffer.flush();
					try {
						in.close();
						return;
					} catch (IOException e) {
						FrameworkLog.d("HttpMultipartEntity",
								"Cannot close input stream", e);
					}
					return;
				}
				buffer.write(chunk, 0, read);
			} while (true);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * A failed write into the byte buffer is only logged, so the method never throws for that.
	 */
	void addParam(String name, String value, String contentType) {
		try {
			buffer.write(boundaryStart);
			buffer.write(dispositionHeader(name));
			buffer.write(contentTypeHeader(contentType));
			buffer.write(CRLF);
			buffer.write(value.getBytes());
			buffer.write(CRLF);
		} catch (IOException e) {
			FrameworkLog.e("HttpMultipartEntity",
					"addParam to RequestParamBufferStream exception",
					e);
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

	/**
	 * Sum of the buffered parts, each file part and the closing boundary. It must agree with what
	 * writeTo emits or the declared Content-Length will be wrong.
	 */
	public long getContentLength() {
		long length = buffer.size();
		FileParam param;
		for (Iterator iterator = fileParams.iterator(); iterator.hasNext(); length += param
				.getLength()) {
			param = (FileParam) iterator.next();
			if (param.getLength() < 0L) {
				FrameworkLog.e("HttpMultipartEntity",
						"get FileParam length failed.");
				return -1L;
			}
		}

		return length + boundaryEnd.length;
	}

	public Header getContentType() {
		return new BasicHeader("Content-Type",
				(new StringBuilder("multipart/form-data; boundary="))
						.append(boundary).toString());
	}

	public boolean isChunked() {
		return false;
	}

	/**
	 * Repeatable because the buffer is retained and files are re-read on each writeTo.
	 */
	public boolean isRepeatable() {
		return true;
	}

	public boolean isStreaming() {
		return false;
	}

	public void writeTo(OutputStream out) {
		try {
			FileParam param;
			bytesWritten = 0;
			// The int cast limits meaningful progress to bodies under about 2 GB. A -1 from
			// getContentLength becomes a total that progress reporting ignores.
			totalBytes = (int) getContentLength();
			buffer.writeTo(out);
			updateProgress(buffer.size());
			for (Iterator iterator = fileParams.iterator(); iterator.hasNext(); param
					.writeTo2(out))
				param = (FileParam) iterator.next();

			out.write(boundaryEnd);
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
