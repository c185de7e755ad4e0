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
	private static final Header acceptEncodingHeader = new BasicHeader(
			"Accept-Encoding", "gzip");
	private final Context context;

	public HttpDownloader(Context paramContext) {
		this.context = paramContext;
	}

	private static InputStream getResponseStream(HttpResponse paramHttpResponse)
			throws IOException {
		HttpEntity localHttpEntity = paramHttpResponse.getEntity();
		return (hasHeaderElement(localHttpEntity.getContentEncoding(), "gzip")) ? HttpUtils
				.openContent(localHttpEntity) : localHttpEntity
				.getContent();
	}

	private static void saveResponse(HttpResponse paramHttpResponse,
			File paramFile) throws IOException {
		InputStream localInputStream = null;
		try {
			localInputStream = getResponseStream(paramHttpResponse);
			File localFile = paramFile.getParentFile();
			if ((localFile != null) && (!localFile.exists())) {
				localFile.mkdirs();
			}
			FileUtil.writeToFile(localInputStream, paramFile);
			return;
		} finally {
			if (localInputStream != null) {
				localInputStream.close();
			}
		}
	}

	private void applyProxy(HttpUriRequest paramHttpUriRequest) {
		ConnectivityManager localConnectivityManager = (ConnectivityManager) this.context
				.getSystemService("connectivity");
		NetworkInfo localNetworkInfo = localConnectivityManager == null ? null
				: localConnectivityManager.getActiveNetworkInfo();
		if ((localNetworkInfo != null)
				&& (localNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI)) {
			String str = Proxy.getHost(this.context);
			if (str != null) {
				int i = Proxy.getPort(this.context);
				if (i >= 0) {
					HttpHost localHttpHost = new HttpHost(str, i);
					ConnRouteParams.setDefaultProxy(
							paramHttpUriRequest.getParams(), localHttpHost);
				}
			}
		}
	}

	private static boolean hasHeaderElement(Header paramHeader,
			String paramString) {
		boolean bool = false;
		if ((paramHeader == null) || (paramString == null))
			return bool;
		for (HeaderElement localHeaderElement : paramHeader.getElements()) {
			if (paramString.equals(localHeaderElement.getName()))
				return true;
		}
		return bool;

	}

	public Bitmap downloadBitmap(String paramString, boolean paramBoolean) {
		Bitmap localBitmap = null;
		HttpClientWrapper localAndroidHttpClient = null;
		try {
			localAndroidHttpClient = HttpClientWrapper
					.create("360GameBox", this.context);

			HttpClientParams.setRedirecting(
					localAndroidHttpClient.getParams(), true);
			HttpUriRequest localHttpUriRequest = new HttpGet(HttpUtils.normalizeUrl(paramString));

			applyProxy(localHttpUriRequest);
			localHttpUriRequest.addHeader(acceptEncodingHeader);
			HttpResponse localHttpResponse = localAndroidHttpClient
					.execute(localHttpUriRequest);

			StatusLine localStatusLine = localHttpResponse.getStatusLine();
			if (localStatusLine == null)
				return localBitmap;
			if (localStatusLine.getStatusCode() != 200)
				return localBitmap;

			InputStream stream = getResponseStream(localHttpResponse);
			try {
				return BitmapUtil.decodeStream(stream, paramBoolean);
			} catch (OutOfMemoryError e) {
				return localBitmap;
			}
		} catch (ClientProtocolException localClientProtocolException) {
			return localBitmap;
		} catch (IOException localIOException) {
			return localBitmap;
		} catch (RuntimeException localRuntimeException) {
			return localBitmap;
		} finally {
			if (localAndroidHttpClient != null)
				localAndroidHttpClient.shutdown();
		}
	}

	public boolean downloadFile(String paramString, File paramFile) {
		boolean bool = false;

		HttpClientWrapper localAndroidHttpClient = null;
		try {
			localAndroidHttpClient = HttpClientWrapper
					.create("360GameBox", this.context);
			HttpClientParams.setRedirecting(
					localAndroidHttpClient.getParams(), true);
			HttpUriRequest localHttpUriRequest = new HttpGet(HttpUtils.normalizeUrl(paramString));
			applyProxy(localHttpUriRequest);
			localHttpUriRequest.addHeader(acceptEncodingHeader);
			HttpResponse localHttpResponse = localAndroidHttpClient
					.execute(localHttpUriRequest);
			StatusLine localStatusLine = localHttpResponse.getStatusLine();
			if (localStatusLine == null)
				return bool;
			if (localStatusLine.getStatusCode() != 200)
				return bool;
			try {
				saveResponse(localHttpResponse, paramFile);
				return true;
			} catch (IOException localIOException2) {
				if ((paramFile != null) && (paramFile.exists()))
					paramFile.delete();
			}
			return bool;
		} catch (ClientProtocolException localClientProtocolException) {
			return bool;
		} catch (IOException localIOException1) {
			return bool;
		} catch (RuntimeException localRuntimeException) {
			return bool;
		} finally {
			if (localAndroidHttpClient != null)
				localAndroidHttpClient.shutdown();
		}

	}
}
