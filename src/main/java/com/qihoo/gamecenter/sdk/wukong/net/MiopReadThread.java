/*
 * Runs a socket read loop for a binary framed protocol. start4 stores the channel, selector and
 * credentials through setup, starts a thread on run(), sends an auth frame and schedules a
 * heartbeat every 300 s. run polls the selector, appends the bytes it reads to pendingBuffer, and
 * parseFrames walks the complete frames, keeping any unfinished tail in pendingBuffer for the next
 * read. Type-3 frames named "ack:..." carry bodies that dispatchMessages splits into messages,
 * hands to the callback as event 3, and then acknowledges. When the peer closes or an I/O error
 * occurs, the loop reports event 2, stops and releases everything.
 */
package com.qihoo.gamecenter.sdk.wukong.net;

import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/** miop读取线程类 */
public class MiopReadThread implements Runnable {

	/** 主连接通道 */
	private SocketChannel channel;
	/** 选择器 */
	private Selector selector;
	/** 从通道收消息的缓冲区 */
	private ByteBuffer readBuffer;
	/** 等待解析消息的缓冲区, 粘包分包的操作都在这上 */
	private ByteBuffer pendingBuffer;
	
	/**
	 * Drives sendHeartbeat; it is created in setup and cancelled in stop.
	 */
	private Timer timer;
	
	/**
	 * userName, host, timestamp, sign and authType are kept only for sendAuth to put into the auth
	 * frame.
	 */
	private String userName;
	private String host;
	private String timestamp;
	private String sign;
	private String authType;

	/** 线程运行标识 */
	private boolean running = true; // 判断启动线程
	
	private final String logTag = "WKTVMiopClientReadThreadEx";

	private MiopClient.MiopCallback callback = null; //输入流监听到服务器返回信息
	
	public MiopReadThread(MiopClient.MiopCallback callback) {
		this.callback = callback;
	}

	/**
	 * pendingBuffer holds the unparsed bytes in [0, limit). This method writes len new bytes after
	 * them and rewinds position to 0 so parseFrames sees old and new bytes as one run.
	 */
	private synchronized ByteBuffer appendToPending(ByteBuffer buffer, int len) {
		// If the new bytes don't fit after the pending ones, the pending bytes are dropped. For
		// example, with 100 bytes of space left and len 200, the buffer is emptied and the 200
		// bytes land at index 0.
		if (len > pendingBuffer.capacity() - pendingBuffer.limit()) {
			((Buffer) pendingBuffer).clear();
			((Buffer) pendingBuffer).limit(0);
		}
		((Buffer) pendingBuffer).position(pendingBuffer.limit());
		((Buffer) pendingBuffer).limit(pendingBuffer.limit() + len);
		// Copies from index 0 of the read buffer's array, which holds the fresh data because run
		// clears readBuffer before each read.
		pendingBuffer.put(buffer.array(), 0, len);
		((Buffer) pendingBuffer).position(0);
		return pendingBuffer;
	}

