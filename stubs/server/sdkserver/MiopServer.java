package sdkserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the wukong live-room message server: a loopback TCP socket speaking the frames
 * MiopReadThread reads and writes. Every frame starts with short 6 and a short type: 2 auth
 * ("u:user@domain\nts:..\nsign:..\nauthtype:.." with a short length; the sign must be one the chat
 * auth route issued), 0 heartbeat, 4 ack (short length, node); the server pushes type 3: short
 * length, node "ack:<id>", int length, body of [long msgId, int appId, int length, json].
 * The domain of the auth names the room ("room_<roomid>").
 */
public class MiopServer {

	private static class Conn {
		Socket socket;
		DataOutputStream out;
		volatile String domain;
	}

	private final ServerSocket serverSocket;
	private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
	private final AtomicLong nextId = new AtomicLong(1);
	final Set<String> signs = Collections.synchronizedSet(new java.util.HashSet<String>());
	/** Accepted auth users ("user@domain"), acks received ("ack:<id>"), heartbeats counted. */
	public final List<String> auths = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> acks = Collections.synchronizedList(new ArrayList<String>());
	public volatile int heartbeats;

	MiopServer() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		daemon(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						final Conn conn = new Conn();
						conn.socket = serverSocket.accept();
						conn.out = new DataOutputStream(conn.socket.getOutputStream());
						daemon(new Runnable() {
							@Override
							public void run() {
								read(conn);
							}
						});
					}
				} catch (IOException e) {
					// closed
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "miop-server");
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	/** Connections authenticated for a room domain. */
	public int connections(String domain) {
		int n = 0;
		for (Conn conn : conns) {
			n += domain.equals(conn.domain) ? 1 : 0;
		}
		return n;
	}

	private void read(Conn conn) {
		try {
			DataInputStream in = new DataInputStream(conn.socket.getInputStream());
			while (in.readShort() == 6) {
				short type = in.readShort();
				if (type == 2) {
					String user = null;
					String sign = null;
					for (String line : readString(in).split("\n")) {
						if (line.startsWith("u:")) {
							user = line.substring(2);
						} else if (line.startsWith("sign:")) {
							sign = line.substring(5);
						}
					}
					if (user == null || !user.contains("@") || !signs.contains(sign)) {
						break;
					}
					conn.domain = user.substring(user.indexOf('@') + 1);
					auths.add(user);
					conns.add(conn);
				} else if (type == 4) {
					acks.add(readString(in));
				} else if (type == 0) {
					heartbeats++;
				}
			}
		} catch (IOException e) {
			// closed by the client
		}
		conns.remove(conn);
		try {
			conn.socket.close();
		} catch (IOException e) {
		}
	}

	private static String readString(DataInputStream in) throws IOException {
		byte[] bytes = new byte[in.readUnsignedShort()];
		in.readFully(bytes);
		return new String(bytes, "UTF-8");
	}

	/** Pushes one message (json) to every connection of the room domain. */
	public void push(String domain, String json) throws IOException {
		long id = nextId.getAndIncrement();
		byte[] text = json.getBytes("UTF-8");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(body);
		b.writeLong(id);
		b.writeInt(1);
		b.writeInt(text.length);
		b.write(text);
		byte[] node = ("ack:" + id).getBytes("UTF-8");
		for (Conn conn : conns) {
			if (domain.equals(conn.domain)) {
				synchronized (conn.out) {
					conn.out.writeShort(6);
					conn.out.writeShort(3);
					conn.out.writeShort(node.length);
					conn.out.write(node);
					conn.out.writeInt(body.size());
					conn.out.write(body.toByteArray());
					conn.out.flush();
				}
			}
		}
	}

	/** Closes the socket and every connection (the clients see the connection close). */
	public void close() {
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
		for (Conn conn : conns) {
			try {
				conn.socket.close();
			} catch (IOException e) {
			}
		}
	}
}
