/*
 * Runs Apache HttpClient GET and POST requests and wraps each outcome as a JSON result that holds
 * an error code, a message and the content. The get, post and download helpers all lead to
 * executeWithRetry. It calls executeOnce normally first, then once more with the host rewritten to
 * a stored IP when PreconfigIpStore knows the URL. executeOnce builds a new client for each
 * attempt and applies the WAP APN proxy, default headers and stored cookies. It then hands the
 * response to a ResponseHandler and decrypts or encrypts the text. The cookies field is shared
 * state: every response replaces it, and the next request sends it.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.common.sign.UrlSigner;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Http请求执行器
 */
public class HttpExecutor {
	private static final String TAG = "HttpExecutor";
	private String userAgent;
	private Context context;
	/**
	 * Starts null. Every response received in executeOnce replaces it, so a later request on the
	 * same executor sends the latest cookies.
	 */
	private String[] cookies = null;

	/**
	 * 构造方法
	 * 
	 * @param ua
	 *            user agent，为空时使用默认值
	 */
	private HttpExecutor(Context context, String ua) {
		this.userAgent = ua;
		this.context = context;
		// A null or empty ua falls back to the device user agent from AppInfoUtils.
		if (TextUtils.isEmpty(this.userAgent)) {
			this.userAgent = AppInfoUtils.getUserAgent(this.context);
		}
	}

	/**
	 * 根据context, 创建一个http request的执行器
	 */
	public static HttpExecutor create(Context context) {
		// Passing null makes the constructor use the default user agent.
		return createWithUserAgent(context, null);
	}

	/**
	 * 创建一个http request的执行器, 并指定user agent
	 */
	public static HttpExecutor createWithUserAgent(Context context, String userAgent) {
		return new HttpExecutor(context, userAgent);
	}

	/**
	 * Implementations must read the body before returning, because executeOnce shuts the client
	 * down right after this call. The response may be null, and then httpStatusCode is -1.
	 */
	public interface ResponseHandler {
		public String handleResponse(HttpResponse response, int httpStatusCode);
	}

	/**
	 * 内容加密
	 * 
	 * @param key
	 *            加密用的key，为空时不加密
	 * @param content
	 *            待加密内容
	 */
	private static String encryptContent(String url, String key, String content) {
		Logger.debug(TAG, "\ncontent=", content);
		// A null or empty key returns the content unchanged; otherwise CryptoUtils encrypts it
		// with the key.
		return !TextUtils.isEmpty(key) ? CryptoUtils.encrypt(content, key) : content;
	}

	/**
	 * 当使用预配置ip时，对host改写，用ip代替host，并使用https验证
	 */
	private HttpUriRequest rewriteHost(HttpClientWrapper httpClient, HttpUriRequest request, String url,
			final String host, final String ip) {
		try {
			// This is a plain text replacement of host with ip in the whole URL. The Host header
			// keeps the original name so the server still receives it.
			String newUrl = url.replace(host, ip);
			Logger.debug(TAG, "new url: ", newUrl);
			if (request instanceof HttpRequestBase) {
				((HttpRequestBase) request).setURI(new URI(newUrl));
			}
			request.setHeader("Host", host);

			if (url.startsWith("https")) {
				// For https, the hostname verifier of the client's https socket factory is
				// replaced, so a certificate is checked against the original host name whenever
				// the connection name equals the IP.
				SSLSocketFactory sf = (SSLSocketFactory) (httpClient.getConnectionManager().getSchemeRegistry()
						.getScheme("https").getSocketFactory());
				sf.setHostnameVerifier(new AbstractVerifier() {
					@Override
					public void verify(String hostname, String[] cns, String[] subjectAlts) throws SSLException {
						Logger.debug(TAG, "on verify host: ", hostname, " ip: ", ip);
						if (ip.equals(hostname)) {
							hostname = host;
						}
						Logger.debug(TAG, "parent verify host: ", hostname, " ip: ", ip);
						verify(hostname, cns, subjectAlts, true);
					}
				});
			}
		} catch (Throwable t) {
			// Any failure is only logged, and the request is returned with whatever changes were
			// already applied.
			t.printStackTrace();
		}
		return request;
	}

