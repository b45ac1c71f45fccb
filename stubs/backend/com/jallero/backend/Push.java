// Part of the backend stand-in: the push server on 127.0.0.1:9009 (plain TCP) that PushSocket subscribes to.
package com.jallero.backend;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the store's list "pushMessages" {seq (long), title, content, target, mid, userId, timeStamp,
 * isAlarm}. A client subscribes with 45 big-endian bytes: 0x02, queue id (2), 32 ASCII hex chars
 * (MD5 of its subscriber id), last seq id (8), server id (2), and gets one byte back, 0 = OK. Then
 * it gets, in seq order, every message with a seq above its last seq id, and later every message
 * added to the list (looked at every ~200 ms) until it goes away. Lone bytes from the client
 * (its 0x00 ping every 2 hours) are read and dropped.
 * <p>
 * A frame, sent with one write: server id (2), queue id (2), seq (8), L = 1 + body length (4),
 * all little-endian (PushSocket reverses each field), one marker byte the client drops, the body
 * (the message without "seq" as UTF-8 JSON), a trailer byte 0. PushSocket reads a body of
 * 1024 bytes or more in pieces that may split a frame or a UTF-8 character, so longer bodies are
 * left out.
 */
public final class Push {

	public static final int PORT = 9009;
	public static final short SERVER_ID = 1;
	/** The most body bytes PushSocket takes with a single read. */
	public static final int MAX_BODY = 1023;
	static final int POLL_MS = 200;
	static final byte MARKER = 0;
	static final byte OK = 0;
	static final byte PROTOCOL_ERROR = 1;

	private final Store store;
	private final ServerSocket server;

	private Push(Store store, ServerSocket server) {
		this.store = store;
		this.server = server;
	}

	/** Binds 127.0.0.1:9009 and accepts on a daemon thread, each connection on its own daemon thread. */
	static Push start(Store store) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
		final Push push = new Push(store, ss);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				push.accept();
			}
		}, "push-accept");
		t.setDaemon(true);
		t.start();
		return push;
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(s);
					}
				}, "push-" + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// keep accepting; a closed server socket ends the loop
			}
		}
	}

	private void serve(Socket s) {
		try (Socket sock = s) {
			sock.setTcpNoDelay(true);
			sock.setSoTimeout(30000);
			DataInputStream in = new DataInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			// the client writes the request in several pieces, so read it whole
			byte[] req = new byte[45];
			in.readFully(req);
			ByteBuffer r = ByteBuffer.wrap(req); // big-endian
			if (r.get() != 2) {
				out.write(PROTOCOL_ERROR);
				out.flush();
				return;
			}
			short queueId = r.getShort();
			r.position(r.position() + 32); // MD5 hex of the subscriber id, not checked
			long seen = r.getLong();
			out.write(OK);
			out.flush();
			sock.setSoTimeout(POLL_MS);
			while (true) {
				seen = sendNew(out, queueId, seen);
				try {
					if (in.read() < 0) {
						return; // EOF
					}
					// a heartbeat (0x00) or any other lone byte: dropped
				} catch (SocketTimeoutException e) {
					// nothing from the client; look for new messages again
				}
			}
		} catch (IOException | RuntimeException e) {
			// connection gone or broken: close quietly
		}
	}

	/** Sends the messages with a seq above seen, in seq order; returns the highest seq looked at. */
	private long sendNew(OutputStream out, short queueId, long seen) throws IOException {
		List<Object[]> todo = new ArrayList<Object[]>();
		synchronized (store.state) {
			List<Map<String, Object>> all = store.list("pushMessages");
			if (all != null) {
				for (Map<String, Object> m : all) {
					long seq = ((Number) m.get("seq")).longValue();
					if (seq > seen) {
						Map<String, Object> body = new LinkedHashMap<String, Object>(m);
						body.remove("seq");
						todo.add(new Object[] { seq, Json.write(body) });
					}
				}
			}
		}
		todo.sort(Comparator.comparingLong(o -> (Long) o[0]));
		for (Object[] t : todo) {
			long seq = (Long) t[0];
			byte[] body = ((String) t[1]).getBytes(StandardCharsets.UTF_8);
			if (body.length > MAX_BODY) {
				System.err.println("push stand-in: message seq " + seq + " left out, body " + body.length + " > " + MAX_BODY + " bytes");
			} else {
				out.write(frame(queueId, seq, body));
				out.flush();
			}
			seen = Math.max(seen, seq);
		}
		return seen;
	}

	static byte[] frame(short queueId, long seq, byte[] body) {
		ByteBuffer f = ByteBuffer.allocate(2 + 2 + 8 + 4 + 1 + body.length + 1).order(ByteOrder.LITTLE_ENDIAN);
		f.putShort(SERVER_ID).putShort(queueId).putLong(seq).putInt(1 + body.length);
		f.put(MARKER).put(body).put((byte) 0);
		return f.array();
	}
}
