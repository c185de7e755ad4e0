package com.qihoo.gamecenter.sdk.wukong.net;

import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;

import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * 直播间消息连接：连上消息服务器后由MiopReadThread认证、心跳、收取推送。
 */
public class MiopClient {

    /** code：3 收到消息，2 连接断开。 */
    public interface MiopCallback {
        void onEvent(int code, MiopMessage msg);
    }

    private final MiopCallback callback;
    private MiopReadThread readThread;
    private Selector selector;

    public MiopClient(MiopCallback callback) {
        this.callback = callback;
    }

    /** 阻塞连接，须在子线程调用。 */
    public synchronized boolean connect(String host, int port, String user, String domain,
                                        String ts, String sign, String authType) {
        try {
            SocketChannel channel = SocketChannel.open(new InetSocketAddress(host, port));
            channel.configureBlocking(false);
            selector = Selector.open();
            channel.register(selector, SelectionKey.OP_READ);
            readThread = new MiopReadThread(callback);
            readThread.start4(channel, selector, user, domain, ts, sign, authType);
            return true;
        } catch (Throwable e) {
            WukongLog.error("MiopClient", "connect error: ", e);
            return false;
        }
    }

    public synchronized void close() {
        if (readThread != null) {
            readThread.stop();
            selector.wakeup();
            readThread = null;
        }
    }
}