	/**
	 * 添加默认Header头
	 */
	private void addDefaultHeaders(HttpUriRequest request) {
		// Each header is set only if it is absent. This keeps a Content-Type copied from a POST
		// entity, and headers left from an earlier attempt on the same request.
		if (!request.containsHeader(HTTP.USER_AGENT)) {
			request.setHeader(HTTP.USER_AGENT, userAgent);
		}
		if (!request.containsHeader(HTTP.CONTENT_TYPE)) {
			final String contentType = "application/x-www-form-urlencoded";
			Logger.debug(TAG, "Http Content-Type --> " + contentType);
			request.setHeader(HTTP.CONTENT_TYPE, contentType);
		}

		if (!request.containsHeader("Accept-Encoding")) {
			final String acceptEncoding = "gzip, deflate";
			Logger.debug(TAG, "Http Accept-Encoding --> " + acceptEncoding);
			request.setHeader("Accept-Encoding", acceptEncoding);
		}

		// joinCookies runs every time, even when the request already has a Cookie header.
		String cookies = joinCookies();
		if (!request.containsHeader("Cookie") && !TextUtils.isEmpty(cookies)) {
			Logger.debug(TAG, "Http Cookie --> ", "***");
			request.setHeader("Cookie", cookies);
		}
	}

	/**
	 * 获取http请求发送的cookie
	 */
	private String joinCookies() {
		String returnCookie = "";
		if (cookies != null && cookies.length > 0) {
			for (String c : cookies) {
				// Empty entries and the literal string null are dropped, and each kept entry is
				// made to end with a semicolon; for example [a=1, b=2;, null] joins to a=1;b=2;.
				if (!TextUtils.isEmpty(c) && !c.equalsIgnoreCase("null")) {
					if (!c.endsWith(";")) {
						c = c.concat(";");
					}
					returnCookie = returnCookie.concat(c);
				}

			}
		}
		Logger.debug(TAG, "the attached httpCookie length = ", returnCookie.length());
		// If nothing is left after filtering, the channel's default cookie is sent instead.
		return TextUtils.isEmpty(returnCookie) ? ChannelConfig.getDefaultCookie() : returnCookie;
	}

