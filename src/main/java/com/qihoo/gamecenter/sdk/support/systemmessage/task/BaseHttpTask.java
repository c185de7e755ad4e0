/*
 * Runs one HTTP request off the main thread and hands a parsed result to a callback at most once.
 * The constructor's isPost flag picks the mode: a GET to the URL from buildUrl, or a form POST to
 * getPostUrl with fields from buildPostParams. doInBackground calls request, which returns the
 * response text or a locally built error JSON. onPostExecute passes that text to handleResult,
 * which reads error_code, error_msg and content, reports non-zero codes, lets parseResult convert
 * content and notifies the callback. Cancelling clears the callback so nothing is delivered
 * afterwards.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步任务基类。
 */
public abstract class BaseHttpTask extends AsyncTask {
    /**
     * Held weakly; once the context is collected, request skips the network call and returns the
     * error JSON instead.
     */
    private WeakReference contextRef;
    private Callback callback;
    private HttpExecutor httpRequester;
    private boolean isPost;
    protected String extraParam = null;

    public BaseHttpTask(Context context, Callback callback, boolean isPost) {
        contextRef = new WeakReference<Object>(context);
        this.callback = callback;
        this.isPost = isPost;
        httpRequester = HttpExecutor.create(context);
    }

    /**
     * Returns null for a null map, which request treats as invalid input; null entries and pairs
     * with an empty key or value are dropped, so {a:"1", b:""} yields only a=1.
     */
    private ArrayList toPairList(Map params) {
        ArrayList list = null;
        if (params != null) {
            list = new ArrayList();
            for (Map.Entry p : (Set<Map.Entry>) params.entrySet()) {
                if (p == null) {
                    continue;
                }
                String key = (String) p.getKey();
                String value = (String) p.getValue();
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                list.add(new BasicNameValuePair(key, value));
            }
        }
        return list;
    }

    /**
     * 通知主线程。
     */
    private void notifyCallback(int errorCode, String errorMsg, Object resultObj) {
        if (callback != null) {
            callback.onResult(errorCode, errorMsg, resultObj);
            // Cleared after the first call so the callback fires at most once.
            callback = null;
        }
    }

    private void reportError(Context context, int errorCode, String errorMsg) {
        // Only failures with a message and a live context are passed on; code 0 is never reported.
        if(context == null || errorCode == 0 || TextUtils.isEmpty(errorMsg)){
            return ;
        }
        AppInfoUtils.handleErrorCode(context, errorCode, errorMsg, false);
    }

    private Context getContext() {
        return contextRef != null ? (Context) contextRef.get() : null;
    }

    /**
     * 通过get方式获取数据的业务必须实现此方法
     */
    protected abstract String buildUrl(Context context, String... params);

    /**
     * 通过post方式获取数据的业务必须实现此方法
     */
    protected abstract String getPostUrl();

    protected abstract Object parseResult(JSONObject jSONObject);

    protected abstract Map buildPostParams(Context context, String... strings);

    protected Object doInBackground(Object[] os) {
        // The execute arguments are cast to String[], so the task must be started with strings.
        Object os2 = request((String[]) os);
        if (os2 != null) {
            return os2;
        }
        return null;
    }

    protected void onPostExecute(Object res) {
        // request always produces a String or null, so this cast matches doInBackground's result.
        handleResult((String) res);
    }

    protected void onCancelled() {
        Logger.debug("HttpAsyncTask", "onCancelled=");

        // 永远不再回调
        callback = null;
        super.onCancelled();
    }

    protected String getParam(int pos, String... strs) {
        // Gives null for a negative or too-large index, e.g. pos 2 when only two strings were
        // passed.
        if (strs != null && strs.length > pos && pos >= 0) {
            return strs[pos];
        }
        return null;
    }

    protected String request(String... strs) {
        String url;
        ArrayList postData;
        Context context = getContext();
        String res = null;
        if (context != null) {
            if (isPost) {
                Logger.error("HttpAsyncTask", "doInBackground......");
                url = getPostUrl();
                postData = toPairList(buildPostParams(context, strs));
                // The POST is sent only with a non-empty URL and a non-null pair list; an empty
                // list still goes out.
                if (!(TextUtils.isEmpty(url) || postData == null)) {
                    return httpRequester.postForm(url, postData, this.extraParam);
                }
            } else {
                url = buildUrl(context, strs);
                if (!TextUtils.isEmpty(url)) {
                    return httpRequester.getEncrypted(url, this.extraParam);
                }
            }
        }
        // Reached when the context is gone or the URL or params are invalid; the error uses the
        // same error_code/error_msg shape as a server reply, so handleResult needs no separate
        // path.
        try {
            res = new JSONObject().put("error_code", -1).put("error_msg", "Context or URL or Post Params ERROR").toString();
        } catch (JSONException e) {
            Logger.error("HttpAsyncTask", e.toString());
        }
        return res;
    }

    protected void handleResult(String result) {
        Logger.debug("HttpAsyncTask", "onPostExecute=", result);

        // A cancelled task delivers nothing, even if the request finished.
        if (!isCancelled()) {
            try {
                JSONObject root = new JSONObject(result);
                // A reply without error_code throws here and is delivered as code -1 with the
                // parse-error message.
                int code = root.getInt("error_code");
                String msg = root.optString("error_msg");
                reportError(getContext(), code, msg);

                JSONObject json = root.optJSONObject("content");

                // Without a content object the callback still gets the code and message, with a
                // null result.
                if (json != null) {
                    Object resultObj = parseResult(json);

                    notifyCallback(code, msg, resultObj);
                } else {
                    notifyCallback(code, msg, null);
                }
            } catch (JSONException e) {
                Logger.error("HttpAsyncTask", e.toString());
                notifyCallback(-1, "JSON PARSE ERROR!!!", null);
            }
        }
    }

    public interface Callback {
        public void onResult(int errorCode, String errorMsg, Object res);
    }
}
