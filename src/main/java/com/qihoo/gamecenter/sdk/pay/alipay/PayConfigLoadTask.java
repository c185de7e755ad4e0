/*
 * Looks up one SdkSettings value off the main thread and hands it to an HttpCallback. The first
 * argument given to execute is the lookup key in doInBackground. onPostExecute, on the UI thread,
 * passes the value and the stored context to callback.handle.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.SdkSettings;
import com.qihoo.gamecenter.sdk.common.http.HttpCallback;

public class PayConfigLoadTask extends AsyncTask<String, Void, String> {
    private Context context;
    private HttpCallback callback;

    public PayConfigLoadTask(Context context, HttpCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Only key[0] is read; any further arguments are ignored.
     */
    protected String queryValue(String... key) {
        String value = SdkSettings.getInstance(this.context).getValue(key[0]);
        return value;
    }

    protected void deliverResult(String string) {
        callback.handle(string, context);
    }

    @Override
    protected String doInBackground(String... objects) {
        return queryValue(objects);
    }

    @Override
    protected void onPostExecute(String o) {
        deliverResult(o);
    }


}
