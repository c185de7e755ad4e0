/*
 * Probes which SSL/TLS versions a host accepts by trying one handshake per version and printing
 * the negotiated protocol and the peer certificate chain. doDiagnose checks the host and network,
 * then calls testProtocol for each entry of SSL_PROTOCOLS in order and ORs the results, so the
 * task succeeds if any single version negotiates. testProtocol builds a fresh SSLContext for each
 * version with the accept-all trust manager and restricts the socket to that version. A probe
 * counts as a match only when the session reports the requested protocol. Certificate fields go to
 * all outputs, while the Base64 PEM body goes only to the stream output.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.task;

import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.support.netdiagnose.task2.NetDiagnosticTask;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.net.InetSocketAddress;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SslTestTask extends NetDiagnosticTask {
	/**
	 * Tried in this order; each name must be accepted by both SSLContext.getInstance and
	 * setEnabledProtocols, otherwise that probe throws and counts as failed.
	 */
	private static final String[] SSL_PROTOCOLS = { "SSLv3", "TLSv1",
			"TLSv1.1", "TLSv1.2" };

	private String host;
	private int port = 443;

	public SslTestTask(String host) {
		super();
		this.host = host;
	}

	public SslTestTask(String host, int port) {
		this(host);
		this.port = port;
	}

	// Accepts any certificate so that the peer chain can be inspected and printed.
	private X509TrustManager trustManager = new X509TrustManager() {

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	};

	/**
	 * Returns true only when the handshake completed with exactly the requested protocol; a
	 * mismatch or an exception both give false after a message is published.
	 */
	private boolean testProtocol(String protocol, String host, int port) {
		boolean handshake = false;
		publishMessage(ALL_FLAGS, "", "SSL测试协议: ", protocol, " HOST: ", host,
				" :\n");
		SSLSocket socket = null;
		try {
			SSLContext sslContext = SSLContext.getInstance(protocol);
			sslContext.init(null, new TrustManager[] { trustManager }, null);
			socket = (SSLSocket) sslContext.getSocketFactory().createSocket();
			// Enabling only this one version makes the handshake use it or fail, rather than
			// settle on another version.
			socket.setEnabledProtocols(new String[] { protocol });
			// The connect timeout is 15 seconds; the read timeout set next also bounds the
			// handshake that getSession triggers.
			socket.connect(new InetSocketAddress(host, port), 15 * 1000);
			socket.setSoTimeout(15 * 1000);

			// getSession runs the handshake if needed and returns an invalid session instead of
			// throwing when it fails, so the protocol comparison below is what detects the
			// failure.
			SSLSession session = socket.getSession();
			publishMessage(ALL_FLAGS, "", "会话使用协议: " + session.getProtocol(), "\n");
			if (protocol.equalsIgnoreCase(session.getProtocol())) {
				handshake = true;
				Certificate[] certificates = session.getPeerCertificates();

				// Certificates are numbered from 1 in the order the peer sent them.
				int index = 1;
				for (Certificate certificate : certificates) {
					publishMessage(ALL_FLAGS, "", "证书", index++,
							":\n    类型: ", certificate.getType(), "\n");
					// Certificates that are not X.509 get only their type printed.
					if (!(certificate instanceof X509Certificate)) {
						continue;
					}
					final X509Certificate cert = (X509Certificate) certificate;
					publishMessage(ALL_FLAGS, "", new Object[] { DnsFormatter
							.format("subject: " + cert.getSubjectDN() + "\n", 1) });
					publishMessage(ALL_FLAGS, "", new Object[] { DnsFormatter
							.format("Issuer: " + cert.getIssuerDN() + "\n", 1) });
					publishMessage(ALL_FLAGS, "", new Object[] { DnsFormatter
							.format("SigAlg: " + cert.getSigAlgName() + "\n", 1) });
					publishMessage(ALL_FLAGS, "", new Object[] { DnsFormatter
							.format("NotBefore: " + cert.getNotBefore() + "\n", 1) });
					publishMessage(ALL_FLAGS, "", new Object[] { DnsFormatter
							.format("NotAfter: " + cert.getNotAfter() + "\n", 1) });
					publishMessage(ALL_FLAGS, "", new Object[] { DnsFormatter
							.format("SigAlgOID: " + cert.getSigAlgOID() + "\n",
									1) });

					// The DER bytes are Base64-encoded between BEGIN and END markers to form PEM
					// text; Base64.DEFAULT wraps lines, so the END marker lands on its own line.
					byte[] encoded = cert.getEncoded();
					if (null != encoded && encoded.length > 0) {
						publishMessage(STREAM_FLAG, "",
								new Object[] { "证书内容: \n" });
						publishMessage(STREAM_FLAG, "",
								new Object[] { "-----BEGIN CERTIFICATE-----\n" });
						String derStreamString = new String(Base64.encode(
								encoded, Base64.DEFAULT));
						publishMessage(STREAM_FLAG, "",
								new Object[] { derStreamString });
						publishMessage(STREAM_FLAG, "",
								new Object[] { "-----END CERTIFICATE-----\n" });
					}
				}
			} else {
				publishMessage(ALL_FLAGS, "", "不支持协议 ", protocol, "！\n");
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Logger.error("SSLTestTask", "ssl test error: ", e);
			publishMessage(ALL_FLAGS, "ERROR_SSLTestTask",
					"ssl test error: ", e, "\n");
		} finally {
			// Runs whether the probe matched, mismatched or threw, so each probe releases its own
			// socket.
			IoUtils.close(socket);
		}
		return handshake;
	}

	@Override
	protected TaskResult doDiagnose() {
		TaskResult result = new TaskResult();
		if (TextUtils.isEmpty(host)) {
			result.message = "未指定host";
			return result;
		}

		if (!isNetAvailable()) {
			result.message = "没有可用的网络链接";
			return result;
		}

		try {
			// Every version is probed even after one succeeds, so the report covers support for
			// each of them.
			for (String protocol : SslTestTask.SSL_PROTOCOLS) {
				// |= keeps success true once any probe returns true; for example, results false,
				// false, true, false leave it true.
				result.success |= testProtocol(protocol, host, port);
			}
			if (!result.success) {
				result.message = "SSL握手失败";
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Logger.error("SSLTestTask", "exec error: ", e);
			publishMessage(ALL_FLAGS, "ERROR_SSLTestTask", "exec error: ", e,
					"\n");
		}

		return result;
	}
}
