package com.qihoo.gamecenter.sdk.support.netdiagnose.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.support.netdiagnose.task2.NetDiagnosticTaskTest;
import com.qihoo.gamecenter.sdk.support.netdiagnose.task2.NetDiagnosticTaskTest.Recorder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

@RunWith(RobolectricTestRunner.class)
public class NetDiagnoseTasksTest {

    @Test
    public void pingLoopbackReportsRepliesAndUnreachableFails() {
        Recorder r = NetDiagnosticTaskTest.run(new PingTask("127.0.0.1"));
        assertTrue(r.text(), r.success);
        assertTrue(r.text(), r.text().contains("3 received") && r.text().contains("from 127.0.0.1") && r.text().contains("time="));

        // the loopback broadcast address: ping refuses it, so no reply comes
        r = NetDiagnosticTaskTest.run(new PingTask("127.255.255.255"));
        assertFalse(r.text(), r.success);
        assertTrue(r.text().contains("退出码: 2"));
        // a host name the pattern check refuses never reaches ping
        r = NetDiagnosticTaskTest.run(new PingTask("bad host"));
        assertFalse(r.success);
    }

    @Test
    public void tracerouteLoopbackReportsItsHop() {
        Recorder r = NetDiagnosticTaskTest.run(new TracerouteTask("127.0.0.1"));
        assertTrue(r.text(), r.success);
        assertTrue(r.text(), r.text().contains("    1.     127.0.0.1"));
        assertFalse(r.text().contains("2. "));

        r = NetDiagnosticTaskTest.run(new TracerouteTask("127.255.255.255"));
        assertFalse(r.success);
    }

    @Test(timeout = 10000)
    public void httpTestReportsStatusAndTimeFromKeepAliveServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = "pong".getBytes();
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
        try {
            Recorder r = NetDiagnosticTaskTest.run(new HttpTestTask("127.0.0.1", server.getAddress().getPort()));
            assertTrue(r.text(), r.success);
            assertTrue(r.text(), r.text().contains("HTTP/1.1 200 OK") && r.text().contains("耗时") && r.text().contains("pong"));
        } finally {
            server.stop(0);
        }
        Recorder closed = NetDiagnosticTaskTest.run(new HttpTestTask("127.0.0.1", closedPort()));
        assertFalse(closed.success);
        assertTrue(closed.text().contains("exec error"));
    }

    @Test(timeout = 60000)
    @ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS on both ends
    public void sslTestReportsHandshakeAndPlainPortFails() throws Exception {
        File ks = File.createTempFile("tls", ".p12");
        ks.delete();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "t",
                "-keyalg", "EC", "-dname", "CN=loopback", "-validity", "1", "-storetype", "PKCS12",
                "-keystore", ks.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        assertTrue(p.waitFor() == 0);
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(ks), "secret".toCharArray());
        ks.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);

        ServerSocket tls = serve(ctx.getServerSocketFactory().createServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1")));
        ServerSocket plain = serve(new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1")));
        try {
            Recorder r = NetDiagnosticTaskTest.run(new SslTestTask("127.0.0.1", tls.getLocalPort()));
            assertTrue(r.text(), r.success);
            assertTrue(r.text(), r.text().contains("会话使用协议: TLSv1.2") && r.text().contains("CN=loopback"));
            assertTrue(r.text(), r.text().contains("不支持协议 SSLv3") || r.text().contains("ssl test error"));

            r = NetDiagnosticTaskTest.run(new SslTestTask("127.0.0.1", plain.getLocalPort()));
            assertFalse(r.text(), r.success);
        } finally {
            tls.close();
            plain.close();
        }
    }

    /** Accepts connections on a daemon thread: TLS sockets finish their handshake, then each is closed. */
    private static ServerSocket serve(final ServerSocket server) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        Socket s = server.accept();
                        try {
                            if (s instanceof SSLSocket) {
                                ((SSLSocket) s).startHandshake();
                            }
                        } finally {
                            s.close();
                        }
                    } catch (IOException e) {
                        // next client
                    }
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return server;
    }

    private static int closedPort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }
}