	/**
	 * Each frame starts with a 2-byte magic, which must be 6, and a 2-byte type. Types 6, 7, 11
	 * and 15 carry a 2-byte length and a text, type 3 carries a name and an optional body, and
	 * every other type is the header alone. A frame cut short is rewound to its first byte and
	 * sliced, so the leftover begins exactly at that frame. When exactly 4 bytes remain, the loop
	 * stops and they stay pending.
	 */
	private void parseFrames(SocketChannel sc, ByteBuffer buffer) {
		frames:
		while (buffer.remaining() > 4) {
			// head
			short magic = buffer.getShort();
			short msgType = buffer.getShort();
			System.out.println("opCode == == == "+msgType);
			// Any other magic ends this pass; bytes after the 4 header bytes are kept as the
			// remainder.
			if (magic != 6) {
				break;
			}

			switch (msgType) {
			case 1:
				break;
				
			case 2:
				break;
			case 3:
				
				if (2 > buffer.remaining()) {
					((Buffer) buffer).position(buffer.position() - 4);
					buffer = buffer.slice();
					((Buffer) buffer).position(0);
					break frames;
				}else{
					// Masking makes the length unsigned, 0 to 65535: bytes FF FE give 65534, not
					// -2.
					int nodeNameLen = buffer.getShort() & 0xFFFF;
					if (0 == nodeNameLen) {
						buffer = buffer.slice();
						((Buffer) buffer).position(0);
						break;
					}
					if (nodeNameLen > buffer.remaining()) {
						((Buffer) buffer).position(buffer.position() - 6);
						buffer = buffer.slice();
						((Buffer) buffer).position(0);
						break frames;
					}else{
						byte[] nodeName = new byte[nodeNameLen];
						buffer.get(nodeName);
						String strNodeName = new String(nodeName);
						// Names without the "ack:" prefix are consumed with no body read and no
						// ack sent.
						if (strNodeName != null && strNodeName.startsWith("ack:")) {
							if (4 > buffer.remaining()) {
								((Buffer) buffer).position(buffer.position() - 6 - nodeNameLen);
								buffer = buffer.slice();
								((Buffer) buffer).position(0);
								break frames;
							}else {
								int bodyLen = buffer.getInt();
								if (bodyLen > 0) {
									if (bodyLen > buffer.remaining()) {
										((Buffer) buffer).position(buffer.position() - 10 - nodeNameLen);
										buffer = buffer.slice();
										((Buffer) buffer).position(0);
										break frames;
									}else {
										byte[] body = new byte[bodyLen];
										buffer.get(body);
										dispatchMessages(body);
										// The ack echoes the full node name, prefix included, and
										// is sent only after every message in the body has been
										// dispatched.
										sendAck(nodeName);
									}
								}
							}
						}
					}
				}
				break;
			case 4:
				break;
			case 5:
				break;
			case 6:
				if (2 > buffer.remaining()) {
					((Buffer) buffer).position(buffer.position() - 4);
					buffer = buffer.slice();
					((Buffer) buffer).position(0);
					break frames;
				}
				int resLen = buffer.getShort() & 0xFFFF;
				// A zero length ends parsing: the 6 bytes read so far are dropped and whatever
				// follows them becomes the remainder.
				if (0 == resLen) {
					break frames;
				}
				if (resLen > buffer.remaining()) {
					((Buffer) buffer).position(buffer.position() - 6);
					buffer = buffer.slice();
					((Buffer) buffer).position(0);
					break frames;
				}
				byte[] res = new byte[resLen];
				buffer.get(res);
				String strRes = new String(res);
				if (strRes != null) {
					System.out.println("opCode == 6 res = "+strRes);
				}
				break;
			case 7:
				if (2 > buffer.remaining()) {
					((Buffer) buffer).position(buffer.position() - 4);
					buffer = buffer.slice();
					((Buffer) buffer).position(0);
					break frames;
				}
				int resLen1 = buffer.getShort() & 0xFFFF;
				if (0 == resLen1) {
					break frames;
				}
				if (resLen1 > buffer.remaining()) {
					((Buffer) buffer).position(buffer.position() - 6);
					buffer = buffer.slice();
					((Buffer) buffer).position(0);
					break frames;
				}
				byte[] res1 = new byte[resLen1];
				buffer.get(res1);
				String strRes1 = new String(res1);
				if (strRes1 != null) {
					System.out.println("opCode == 7 res = "+strRes1);
				}
				break;
			case 8:
				break;
			case 9:
				break;
			case 10:
				break;
			case 11:
				if (2 > buffer.remaining()) {
					((Buffer) buffer).position(buffer.position() - 4);
					buffer = buffer.slice();
					((Buffer) buffer).position(0);
					break frames;
				}
				int resLen2 = buffer.getShort() & 0xFFFF;
				if (0 == resLen2) {
					break frames;
				}
				if (resLen2 > buffer.remaining()) {
					((Buffer) buffer).position(buffer.position() - 6);
					buffer = buffer.slice();
					((Buffer) buffer).position(0);
					break frames;
				}
				byte[] res2 = new byte[resLen2];
				buffer.get(res2);
				String strRes2 = new String(res2);
				if (strRes2 != null) {
					System.out.println("opCode == 11 res = "+strRes2);
				}
				break;
			case 12:
				break;
			case 13:
				break;
			case 14:
				break;
			case 15:
				if (2 > buffer.remaining()) {
					((Buffer) buffer).position(buffer.position() - 4);
					buffer = buffer.slice();
					((Buffer) buffer).position(0);
					break frames;
				}
				int resLen3 = buffer.getShort() & 0xFFFF;
				if (0 == resLen3) {
					break frames;
				}
				if (resLen3 > buffer.remaining()) {
					((Buffer) buffer).position(buffer.position() - 6);
					buffer = buffer.slice();
					((Buffer) buffer).position(0);
					break frames;
				}
				byte[] res3 = new byte[resLen3];
				buffer.get(res3);
				String strRes3 = new String(res3);
				if (strRes3 != null) {
					System.out.println("opCode == 15 res = "+strRes3);
				}
				break;
			default:
				break;
			}
			
			// Slicing makes index 0 the start of the next frame, which is what the fixed rewind
			// offsets above assume.
			buffer = buffer.slice();
			((Buffer) buffer).position(0);
		}

		int remaining = buffer.remaining();
		if (remaining > 0) {
			// The tail is copied into its own array first because buffer is a slice sharing
			// pendingBuffer's storage, and storeRemainder writes into that same storage from index
			// 0.
			byte[] remainder = new byte[remaining];
			buffer.get(remainder);
			storeRemainder(remainder);
		} else {
			storeRemainder(null);
		}
	}

