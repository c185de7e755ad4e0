package com.qihoo.gamecenter.sdk.wukong.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.http.SdkSettings;
import com.qihoo.gamecenter.sdk.wukong.api.WukongUrls;
import com.qihoo.gamecenter.sdk.wukong.net.callback.MessageListener;
import com.qihoo.gamecenter.sdk.wukong.net.callback.SendCallback;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 直播间会话：上报观看、取聊天认证并连上消息服务器，把消息在主线程转给监听者；聊天消息经HTTP发送。
 */
public class GameVideoStats {

    private static final String TAG = "GameVideoStats";
    private static GameVideoStats instance = null;

    private final List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MiopClient client = null;
    private boolean cleared = false;

    private final MiopClient.MiopCallback miopCallback = new MiopClient.MiopCallback() {
        @Override
        public void onEvent(final int code, final MiopMessage msg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (MessageListener listener : listeners) {
                        listener.onMessage(code, msg);
                    }
                }
            });
        }
    };

    public static synchronized GameVideoStats getInstance() {
        if (instance == null) {
            instance = new GameVideoStats();
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.clear();
            instance = null;
        }
    }

    /** 断开消息连接，去掉所有监听。 */
    public synchronized void clear() {
        cleared = true;
        if (client != null) {
            client.close();
            client = null;
        }
        listeners.clear();
    }

    public void addListener(MessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

    public void register(MessageListener listener) {
        addListener(listener);
    }

    public void unregister(MessageListener listener) {
        removeListener(listener);
    }

    /** 上报观看，然后连上该直播间的消息服务器。 */
    public void reportView(final Context context, final String roomId, final String channel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(context, WukongUrls.getViewReportUrl(context, roomId, channel, false));
                connect(context, roomId);
            }
        }).start();
    }

    public void reportReload(final Context context, final String roomId, final String channel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(context, WukongUrls.getViewReportUrl(context, roomId, channel, true));
            }
        }).start();
    }

    public void sendMessage(final Context context, final String roomId, final String text, final SendCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int errno = -1;
                try {
                    HashMap params = new HashMap();
                    params.put("roomid", roomId);
                    params.put("content", text);
                    String res = SdkSettings.getInstance(context).doPost(
                            HttpUtils.encodeParams(WukongUrls.signParamsMap(context, params)), WukongUrls.getChatSendUrl());
                    errno = content(res).optInt("errno", -1);
                } catch (Throwable e) {
                    WukongLog.error(TAG, "sendMessage error: ", e);
                }
                final int result = errno;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    private void connect(Context context, String roomId) {
        try {
            JSONObject data = request(context, WukongUrls.getChatAuthUrl(context, roomId)).getJSONObject("data");
            MiopClient miop = new MiopClient(miopCallback);
            if (miop.connect(data.getString("host"), data.getInt("port"), data.optString("user"), data.optString("domain"),
                    data.optString("ts"), data.optString("sign"), data.optString("authtype"))) {
                synchronized (this) {
                    if (cleared) {
                        miop.close();
                    } else {
                        client = miop;
                    }
                }
            }
        } catch (Throwable e) {
            WukongLog.error(TAG, "connect error: ", e);
        }
    }

    private static JSONObject request(Context context, String url) {
        return content(SdkSettings.getInstance(context).request(url));
    }

    private static JSONObject content(String res) {
        try {
            return new JSONObject(res).getJSONObject("content");
        } catch (Throwable e) {
            WukongLog.error(TAG, "bad response: ", res);
            return new JSONObject();
        }
    }
}
