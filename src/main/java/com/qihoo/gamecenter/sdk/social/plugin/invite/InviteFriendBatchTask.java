/*
 * Invites a contact to be a friend through the social server and, when the server asks for it,
 * sends the invitation SMS from the device. run checks the network on the caller's thread, then
 * runs inviteFriends in the background. inviteFriends resolves the phone number from the MD5
 * passed in the intent and calls one of two signed endpoints: the uid invite when a qid is given,
 * else the phone invite. On a successful reply it marks the contact as invited in ContactsDatabase
 * and, if asked, calls sendSms, which sends the text and records each part in the system SMS
 * store. The desKey field links each request's signing to its response parsing.
 */
package com.qihoo.gamecenter.sdk.social.plugin.invite;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2.NameValue;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResponse2;
import com.qihoo.gamecenter.sdk.social.plugin.SdkStrings;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.ContactsDatabase;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.SmsTextBuilder;
import com.qihoo.gamecenter.sdk.social.plugin.stat.AppParams;
import com.qihoo.gamecenter.sdk.social.plugin.stat.CallbackRunner;
import com.qihoo.gamecenter.sdk.social.plugin.stat.CallbackRunner.ResultSupplier;
import com.qihoo.gamecenter.sdk.social.plugin.stat.DbCloser;
import com.qihoo.gamecenter.sdk.social.plugin.stat.PrivacySettings;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 邀请好友
 */
public class InviteFriendBatchTask implements ActivityLauncher.Task {

    /**
     * Used when the intent carries a qid; the invitee is identified by uid.
     */
    private static final String FRIEND_INVITE_URL = "http://social-api.example/11/friend/invite?";
    /**
     * Used when no qid is given; the invitee is identified by the phone MD5.
     */
    private static final String FRIEND_PHONEINVITE_URL = "http://social-api.example/11/friend/phoneinvite?";
    private Context context;
    /**
     * Key generated for the current request and passed to both signUrl and parseResponse, so the
     * two must see the same value.
     */
    private String desKey;
    
    /**
     * Sent as "from" whenever the intent's "from" extra is null or empty.
     */
    public static String getDefaultFrom() {
        return "sdk";
    }

    public InviteFriendBatchTask(Context context) {
        this.context = context;
    }

    /**
     * Returns a JSON string: an error JSON when no phone can be resolved, otherwise the parsed
     * server result, or null when parseResponse yields null.
     */
    private String inviteFriends(Intent intent) {
        String phoneMd5 = intent.getStringExtra("phone");
        SocialLog.logMessage("Plugin.InviteFriendBatchTask", "phoneMd5 = " + phoneMd5);
        String phone = phoneMd5;
        // The "phone" extra holds an MD5 rather than a number; the number is looked up by hash,
        // trying the fallback lookup only when the first lookup finds nothing.
        if (!TextUtils.isEmpty(phoneMd5)) {
            phone = DbCloser.findPhoneByMd5(context, phoneMd5);
            if (TextUtils.isEmpty(phone)) {
                phone = DbCloser.findPhoneByMd5Fallback(context, phoneMd5);
            }
        }

        String sms = intent.getStringExtra("sms");
        SocialLog.logMessage("Plugin.InviteFriendBatchTask", "phone = " + phone);
        SocialLog.logMessage("Plugin.InviteFriendBatchTask", "sms = " + sms);
        // Both branches below need a real number for SMS and the contact update, so a failed
        // lookup ends here with 400 "sdk params invalid".
        if (TextUtils.isEmpty(phone)) {
            String result = DbCloser.buildErrorJson(400, "sdk params invalid");
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "InviteFriendBatchTask result is " + result);
            return result;
        }
        String nick_name = intent.getStringExtra("nick_name");
        SocialLog.logMessage("Plugin.InviteFriendBatchTask", "nickName = ", nick_name);
        String qid = intent.getStringExtra("qid");
        String appId = AppParams.getAppKey(this.context,intent);
        String source = intent.getStringExtra("source");
        String nonce = DbCloser.generateNonce();
        // uid is read from the same "qid" extra, so it equals qid.
        String uid = intent.getStringExtra("qid");
        String token = AccountManager.getAccessToken();
        String from = intent.getStringExtra("from");