	/**
	 * 
	 * 获取当前活跃网络信息
	 */
	private static String getNetworkExtraInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		String netType = "";
		try {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// Returns an empty string when there is no active or available network, or when the
			// lookup throws.
			if (networkInfo != null && networkInfo.isAvailable()) {
				netType = networkInfo.getExtraInfo();
			}
		} catch (Exception e) {
			Logger.error(TAG, e.toString());
		}
		return netType;
	}

	/**
	 * 获取代理, 如果当前网络是apn wap，则使用代理，否则直连
	 */
	public static HttpHost getApnProxy(String netTypeExtraInfo) {
		if (!TextUtils.isEmpty(netTypeExtraInfo)) {
			Logger.debug(TAG, "getApnProxy : ", netTypeExtraInfo);
			// Matching uses the lower-cased prefix, so CMWAP and cmwap-x select the same proxy.
			// Any other APN returns null, which means a direct connection.
			String apnInfo = netTypeExtraInfo.toLowerCase();
			String wapAddr = "";
			int wapPort = 80;
			if (apnInfo.startsWith("uniwap") || apnInfo.startsWith("3gwap")) {
				// 联通wap
				wapAddr = "10.0.0.172";
				wapPort = 80;
				return new HttpHost(wapAddr, wapPort);
			} else if (apnInfo.startsWith("cmwap")) {
				// 移动wap
				wapAddr = "10.0.0.172";
				wapPort = 80;
				return new HttpHost(wapAddr, wapPort);
			} else if (apnInfo.startsWith("ctwap")) {
				// 电信wap
				wapAddr = "10.0.0.200";
				wapPort = 80;
				return new HttpHost(wapAddr, wapPort);
			}
		}
		return null;
	}

	/**
	 * 执行get
	 */
	public String get(String url) {
		// Uses StringResponseHandler with no ut, so the body goes through UrlSigner.decrypt.
		return executeGet(url, new StringResponseHandler(), false, null);
	}

	public String getWithHandler(String url, ResponseHandler handler, String ut) {
		return executeGet(url, handler, false, ut);
	}

	/**
	 * 执行get请求
	 * 
	 * @param handler
	 *            响应结果处理接口
	 */
	public String executeGet(String uri, ResponseHandler handler, boolean needCounting, String ut) {
		HttpGet get = null;
		try {
			// If building the URL throws, get stays null. The call still proceeds and ends with
			// the invalid-request result from executeOnce.
			get = new HttpGet(HttpUtils.normalizeUrl(uri));
		} catch (Exception e) {
			Logger.error(TAG, e.toString());
		}
		// needCounting is not passed on, and redirects are always enabled for GET.
		return executeWithRetry(get, handler, true, ut);
	}

	/**
	 * 下载文件
	 * 
	 * @param path
	 *            文件目标路径
	 * @return 下载完整时为"success"，否则为"fail"
	 */
	public String downloadFile(String url, final String path) {

		// executeOnce passes the handler's success or fail string through UrlSigner.decrypt and
		// JsonUtils.buildResult, so callers receive that wrapped result.
		return getWithHandler(url, new HttpExecutor.ResponseHandler() {
			@Override
			public String handleResponse(HttpResponse response, int httpStatusCode) {

				String result = "fail";
				if (response != null) {
					boolean isSuccess = false;
					if (httpStatusCode == 200) {
						FileOutputStream fos = null;
						InputStream in = null;
						try {
							File downloadedFile = new File(path);
							// A missing file is created together with its parent directories; an
							// existing file is truncated when FileOutputStream opens it.
							if (!downloadedFile.exists()) {
								File dir = downloadedFile.getParentFile();
								if (!dir.exists()) {
									dir.mkdirs();
								}
								downloadedFile.createNewFile();
							}

							fos = new FileOutputStream(downloadedFile);
							byte[] buffer = new byte[2048];
							int count;
							long downloadedTotalSize = 0;
							in = HttpUtils.openContent(response.getEntity());
							// Reads in 2048-byte chunks until read returns 0 or -1, counting the
							// bytes.
							while ((count = in.read(buffer)) > 0) {
								fos.write(buffer, 0, count);
								downloadedTotalSize += count;
							}
							long length = response.getEntity().getContentLength();
							// The download is complete when the declared length is unknown
							// (negative), when the entity has a Content-Encoding, or when the
							// counts match. For example, Content-Length 1000 with 900 bytes read
							// counts as a failure.
							if (length < 0 || response.getEntity().getContentEncoding() != null || length == downloadedTotalSize) {
								isSuccess = true;
							}

						} catch (Exception e) {
							Logger.error(TAG, e.toString());
						} finally {
							if (in != null) {
								try {
									in.close();
								} catch (IOException e) {
									Logger.error(TAG, e.toString());
								}
							}
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
									Logger.error(TAG, e.toString());
								}
							}
						}

					}
					if (isSuccess) {
						result = "success";
					} else {
						try {
							// Any failure, including a non-200 status, deletes whatever was
							// written at path. A null response returns fail without touching the
							// file.
							File downloadedFile = new File(path);
							if (downloadedFile.exists()) {
								downloadedFile.delete();
							}

						} catch (Exception e) {
						}

					}
				}

				return result;
			}
		}, null);
	}

	/**
	 * post请求
	 */
	public String post(String url, ArrayList<NameValuePair> params) {
		// No ut is given, so the response goes through UrlSigner.decrypt.
		return postForm(url, params, null);
	}

	/**
	 * 用于发送表单数据的post请求
	 * 
	 * @param ut
	 *            用于加密返回内容的key
	 */
	public String postForm(String url, ArrayList<NameValuePair> params, String ut) {
		UrlEncodedFormEntity entity = null;
		try {
			// Fields are URL-encoded as UTF-8. If this throws, entity stays null and the POST is
			// sent with no body.
			entity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (Exception e) {
			Logger.error(TAG, e.toString());
		}
		return postEntityWithUserTag(url, entity, ut);
	}

	/**
	 * 用于post一个httpEntity
	 */
	public String postEntity(String url, HttpEntity entity) {
		// An empty ut behaves like null in executeOnce, so the response is decrypted rather than
		// encrypted.
		return postEntityWithUserTag(url, entity, "");
	}

	/**
	 * 执行，post请求
	 * 
	 * @param handler
	 *            响应结果处理接口
	 */
	public String postEntityWithHandler(String uri, HttpEntity entity, ResponseHandler handler,
			boolean redirectWithPost, String ut) {
		HttpPost post = null;
		try {
			post = new HttpPost(HttpUtils.normalizeUrl(uri));
		} catch (Exception e) {
			Logger.error(TAG, e.toString());
		}

		if (post != null && entity != null) {
			post.setEntity(entity);
			Header contentType = entity.getContentType();
			Logger.debug(TAG, "doPost --> content type = ", contentType == null ? "null" : contentType.getValue());
			if (null != contentType) {
				// Copying the entity's Content-Type onto the request stops addDefaultHeaders from
				// replacing it with the form-encoded default.
				post.setHeader(contentType);
			}
		}
		// If building the URL threw, post is null and leads to the same invalid-request result as
		// executeGet.
		return executeWithRetry(post, handler, redirectWithPost, ut);
	}

	/**
	 * 带加密内容的，post
	 */
	public String postEntityWithUserTag(String uri, HttpEntity entity, String ut) {
		// Redirects are turned off for these POSTs.
		return postEntityWithHandler(uri, entity, new StringResponseHandler(), false, ut);
	}

	/**
	 * 带重试的请求
	 * 
	 * @param request
	 * @param handler
	 *            响应处理句柄
	 * @param redirectWithPost
	 *            是否自动处理重定向
	 * @param ut
	 *            用于加密内容的key
	 * @return 最终的网络请求返回内容
	 */
	public String executeWithRetry(HttpUriRequest request, ResponseHandler handler, boolean redirectWithPost, String ut) {
		// States run in order: INIT, then RETRY_WITH_PRECONFIG_IP only when the first result is
		// not accepted and the URL is preconfigured, then RETRY_WITHOUT_CERTIFICATE, which only
		// moves on to EXIT. EXIT breaks the loop.
		final int INIT = 1;
		final int RETRY_WITH_PRECONFIG_IP = 2;
		final int RETRY_WITHOUT_CERTIFICATE = 3;
		final int EXIT = 4;

		String ret = null;
		int state = INIT;
		while (true) {
			Logger.debug(TAG, "state: ", state);
			if (INIT == state) {
				ret = executeOnce(request, handler, redirectWithPost, ut, false);
				JSONObject jsonObject;

				boolean resultOk = false;
				if (!TextUtils.isEmpty(ret)) {
					try {
						jsonObject = new JSONObject(ret);
						int error_code = jsonObject.optInt("error_code", -1);
						String content = jsonObject.optString("content", "");
						// A result is accepted only if it parses as JSON with error_code 0 and a
						// non-empty content field. An unparsable result counts as not accepted.
						resultOk = (error_code == 0 && !TextUtils.isEmpty(content));
						if (resultOk) {
							state = EXIT;
							continue;
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				try {
					// If reading the URL throws, for example because the request is null, the
					// retry is skipped and the first result is returned.
					if (PreconfigIpStore.get(context).isPreconfigured(request.getURI().toURL().toString())) {
						state = RETRY_WITH_PRECONFIG_IP;
						continue;
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
				state = EXIT;
				continue;
			}

			if (RETRY_WITH_PRECONFIG_IP == state) {
				// The same request object is reused, so headers added during the first attempt are
				// still present.
				String tmp = executeOnce(request, handler, redirectWithPost, ut, true);

				JSONObject jsonObject;

				boolean resultOk = false;
				if (!TextUtils.isEmpty(tmp)) {
					try {
						jsonObject = new JSONObject(tmp);
						int error_code = jsonObject.optInt("error_code", -1);
						String content = jsonObject.optString("content", "");
						resultOk = (error_code == 0 && !TextUtils.isEmpty(content));
						if (resultOk) {
							ret = tmp;
							state = EXIT;
							continue;
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				} else {
					// 预配置ip请求无返回时保留上一次的结果
					tmp = ret;
				}
				// A retry result that was not accepted replaces the first result. Only a null or
				// empty retry keeps the first one.
				ret = tmp;
				state = RETRY_WITHOUT_CERTIFICATE;
				continue;

			}

			// This state sends no request and leads straight to EXIT.
			if (RETRY_WITHOUT_CERTIFICATE == state) {
				state = EXIT;
				continue;
			}
			break;
		}
		return ret;
	}

	/**
	 * 执行一次请求，用于网络请求重试过程；
	 * 
	 * @see executeWithRetry()
	 * @param request
	 * @param handler
	 * @param redirectWithPost
	 * @param ut
	 * @param useIPconfig
	 *            是否使用预配置ip
	 * @return
	 */
	public String executeOnce(HttpUriRequest request, ResponseHandler handler, boolean redirectWithPost, String ut, boolean useIPconfig) {
		HttpClientWrapper httpClient = null;
		String retContent = null;
		// Stays 1 if the client returns no response without throwing. The codes below are 0
		// success, 2 other failure, 3 SSL, 4 timeout, 5 WAP hint and 6 invalid request.
		int errorCode = 1;// 请求协议失败
		String errorMsg = HttpErrorMessages.message(HttpErrorMessages.ErrorKey.http_req_fail);// 请求协议失败
		boolean useLocalCertificate = true;
		boolean retryNoCertificate = false;

		String host = "";
		String url = "";
		try {
			// host and url stay empty if the request or its URI is unusable; the loop below then
			// rejects a null request.
			host = request.getURI().getHost();
			url = request.getURI().toURL().toString();
		} catch (Throwable t) {
			Logger.error(TAG, "parse request host/url error: ", t);
		}
		Logger.debug(TAG, "request url: ", url);
		Logger.debug(TAG, "request host: ", host);

		// 本地证书校验失败时按SSL错误返回，不以默认信任再请求
		while (true) {
			try {
				if (request == null || request.getURI() == null) {
					throw new IllegalArgumentException("the 'request' is invalid");
				}

				// The local certificate is used only while useLocalCertificate is set and the host
				// contains the fixed domain suffix; other hosts get the default client.
				final boolean addLocalCert = useLocalCertificate && host.contains(".360.cn");
				if (addLocalCert) {
					httpClient = HttpClientWrapper.create(null, context, host);
				} else {
					httpClient = HttpClientWrapper.create(null, context);
					retryNoCertificate = true;
				}

				HttpParams params = httpClient.getParams();
				// 设置代理
				HttpHost proxy = getApnProxy(getNetworkExtraInfo(context));
				if (proxy != null) {
					params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
				// 设置是否重定向
				HttpClientParams.setRedirecting(params, redirectWithPost);
				addDefaultHeaders(request);

				// 重试过程使用，先获取当前使用的预配置ip;
				String resolvedIp = null;
				// With useIPconfig set and no stored IP, this returns null, and executeWithRetry
				// then keeps its earlier result.
				if (useIPconfig) {
					resolvedIp = PreconfigIpStore.get(context).getIp(url);
					if (TextUtils.isEmpty(resolvedIp)) {
						Logger.debug(TAG, "no preconfig ip for ", url, " return null!");
						return null;
					} else {
						// rewriteHost changes the request's URI in place, so from then on the
						// request object targets the IP.
						request = rewriteHost(httpClient, request, url, host, resolvedIp);
						Logger.debug(TAG, "host ip: ", resolvedIp);
					}
				}

				int httpStatusCode = -1;
				HttpResponse response = httpClient.execute(request);
				if (null != response) {
					httpStatusCode = response.getStatusLine().getStatusCode();
					Logger.debug(TAG, "http code: ", httpStatusCode);
					// Overwrites the shared cookies field with the cookies from this response.
					cookies = HttpUtils.extractCookies(response);
					// errorCode becomes 0 for any response, whatever its HTTP status; checking the
					// status is left to the handler.
					errorCode = 0;
					errorMsg = HttpErrorMessages.message(HttpErrorMessages.ErrorKey.http_req_success);
				}
				Logger.debug(TAG, "execute --> HttpStatusCode = ", httpStatusCode);
				if (null != handler) {
					retContent = handler.handleResponse(response, httpStatusCode);
					Logger.debug(TAG, "retContent=", retContent);

					Logger.debug(TAG, "url=", url);
					// 未指定key时尝试解密，解密结果为空则保留原内容；
					if (null == ut || TextUtils.isEmpty(ut)) {
						String decry = UrlSigner.decrypt(url, retContent);
						Logger.debug(TAG, "decry=", decry);
						if (!TextUtils.isEmpty(decry)) {
							retContent = decry;
						}
						Logger.debug(TAG, "retContent=", retContent);
					} else {
						retContent = encryptContent(url, ut, retContent);
					}
				}
			} catch (IllegalArgumentException e) {
				Logger.error(TAG, "http exec error on ", url, " ", e);
				errorCode = 6;
				errorMsg = HttpErrorMessages.message(HttpErrorMessages.ErrorKey.http_illegal_args);
			} catch (SSLException e) {
				Logger.error(TAG, "http exec error on ", url, " ", e);
				errorCode = 3;
				errorMsg = HttpErrorMessages.message(HttpErrorMessages.ErrorKey.http_ssl_exception);
				useLocalCertificate = false;
				retryNoCertificate = true;
			} catch (ConnectTimeoutException e) {
				Logger.error(TAG, "http exec error on ", url, " ", e);
				errorCode = 4;
				errorMsg = HttpErrorMessages.message(HttpErrorMessages.ErrorKey.http_time_out);
			} catch (SocketTimeoutException e) {
				Logger.error(TAG, "http exec error on ", url, " ", e);
				errorCode = 4;
				errorMsg = HttpErrorMessages.message(HttpErrorMessages.ErrorKey.http_time_out);
			} catch (Throwable e) {
				Logger.error(TAG, "http exec error on ", url, " ", e);
				errorCode = 2;
				errorMsg = HttpErrorMessages.message(HttpErrorMessages.ErrorKey.http_io_exception);
			} finally {
				// The client is shut down after the handler has read the response, whether the
				// attempt succeeded or failed.
				if (null != httpClient) {
					httpClient.shutdown();
				}
			}

			Logger.debug(TAG, "useLocalCertificate=", useLocalCertificate);
			Logger.debug(TAG, "retryNoCertificate=", retryNoCertificate);

			if (!useLocalCertificate && !retryNoCertificate) {
				continue;
			}

			boolean pseudoFailure = true;
			// 请求成功但返回内容不是合法JSON时，仍视为失败
			if (0 == errorCode && !TextUtils.isEmpty(retContent)) {
				try {
					new JSONObject(retContent);
					pseudoFailure = false;
				} catch (Exception e) {
					// Json解析异常
					Logger.error(TAG, e.toString());
				}
			}

			// 断定为WAP网络的情况
			if (pseudoFailure && AppInfoUtils.isWapNetwork(context)) {
				// Only a result that is not usable JSON on a WAP network is relabeled with code 5,
				// and this replaces whatever failure code it had.
				errorCode = 5;
				errorMsg = HttpErrorMessages.message(HttpErrorMessages.ErrorKey.http_apn_wap_tips);
			}

			Logger.debug(TAG, "execute()  --> errorCode = ", errorCode + ",  errorMsg = ", errorMsg, ", content = ", retContent);

			// Every path except the missing-IP case returns the JsonUtils.buildResult wrapper of
			// code, message and content.
			return JsonUtils.buildResult(errorCode, errorMsg, retContent);
		}
	}

	/**
	 * 字符串响应处理，因为执行请求内部已经对结果进行了校验和封装，故此处理器内不需要再校验和封装
	 */
	public static final class StringResponseHandler implements ResponseHandler {
		@Override
		public String handleResponse(HttpResponse response, int httpStatusCode) {

			String ret = null;
			// Returns null for a null response or when reading fails. The status code is not
			// checked, so error bodies are returned as well.
			if (response != null) {
				InputStream in = null;
				try {
					in = HttpUtils.openContent(response.getEntity());
					ret = HttpUtils.readString(in);
				} catch (Exception e) {
					Logger.error(TAG, e.toString());
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							Logger.error(TAG, e.toString());
						}
					}
				}
			}
			return ret;
		}
	}

	/**
	 * 设置http cookie
	 * 
	 * @param cookies
	 *            http cookie
	 */
	public void setCookies(String[] cookies) {
		// The array is stored as given and sent on the next request, until a response replaces it.
		this.cookies = cookies;
	}

	/**
	 * 获取最新的http请求返回的cookie
	 * 
	 * @return 最新http请求返回的cookie
	 */
	public String[] getCookies() {
		return cookies;
	}

	/**
	 * 获取返回内容为加密数据，不用解密
	 */
	public String getEncrypted(String uri, String t) {
		// Passing t as ut makes executeOnce encrypt the response with t instead of decrypting it.
		return executeGet(uri, new StringResponseHandler(), false, t);
	}
}