	/**
	 * Each message is an 8-byte id, a 4-byte app id, a 4-byte body length and then the body. For
	 * example, a 21-byte input holds a 16-byte header and a 5-byte text and yields one callback.
	 */
	private void dispatchMessages(byte[] msgs) {
		ByteBuffer buffer = ByteBuffer.allocate(msgs.length);
		buffer.put(msgs);
		((Buffer) buffer).position(0);

		while (buffer.remaining() > 0) {
			// 16 bytes or fewer can't hold a header plus any body, so the rest is ignored.
			if (buffer.remaining() <= 16) {
				break;
			}
			long messageId = buffer.getLong();
			// getInt is signed and is only widened to long, so an app id with the top bit set
			// becomes negative.
			long appId = buffer.getInt();
			int bodyLen = buffer.getInt();
			// A zero or negative length consumes just the 16-byte header and moves on to the next
			// message.
			if (bodyLen <= 0) {
				continue;
			}
			if (buffer.remaining() < bodyLen) {
				break;
			}
			byte[] body = new byte[bodyLen];
			buffer.get(body);
			String message = new String(body);
			if (message != null) {
				WukongLog.info(logTag, "messageId=" + messageId + ", appId=" + appId + ", message=" + message);
				if (null != callback) {
					final MiopMessage wukongMessage = new MiopMessage(messageId, appId, message);
					// Messages rejected by isValid are logged and never reach the callback.
					if (wukongMessage.isValid()) {
						callback.onEvent(3, wukongMessage);
					} else {
						WukongLog.info(logTag, "msg data invalid!");
					}
				}
			}
		}
	}

