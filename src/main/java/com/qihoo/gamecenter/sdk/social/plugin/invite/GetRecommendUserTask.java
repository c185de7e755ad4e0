/*
 * Fetches the recommended-user list from the social server and returns the decrypted response as a
 * JSON string. getRecommendUsers builds the signed request, fetches it, decrypts the reply with
 * the same key and saves the recommusers array through DbCloser. It runs either blocking through
 * getSynchronized or in the background through run, which hands the result to the dispatcher
 * callback. The desKey field carries the per-request key from signing to decryption.
 */
package com.qihoo.gamecenter.sdk.social.plugin.invite;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2.NameValue;
import com.qihoo.gamecenter.sdk.social.plugin.stat.AppParams;
import com.qihoo.gamecenter.sdk.social.plugin.stat.CallbackRunner;
import com.qihoo.gamecenter.sdk.social.plugin.stat.CallbackRunner.ResultSupplier;
import com.qihoo.gamecenter.sdk.social.plugin.stat.DbCloser;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取推荐好友
 */
public class GetRecommendUserTask implements ActivityLauncher.Task {
    /**
     * Base endpoint; DbCloser.signUrl appends the signed parameters to it to form the request URL.
     */
    private static final String FRIEND_GET_RECOMMUSER_URL = "http://social-api.example/11/friend/getrecommuser?";

    private Context context;
    /**
     * Holds the key generated for the current request, so the key used to sign it is the one used
     * to decrypt its reply.
     */
    private String desKey;

    public GetRecommendUserTask(Context context) {
        this.context = context;
    }

    /**
     * Returns the decrypted, re-serialized response, or null when the fetch returns null or
     * parsing fails. It reads the context field rather than its context parameter.
     */
    private String getRecommendUsers(Context context, Intent intent) {
		// 请求时的目标url
		String url;

		// 签名时使用的HTTP参数
		List<NameValue> paramsSign = new ArrayList<NameValue>();
		// 存储要提交的HTTP POST参数
		List<NameValue> post = new ArrayList<NameValue>();
		// 获取appId
		String appId = AppParams.getAppKey(this.context, intent);
		// 生成Nonce串
		String nonce = DbCloser.generateNonce();
		// 获取临时票据
		String token = AccountManager.getAccessToken();

		// 组织签名所用的参数
		paramsSign.add(new NameValue("appid", appId));
		// appid and nonce go only into the signing list; access_token and sdkver go into the post
		// list.
		paramsSign.add(new NameValue("nonce", nonce));

		// 参与签名的post参数.
		post.add(new NameValue("access_token", token));
		String sdkver = HttpParams2.getSdkVersion();
		post.add(new NameValue("sdkver", sdkver));

		// 添加服务器签名所需的服务器密钥
		desKey = DbCloser.generateDesKey();
		// A new desKey is generated per call before signing, and the same value is passed to the
		// fetch and the decryption below.
		url = DbCloser.signUrl(FRIEND_GET_RECOMMUSER_URL, paramsSign, post, post, desKey);
				
		String result = ServerAgentWrap.fetchResultWithValue(this.context,url, desKey);

        SocialLog.logMessage("Plugin.GetRecommendUserTask", "appid=" + appId);
        SocialLog.logMessage("Plugin.GetRecommendUserTask", "nonce=" + nonce);
        SocialLog.logMessage("Plugin.GetRecommendUserTask", "sdkver = ", sdkver);
        SocialLog.logMessage("Plugin.GetRecommendUserTask", "url=" + url);
        SocialLog.logMessage("Plugin.GetRecommendUserTask", "result=" + result);

        // A null fetch result skips parsing and is returned as null, which run turns into a 400
        // error JSON.
        if (result != null) {
        	String decryResult = DbCloser.decryptResponse(result, desKey);
            SocialLog.logMessage("Plugin.GetRecommendUserTask", "GetRecommendUserTask result is " + decryResult);

            try {

            	JSONObject jsonData = new JSONObject(decryResult);
                // putDefault runs on the parsed object before "data" is read, so the returned
                // string includes any change it makes.
                DbCloser.putDefault(this.context, jsonData, "data", 0L);

                JSONObject jsonObjData = jsonData.getJSONObject("data");
                // A missing "data" object or "recommusers" array throws, and the catch below turns
                // the whole result into null.
                JSONArray array = jsonObjData.getJSONArray("recommusers");
                DbCloser.saveRecommendUsers(array);
                // The result returned is the re-serialized JSON object, not the raw decrypted
                // text.
                result = jsonData.toString();
                SocialLog.logMessage("Plugin.GetRecommendUserTask", "GetRecommendUserTask nick is " + result);
            } catch (Exception e) {
                result = null;
                SocialLog.logDebugError("Plugin.GetRecommendUserTask", "", e);
            }
        }

        return result;
    }

    /**
     * Blocks the calling thread and, unlike run, returns null unchanged instead of converting it
     * into an error JSON.
     */
    public String getSynchronized(final Context context, final Intent intent) {
        return CallbackRunner.runSupplier(context, new ResultSupplier() {

            @Override
            public String get() {
                return getRecommendUsers(context, intent);
            }
        });
    }

    @Override
    public void run(final Context context, final Intent intent, final IDispatcherCallback callback) {
    	SocialLog.logMessage("Plugin.GetRecommendUserTask", "run Entry!");
        // Stored before the background work starts because getRecommendUsers and the supplier read
        // this field.
        this.context = context;
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return CallbackRunner.runSupplier(GetRecommendUserTask.this.context, new ResultSupplier() {
                    @Override
                    public String get() {
                        return getRecommendUsers(GetRecommendUserTask.this.context, intent);
                    }
                });
            }

            @Override
            protected void onPostExecute(String result) {
                if (callback != null) {
                    // A null or empty result is replaced by a 400 "http request exception" JSON,
                    // so the callback always receives a non-empty string.
                    if (TextUtils.isEmpty(result)) {
                        SocialLog.logMessage("Plugin.GetRecommendUserTask", "GetRecommendUserTask result is null");
                        result = DbCloser.buildErrorJson(400, "http request exception");
                        callback.onFinished(result);
                    } else {
                        SocialLog.logMessage("Plugin.GetRecommendUserTask", "GetRecommendUserTask result is " + result);
                        callback.onFinished(result);
                    }
                }
            }
        }.execute();
    }

}
