/*
 * Checks whether a host answers HTTP by opening a plain socket, sending a hand-built GET for the
 * root path and publishing the whole raw reply with the elapsed time. An empty host or an
 * unavailable network returns at once with a message and success left false. Otherwise the task
 * connects, writes the request, reads until the server closes the connection, and sets success
 * only if nothing threw. Errors are logged and published under an error tag, and the finally block
 * closes the output stream, input stream and socket in that order.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.task;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.netdiagnose.task2.NetDiagnosticTask;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class HttpTestTask extends NetDiagnosticTask {

	private String host;
	/**
	 * Defaults to 80; the two-argument constructor sets it after delegating to the one-argument
	 * constructor.
	 */
	private int port = 80;

	public HttpTestTask(String host) {
		super();
		this.host = host;
	}

	public HttpTestTask(String host, int port) {
		this(host);
		this.port = port;
	}

	@Override
	protected TaskResult doDiagnose() {
		Logger.info("HttpTestTask", "doExec entry!");

		TaskResult result = new TaskResult();
		if (TextUtils.isEmpty(host)) {
			result.message = "未指定host\n";
			return result;
		}
		if (!isNetAvailable()) {
			result.message = "没有可用的网络链接";
			return result;
		}
		Socket s = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			s = new Socket(host, port);
			// A read that waits more than 15 seconds throws into the catch block, so a silent
			// server cannot block the task forever.
			s.setSoTimeout(15 * 1000);
			out = s.getOutputStream();
			in = s.getInputStream();

			publishMessage(ALL_FLAGS, "", "发送HTTP GET请求到: ", host, "\n");

			StringBuilder sb = new StringBuilder("GET / HTTP/1.1\r\n");
			sb.append("Host: ").append(host).append("\r\n");
			sb.append("Connection: close\r\n");//读到连接关闭为止，须请服务器答完即关
			sb.append("\r\n");

			// Timing starts just before the write, so the figure covers sending, server work and
			// reading the whole reply, but not the TCP connect.
			long start = System.currentTimeMillis();
			out.write(sb.toString().getBytes());
			out.flush();

			String response;
			int len = 0;
			byte[] buf = new byte[4096];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			// read returns -1 at end of stream, so the loop ends when the server closes; a
			// 10000-byte reply takes at least three reads of 4096, 4096 and 1808 bytes.
			while ((len = in.read(buf)) > 0) {
				bos.write(buf, 0, len);
			}
			response = bos.toString();
			response = new String(bos.toByteArray());
			long elapse = System.currentTimeMillis() - start;
			publishMessage(ALL_FLAGS, "", "HTTP服务器响应（耗时：", elapse,
					"ms）:\n");
			publishMessage(ALL_FLAGS, "", response, "\n");
			result.success = true;
		} catch (Throwable e) {
			e.printStackTrace();
			Logger.info("HttpTestTask", "exec error: ", e);
			publishMessage(ALL_FLAGS, "ERROR_HttpTestTask", "exec error: ", e,
					"\n");
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Throwable e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Throwable e) {
				}
			}
			if (s != null) {
				try {
					s.close();
				} catch (Throwable e) {
				}
			}
		}
		return result;
	}

}