	private synchronized void releaseResources() {
		WukongLog.info(logTag, "threadClear");

		if (null != readBuffer) {
			((Buffer) readBuffer).clear();
			readBuffer = null;
		}
		if (null != pendingBuffer) {
			((Buffer) pendingBuffer).clear();
			pendingBuffer = null;
		}
		if (null != channel) {
			try {
				channel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			channel = null;
		}
		if (null != selector) {
			try {
				selector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			selector = null;
		}
	}

	/**
	 * Replaces the pending contents with the remainder, which starts at index 0 and sets the
	 * limit; null leaves it empty, with limit 0.
	 */
	private synchronized void storeRemainder(byte[] remainder) {
		((Buffer) pendingBuffer).clear();
		((Buffer) pendingBuffer).position(0);
		((Buffer) pendingBuffer).limit(0);

		if (null != remainder) {
			((Buffer) pendingBuffer).limit(remainder.length);
			pendingBuffer.put(remainder, 0, remainder.length);
		}
	}

	/**
	 * A bare 4-byte frame: magic 6 and type 0. It is skipped when the channel has already been
	 * released.
	 */
	private synchronized void sendHeartbeat() {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.putShort((short) 6);
		buffer.putShort((short) 0);
		((Buffer) buffer).position(0);
		if (null != channel) {
			try {
				channel.write(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Type-4 frame: magic 6, a 2-byte name length and the node name.
	 */
	private void sendAck(byte[] nodeName) {
		
		ByteBuffer buffer = ByteBuffer.allocate(6 + nodeName.length);
		buffer.putShort((short) 6);
		buffer.putShort((short) 4);
		buffer.putShort((short) nodeName.length);
		buffer.put(nodeName);
		((Buffer) buffer).position(0);
		try {
			channel.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 发送注册认证包*/
	private void sendAuth() {
		
		// The auth text reads "u:user@host", "ts:...", "sign:..." and "authtype:..." on separate
		// lines, with no trailing newline. It is sent as a type-2 frame with a 2-byte length and
		// the default-charset bytes.
		StringBuilder sb = new StringBuilder();
		
		sb.append("u").append(":").append(userName).append("@").append(host).append("\n");
		sb.append("ts").append(":").append(timestamp).append("\n");
		sb.append("sign").append(":").append(sign).append("\n");
		sb.append("authtype").append(":").append(authType);
		
		// the signature is left out of the log
		WukongLog.info(logTag, "u:" + userName + "@" + host + "\nts:" + timestamp + "\nauthtype:" + authType);
		byte[] authStr = sb.toString().getBytes();
		ByteBuffer buffer = ByteBuffer.allocate(6 + authStr.length);
		buffer.putShort((short) 6);
		buffer.putShort((short) 2);
		buffer.putShort((short) authStr.length);
		buffer.put(authStr);
		((Buffer) buffer).position(0);
		try {
			channel.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears running and halts heartbeats. run() notices once a select returns with nothing ready,
	 * and after that start4 refuses to start this instance again.
	 */
	public synchronized void stop() {
		WukongLog.info(logTag, "stop");
		running = false;
		
		if (null != timer) {
			timer.cancel();
		}
	}

	/**
	 * Allocates a 1 MiB read buffer and a 5 MiB pending buffer; a pending limit of 0 means no
	 * leftover bytes yet.
	 */
	public void setup(SocketChannel sc, Selector s, String userName, String host, 
			String timestamp, String sign, String authType) {
		channel = sc;
		selector = s;

		readBuffer = ByteBuffer.allocate(1048576);
		pendingBuffer = ByteBuffer.allocate(5 * 1048576);
		((Buffer) pendingBuffer).limit(0);
		
		timer = new Timer();
		
		this.userName = userName;
		this.host = host;
		this.timestamp = timestamp;
		this.sign = sign;
		this.authType = authType;
	}

	/** 开启miop监听 */
	public synchronized void start4(SocketChannel sc, Selector s, String userName, String host, 
			String timestamp, String sign, String authType) {
		
		// Once stop has run, running stays false, so a stopped instance is never restarted.
		if (!running) {
			WukongLog.info(logTag, "start mStart = false");
			return;
		}
		
		setup(sc, s, userName, host, timestamp, sign, authType);
		// setup has already filled every field the new thread reads. Auth goes out right after,
		// and the first heartbeat at delay 0, then every 300,000 ms.
		new Thread(this).start();
		sendAuth();
		
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendHeartbeat();
			}
		}, 0, 300 * 1000);
	}

	/**
	 * numConnectClose is 1 while the connection is open and 0 once a close or error has been seen;
	 * it stays 0 and drives the exit.
	 */
	@Override
	public void run() {
		int numRead = 0;
		int numConnectClose = 1;

		while (running) {

			try {
				// Waits at most 500 ms; when nothing is ready, the outer loop re-checks running.
				while (selector.select(500) > 0) {
					Iterator<SelectionKey> it = selector.selectedKeys().iterator();

					while (it.hasNext()) {
						SelectionKey key = it.next();

						if (key.isReadable()) {
							SocketChannel tempChannel = (SocketChannel) key.channel();
							((Buffer) readBuffer).clear();

							numRead = 0;
							int nTemp;
							// Reads until read returns 0, because nothing more is available or the
							// 1 MiB buffer is full, or -1 at end of stream; anything left is
							// picked up on the next select.
							do {
								nTemp = tempChannel.read(readBuffer);
								numRead += nTemp;
							} while (0 != nTemp && -1 != nTemp);

							if (-1 == nTemp) {
								WukongLog.info(logTag, "connect close numRead == -1");
								numConnectClose = 0;
							}

							if (0 == numConnectClose)
								break;

							if (numRead > 0) {
								ByteBuffer buffer = appendToPending(readBuffer, numRead);
								parseFrames(tempChannel, buffer);
							}
						}

						// A selector never removes handled keys from its selected set, so this
						// removal keeps the key from being handled again without new data.
						selector.selectedKeys().remove(key);
					}

					if (0 == numConnectClose)
						break;
				}
			} catch (IOException e) {
				WukongLog.info(logTag, "connect close IOException");
				e.printStackTrace();
				numConnectClose = 0;
			} catch (ClosedSelectorException e) {
				WukongLog.info(logTag, "connect close ClosedSelectorException");
				e.printStackTrace();
				numConnectClose = 0;
			}

			// On close or error, the loop stops heartbeats, reports event 2 once and leaves; after
			// the loop, releaseResources closes the channel and selector on this thread.
			if (0 == numConnectClose) {
				stop();
				if (null != callback) {
					callback.onEvent(2, null);
				}
				break;
			}
		}

		// Reached however the loop ends; close errors are printed and ignored, and every field is
		// set to null.
		releaseResources();
	}
}
