/*
 * Fetches assist data over HTTP in the background and hands it to a listener on the main thread.
 * The string given to execute reaches loadAssistData through doInBackground, where it is encoded
 * and sent as the n query parameter of a GET request. The task then unwraps the nested data object
 * of the JSON reply into an AssistData. onPostExecute passes that result, or null on any failure,
 * to the Callback set by setListener.
 */
package com.qihoo.alliance.net;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.alliance.AssistData;
import com.qihoo.alliance.SdkLog;
import com.qihoo.gamecenter.sdk.common.http.HttpUtils;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class AssistTask extends AsyncTask<String, Void, Object> {
    private Callback listener;
    /**
     * Kept across buildUrl calls on this task; scheme, authority and path are set again each time
     * before build.
     */
    protected Uri.Builder uriBuilder = new Uri.Builder();

    private String buildUrl(String str, String str2) {
        this.uriBuilder.scheme("http");
        this.uriBuilder.authority("android.api.360kan.com");
        this.uriBuilder.path("/group/");
        this.uriBuilder.appendQueryParameter("method", "group.assistv2");
        this.uriBuilder.appendQueryParameter(str, str2);
        return this.uriBuilder.build().toString();
    }

    // Builds a thread-safe client carrying the connection and socket timeouts.
    private DefaultHttpClient createHttpClient() {
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        ClientConnectionManager connectionManager = defaultHttpClient.getConnectionManager();
        // Both timeouts are in milliseconds, so each one is 50 seconds.
        defaultHttpClient.getParams().setParameter("http.connection.timeout", 50000);
        defaultHttpClient.getParams().setParameter("http.socket.timeout", 50000);
        HttpParams params = defaultHttpClient.getParams();
        // The first client only supplies its params and scheme registry; the returned client
        // reuses them with a thread-safe connection manager.
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, connectionManager.getSchemeRegistry()), params);
    }

    protected Object loadAssistData(String... str) {
        try {
            // Null is returned without a request when no argument is given, when the first
            // argument is empty, or when its encoding is empty.
            if (str.length > 0 && !TextUtils.isEmpty(str[0])) {
                String encoded = NetUtils.encode(str[0]);
                if (!TextUtils.isEmpty(encoded)) {
                    HttpGet httpGet = new HttpGet(HttpUtils.normalizeUrl(buildUrl("n", encoded)));
                    httpGet.addHeader("Accept-Encoding", "gzip");
                    String response = NetUtils.readResponse(createHttpClient().execute(httpGet));
                    SdkLog.debug("QihooAllianceSDK", "http respones:" + response);
                    JSONObject json = NetUtils.parseJson(response);
                    if (json != null) {
                        // Only a reply shaped like {"data":{"data":{...}}} yields a result: the
                        // inner object becomes the AssistData, and anything else falls through to
                        // null.
                        JSONObject optJSONObject = json.optJSONObject("data");
                        if (optJSONObject != null) {
                            JSONObject optJSONObject2 = optJSONObject.optJSONObject("data");
                            if (optJSONObject2 != null) {
                                return new AssistData(optJSONObject2);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Network, parse and construction failures all end here, so the caller sees only a
            // null result.
            e.printStackTrace();
        }
        return null;
    }

    public void setListener(Callback callback) {
        this.listener = callback;
    }

    @Override // android.os.AsyncTask
    protected Object doInBackground(String[] objArr) {
        return loadAssistData(objArr);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        // Runs on the main thread; with no listener set, the result is dropped.
        if (this.listener != null) {
            this.listener.onResult(obj);
        }
    }

    public interface Callback {
        void onResult(Object obj);
    }
}