        if (TextUtils.isEmpty(from)) {
            from = getDefaultFrom();
        }
        
        // 是否加入游戏好友邀请短信文案模板
        String smstat = PrivacySettings.getInstance().isNickInInviteMsg(context) ? "1" : "2";
		// smstat is "1" when the nickname is to appear in invite messages and "2" otherwise, and
		// is posted as "smsstat".
		SocialLog.logMessage("Plugin.InviteFriendBatchTask", "smstat = ", smstat);
			
        String type = intent.getStringExtra("type");
        SocialLog.logMessage("Plugin.InviteFriendBatchTask", "qid = " + qid);
        // A non-empty qid selects the uid-based invite; otherwise the request identifies the
        // contact by the phone MD5.
        if (!TextUtils.isEmpty(qid)) {
            // 签名时使用的HTTP参数
            List<NameValue> paramsSign = new ArrayList<NameValue>();

            // 存储要提交的HTTP POST参数
            List<NameValue> post = new ArrayList<NameValue>();

            // 请求时的在参数
            paramsSign.add(new NameValue("appid", appId));

            paramsSign.add(new NameValue("nonce", nonce));

            // source is signed only when present; an empty value is left out rather than sent
            // blank.
            if (!TextUtils.isEmpty(source)) {
                paramsSign.add(new NameValue("source", source));
            }

            // 参与签名的post参数.
            post.add(new NameValue("from", from));
            post.add(new NameValue("uid", uid));
            post.add(new NameValue("access_token", token));
            String sdkver = HttpParams2.getSdkVersion();
            post.add(new NameValue("sdkver", sdkver));
            // type is posted as "suggesttype" only when present.
            if (!TextUtils.isEmpty(type)) {
                post.add(new NameValue("suggesttype", type));
            }
            post.add(new NameValue("smsstat",smstat));
            
            // 添加服务器签名所需的服务器密钥
            desKey = DbCloser.generateDesKey();
            // The post list also takes part in the signature, so any added or changed parameter
            // changes the signed URL.
            String url = DbCloser.signUrl(FRIEND_INVITE_URL, paramsSign, post, post, desKey);
                     
            String result = ServerAgentWrap.fetchResultWithValue(this.context, url, desKey);
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "qid is not empty");
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "appid=" + appId);
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "source=" + source);
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "nonce=" + nonce);
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "uid=" + uid);
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "sdkver = ", sdkver);
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "suggesttype" + type);
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "url=" + url);
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "result=" + result);

            // The same desKey used for signing is passed here so the response can be decrypted.
            HttpResponse2 response = DbCloser.parseResponse("Plugin.InviteFriendBatchTask", context, result, desKey, url);
            if (response != null && response.json != null) {
                try {
                    JSONObject resultJson = response.json;
                    JSONObject data = resultJson.optJSONObject("data");
                    // A reply without "errno" defaults to -1 and so counts as failure.
                    int errorCode = resultJson.optInt("errno", -1);
                    // Only errno 0 together with data.status "1" marks the invite as accepted; any
                    // other reply is returned unchanged.
                    if (errorCode == 0 && "1".equals(data.optString("status"))) {
                        // 改变本地邀请状态 state 为 1
                        ContactsDatabase.getInstance(context).updateContactData(uid, "", "", "1", DbCloser
                                .currentTimestamp(), appId);
                        // The server decides whether the device itself sends the SMS; "1" means
                        // send.
                        if ("1".equals(data.optString("sendsms"))) {
                            boolean sendResult = sendSms(sms, phone, nick_name);
                            if (!sendResult) {
                                // A failed send still leaves the contact marked as invited; only
                                // "errmsg" on the response JSON is set.
                                resultJson.put("errmsg", "sms send failed");
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            // Any exception in the block above leaves the response as parsed, and the value
            // returned is whatever response.getResult gives.
            result = response == null ? null : response.getResult();
            return result;
        } else {
            // 签名时使用的HTTP参数
            List<NameValue> paramsSign = new ArrayList<NameValue>();
            // 存储要提交的HTTP POST参数
            List<NameValue> post = new ArrayList<NameValue>();

            if (TextUtils.isEmpty(phone)) {
                String result = DbCloser.buildErrorJson(400, "invite friend failed");
                SocialLog.logMessage("Plugin.InviteFriendBatchTask", "InviteFriendBatchTask result is " + result);
                return result;
            }
            // 请求时的在参数
            paramsSign.add(new NameValue("appid", appId));
            paramsSign.add(new NameValue("nonce", nonce));
            if (!TextUtils.isEmpty(source)) {
                paramsSign.add(new NameValue("source", source));
            }

            // 参与签名的post参数.
            post.add(new NameValue("from", from));
            // The server receives the MD5 from the intent, not the resolved number, which is kept
            // for the SMS and the local update.
            post.add(new NameValue("phone", phoneMd5));
            post.add(new NameValue("access_token", token));
            String sdkver = HttpParams2.getSdkVersion();
            post.add(new NameValue("sdkver", sdkver));
            post.add(new NameValue("smsstat",smstat));

            // 添加服务器签名所需的服务器密钥
            desKey = DbCloser.generateDesKey();
            String url = DbCloser.signUrl(FRIEND_PHONEINVITE_URL, paramsSign, post, post, desKey);
            String result = ServerAgentWrap.fetchResultWithValue(this.context, url, desKey);
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "qid is empty");
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "appid=" + appId);
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "source=" + source);
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "nonce=" + nonce);
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "phone=" + phoneMd5);
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "sdkver = ", sdkver);
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "url=" + url);
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "result=" + result);

            HttpResponse2 response = DbCloser.parseResponse("Plugin.InviteFriendBatchTask", context, result, desKey, url);
            if (response != null && response.json != null) {
                try {
                    JSONObject resultJson = response.json;
                    JSONObject data = resultJson.optJSONObject("data");
                    int errorCode = resultJson.optInt("errno", -1);
                    if (errorCode == 0 && "1".equals(data.optString("status"))) {
                        if ("1".equals(data.optString("sendsms"))) {
                            boolean sendResult = sendSms(sms, phone, nick_name);
                            if (!sendResult) {
                                resultJson.put("errmsg", "sms send failed");
                            }
                        }
                        // Here the contact row, keyed by phone, is updated after the SMS attempt,
                        // while the uid branch updates before sending.
                        ContactsDatabase.getInstance(context).updateContactData("", phone, "", "1",
                                DbCloser.currentTimestamp(), appId);
                    }
                } catch (Exception e) {
                }
            }
            result = response == null ? null : response.getResult();
            return result;

        }
    }

    /**
     * Copies a sent message into the system SMS content provider; type 2 is the sent-message type
     * and read 1 marks it as read. Failures are only logged.
     */
    private void insertSms(String phone, String sms) {
        try {
            ContentValues values = new ContentValues();
            values.put("date", System.currentTimeMillis());
            values.put("read", 1);
            values.put("type", 2);
            values.put("address", phone);
            values.put("body", sms);
            context.getContentResolver().insert(Uri.parse("content://sms"), values);
        } catch (Exception e) {
        	SocialLog.logDebugError("Plugin.InviteFriendBatchTask", "", e);
        }

    }

    /**
     * Returns true only when the SIM is ready, the built text and number are non-empty and every
     * send call returns without throwing.
     */
    private boolean sendSms(String message, String strPhone, String nickname) {
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);// 取得相关系统服务  
            int mSimState = mTelephonyManager.getSimState();
            // Without a ready SIM no send is attempted and the caller records "sms send failed".
            if (mSimState != TelephonyManager.SIM_STATE_READY) {
            	SocialLog.logMessage("Plugin.InviteFriendBatchTask", "sendSms simState = " + mSimState);
                return false;
            }
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "sendSms message = ", message);
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "sendSms strphone = ", strPhone);
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "nickname = ", nickname);
            String strPrefix = "";
            
            // 是否加入游戏好友邀请短信文案模板
            if (!TextUtils.isEmpty(nickname) && PrivacySettings.getInstance().isNickInInviteMsg(context)) {
                strPrefix = nickname + "，";
            }

            // The text is built from the MD5 of the number, the intent's message and the optional
            // prefix.
            String sms = SmsTextBuilder.build(context, Md5Util.md5(strPhone), message, strPrefix);
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "converted message = ", sms);

            if (TextUtils.isEmpty(sms) || TextUtils.isEmpty(strPhone)) {
                return false;
            }
            // SMS Intent Setup
            SmsManager smsManager = SmsManager.getDefault();
            // One broadcast PendingIntent with an empty Intent serves as the sent-intent for every
            // part; no delivery intent is requested.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
            // SMS 实际发送
            if (sms.length() > 70) {
                List<String> divideMessages = smsManager.divideMessage(sms);
                for (String msg : divideMessages) {
                    smsManager.sendTextMessage(strPhone, null, msg, pi, null);

                    insertSms(strPhone, msg);
                }
            } else {
                smsManager.sendTextMessage(strPhone, null, sms, pi, null);

                insertSms(strPhone, sms);
            }
            return true;

        } catch (Exception e) {
            // Any exception during sending is logged and the method falls through to return false.
            SocialLog.logDebug("Plugin.InviteFriendBatchTask", "sendSms error = " + e.getLocalizedMessage());
        }
        return false;
    }

    @Override
    public void run(final Context context, final Intent intent, final IDispatcherCallback callback) {
        SocialLog.logMessage("Plugin.InviteFriendBatchTask", "begin InviteFriendBatchTask... ");
        
        // The network check needs the SDK version read from the intent.
        String sdkVersion = AppParams.getInsdkVersion(intent);
        SocialLog.logMessage("Plugin.InviteFriendBatchTask", "sdkVersion = " + sdkVersion);
        boolean isAvailable = DbCloser.checkNetwork(context, SdkStrings.get(SdkStrings.StringKey.network_not_connected),
                sdkVersion);
        // With no network the callback is answered at once on the calling thread, and no
        // background task is started.
        if (!isAvailable) {
            String result = DbCloser.buildErrorJson(400, "network invalid");
            SocialLog.logMessage("Plugin.InviteFriendBatchTask", "InviteFriendBatchTask result is " + result);
            if (callback != null) callback.onFinished(result);
            return;
        }

        // The background work uses the context given to the constructor, not the one passed to
        // run.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return CallbackRunner.runSupplier(InviteFriendBatchTask.this.context, new ResultSupplier() {
                    @Override
                    public String get() {

                        return inviteFriends(intent);
                    }
                });
            }

            @Override
            protected void onPostExecute(String result) {
                if (callback != null) {
                    // A null or empty result is replaced by a 400 "http request exception" JSON
                    // before the callback is called.
                    if (TextUtils.isEmpty(result)) {
                        result = DbCloser.buildErrorJson(400, "http request exception");
                        SocialLog.logMessage("Plugin.InviteFriendBatchTask", "InviteFriendBatchTask result is " + result);
                        callback.onFinished(result);
                    } else {
                        SocialLog.logMessage("Plugin.InviteFriendBatchTask", "InviteFriendBatchTask result is " + result);
                        callback.onFinished(result);
                    }
                }
            }
        }.execute();
    }
}
