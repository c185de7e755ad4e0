/*
 * Downloads a URL with an HTTP GET and either decodes the body into a Bitmap or writes it to a
 * file. Each download creates its own HttpClientWrapper, follows redirects, and asks for gzip. It
 * routes through the system proxy when the active network is not Wi-Fi. Both public methods shut
 * the client down in finally and report failures only as null or false, never as exceptions.
 */
package com.qihoo.gamecenter.sdk.login.plugin.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.qihoo.gamecenter.sdk.common.http.HttpClientWrapper;
import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.util.BitmapUtil;
import com.qihoo.gamecenter.sdk.common.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.message.BasicHeader;

public class HttpDownloader {
	/**
	 * One shared immutable header instance that every request adds to ask the server for a
	 * gzip-encoded body.
	 */
	private static final Header acceptEncodingHeader = new BasicHeader(
			"Accept-Encoding", "gzip");
	private final Context context;

	public HttpDownloader(Context context) {
		this.context = context;
	}

	/**
	 * Returns HttpUtils.openContent's stream when the entity's Content-Encoding lists a gzip
	 * element, and the entity's plain content otherwise.
	 */
	private static InputStream getResponseStream(HttpResponse response)
			throws IOException {
		HttpEntity entity = response.getEntity();
		return (hasHeaderElement(entity.getContentEncoding(), "gzip")) ? HttpUtils
				.openContent(entity) : entity
				.getContent();
	}

	/**
	 * Creates any missing parent directories before writing. The finally block closes the stream
	 * even when the write throws, and the IOException still reaches the caller.
	 */
	private static void saveResponse(HttpResponse response,
			File file) throws IOException {
		InputStream in = null;
		try {
			in = getResponseStream(response);
			File parent = file.getParentFile();
			if ((parent != null) && (!parent.exists())) {
				parent.mkdirs();
			}
			FileUtil.writeToFile(in, file);
			return;
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Applies a proxy only when there is an active network whose type is not Wi-Fi, such as mobile
	 * data. The system proxy host and port become this request's default proxy. A null host or a
	 * negative port leaves the request direct.
	 */
	private void applyProxy(HttpUriRequest request) {
		ConnectivityManager manager = (ConnectivityManager) this.context
				.getSystemService("connectivity");
		NetworkInfo network = manager == null ? null
				: manager.getActiveNetworkInfo();
		if ((network != null)
				&& (network.getType() != ConnectivityManager.TYPE_WIFI)) {
			String host = Proxy.getHost(this.context);
			if (host != null) {
				int port = Proxy.getPort(this.context);
				if (port >= 0) {
					HttpHost proxy = new HttpHost(host, port);
					ConnRouteParams.setDefaultProxy(
							request.getParams(), proxy);
				}
			}
		}
	}

	/**
	 * Compares element names exactly and case-sensitively. For example, "Content-Encoding: gzip"
	 * yields an element named "gzip" and returns true, while "GZIP" returns false. A null header
	 * or name returns false.
	 */
	private static boolean hasHeaderElement(Header header,
			String name) {
		boolean result = false;
		if ((header == null) || (name == null))
			return result;
		for (HeaderElement element : header.getElements()) {
			if (name.equals(element.getName()))
				return true;
		}
		return result;

	}

	/**
	 * Returns null for a missing status line, any non-200 status, protocol, IO or runtime errors,
	 * and an OutOfMemoryError during decoding. The safe flag is passed through unchanged to
	 * BitmapUtil.decodeStream.
	 */
	public Bitmap downloadBitmap(String url, boolean safe) {
		Bitmap bitmap = null;
		HttpClientWrapper client = null;
		try {
			client = HttpClientWrapper
					.create("360GameBox", this.context);

			HttpClientParams.setRedirecting(
					client.getParams(), true);
			HttpUriRequest request = new HttpGet(HttpUtils.normalizeUrl(url));

			applyProxy(request);
			request.addHeader(acceptEncodingHeader);
			HttpResponse response = client
					.execute(request);

			StatusLine status = response.getStatusLine();
			if (status == null)
				return bitmap;
			// Redirects are already followed by this point, so a 3xx that reaches here, a 206, or
			// a 404 all give null.
			if (status.getStatusCode() != 200)
				return bitmap;

			InputStream stream = getResponseStream(response);
			try {
				return BitmapUtil.decodeStream(stream, safe);
			} catch (OutOfMemoryError e) {
				return bitmap;
			}
		} catch (ClientProtocolException e) {
			return bitmap;
		} catch (IOException e) {
			return bitmap;
		} catch (RuntimeException e) {
			return bitmap;
		} finally {
			if (client != null)
				client.shutdown();
		}
	}

	/**
	 * Returns true only after a 200 response has been fully written to the file.
	 */
	public boolean downloadFile(String url, File file) {
		boolean result = false;

		HttpClientWrapper client = null;
		try {
			client = HttpClientWrapper
					.create("360GameBox", this.context);
			HttpClientParams.setRedirecting(
					client.getParams(), true);
			HttpUriRequest request = new HttpGet(HttpUtils.normalizeUrl(url));
			applyProxy(request);
			request.addHeader(acceptEncodingHeader);
			HttpResponse response = client
					.execute(request);
			StatusLine status = response.getStatusLine();
			if (status == null)
				return result;
			if (status.getStatusCode() != 200)
				return result;
			try {
				saveResponse(response, file);
				return true;
			} catch (IOException e) {
				// Removes a partially written file so a failed download does not leave a truncated
				// file behind.
				if ((file != null) && (file.exists()))
					file.delete();
			}
			return result;
		} catch (ClientProtocolException e) {
			return result;
		} catch (IOException e) {
			return result;
		} catch (RuntimeException e) {
			return result;
		} finally {
			if (client != null)
				client.shutdown();
		}

	}
}
