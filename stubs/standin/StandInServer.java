// Stand-in for the remote application server: the real server can't be had, so this small program
// speaks the library's protocol for tests, the example and manual tries.
// It is not the real server and is not shipped in the library jar.
package standin;

import Quarovik.net.SynCompress;
import Quarovik.util.convert;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;

/**
 * Stand-in application server. Options:
 * <pre>
 *   --port N             port on 127.0.0.1 to listen on (0, the default, takes a free one)
 *   --protocol V         protocol version in the startup ack (default 5)
 *   --ack-status S       status of the startup ack (non-zero refuses the session)
 *   --launch-status S    status of the launcher reply (38 = can't run sessions, other = refused)
 *   --compress           ask the client for compression
 *   --encrypt 1|2        ask for encryption level 1 or 2 (TLS 1.2), needs --keystore
 *   --keystore F --storepass P   PKCS12 key store holding the server's key and certificate
 *   --debug HOST:PORT    connect to a client listening in a debug session and serve it
 *   --log F              append the log to F instead of standard output
 *   --idle SECONDS       exit after this long without any session (default 300)
 * </pre>
 */
public final class StandInServer implements AutoCloseable {

	static final int FN_LAUNCH = 38;
	static final int OS_UNIX = 1;

	int port = 0;
	int protocol = 5;
	int ackStatus = 0;
	int launchStatus = 0;
	boolean compress = false;
	int encrypt = 0;
	String keystore = null;
	String storepass = "changeit";
	String debugTarget = null;
	int idleSeconds = 300;
	PrintStream log = System.out;

	private ServerSocket listener;
	private SSLContext tlsContext;
	private final AtomicInteger sessions = new AtomicInteger();
	private final AtomicInteger open = new AtomicInteger();
	final Routines routines = new Routines(this);

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(args);
		if (server.debugTarget != null) {
			server.connectDebug().join();
			return;
		}
		server.start();
		System.out.println("Stand-in server listening on 127.0.0.1 port " + server.port());
		server.acceptLoop.join();
	}

	public StandInServer(String... args) throws Exception {
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			switch (a) {
				case "--port": port = Integer.parseInt(args[++i]); break;
				case "--protocol": protocol = Integer.parseInt(args[++i]); break;
				case "--ack-status": ackStatus = Integer.parseInt(args[++i]); break;
				case "--launch-status": launchStatus = Integer.parseInt(args[++i]); break;
				case "--compress": compress = true; break;
				case "--encrypt": encrypt = Integer.parseInt(args[++i]); break;
				case "--keystore": keystore = args[++i]; break;
				case "--storepass": storepass = args[++i]; break;
				case "--debug": debugTarget = args[++i]; break;
				case "--log": log = new PrintStream(new FileOutputStream(args[++i], true), true, "ISO-8859-1"); break;
				case "--idle": idleSeconds = Integer.parseInt(args[++i]); break;
				default: throw new IllegalArgumentException("Unknown option " + a);
			}
		}
		if (encrypt > 0) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(keystore)) {
				ks.load(in, storepass.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, storepass.toCharArray());
			tlsContext = SSLContext.getInstance("TLSv1.2");
			tlsContext.init(kmf.getKeyManagers(), null, null);
		}
	}

	private Thread acceptLoop;

	/** Listens on 127.0.0.1 and serves each session on a thread of its own. */
	public StandInServer start() throws IOException {
		listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		listener.setSoTimeout(idleSeconds * 1000);
		acceptLoop = new Thread(() -> {
			while (!listener.isClosed()) {
				try {
					Socket s = listener.accept();
					thread(() -> serve(s, false)).start();
				} catch (SocketTimeoutException idle) {
					if (open.get() == 0) {
						log.println("No session for " + idleSeconds + " seconds, stopping");
						close();
					}
				} catch (IOException closed) {
					break;
				}
			}
		}, "stand-in accept");
		acceptLoop.setDaemon(true);
		acceptLoop.start();
		return this;
	}

	/** Debug mode: connects to a client listening at host:port and serves that one session. */
	public Thread connectDebug() {
		String host = debugTarget.substring(0, debugTarget.lastIndexOf(':'));
		int target = Integer.parseInt(debugTarget.substring(debugTarget.lastIndexOf(':') + 1));
		Thread t = thread(() -> {
			try {
				serve(new Socket(host, target), true);
			} catch (IOException e) {
				log.println("Debug connection failed: " + e);
			}
		});
		t.start();
		return t;
	}

	public int port() {
		return listener.getLocalPort();
	}

	public void close() {
		try {
			listener.close();
		} catch (IOException ignore) {
		}
	}

	private static Thread thread(Runnable r) {
		Thread t = new Thread(r, "stand-in session");
		t.setDaemon(true);
		return t;
	}

	/** One session from the launcher request (or, debugging, from the startup ack) to its end. */
	private void serve(Socket socket, boolean debug) {
		open.incrementAndGet();
		Session s = new Session(sessions.incrementAndGet(), socket);
		try {
			if (!debug && !s.launch())
				return;
			s.sendStartupAck(debug);
			if (ackStatus != 0)
				return;
			byte[] ack = s.readFrame();
			if (ack[4] != 'J')
				throw new IOException("Expected the client's ack, got " + text(ack, 4));
			if (!debug && encrypt > 0)
				s.startTls();
			if (!debug)
				s.compressing = compress;
			log.println("Session " + s.id + " started" + (debug ? " (debug)" : " from port " + socket.getPort()));
			while (s.serveOne()) {
			}
		} catch (EOFException end) {
			log.println("Session " + s.id + " closed by the client");
		} catch (Exception e) {
			log.println("Session " + s.id + " ended: " + e);
		} finally {
			routines.sessionEnded(s);
			try {
				socket.close();
			} catch (IOException ignore) {
			}
			open.decrementAndGet();
		}
	}

	static String text(byte[] b, int from) {
		return new String(b, from, b.length - from, StandardCharsets.ISO_8859_1);
	}

	static void le32(byte[] b, int at, int v) {
		System.arraycopy(convert.j2le(v), 0, b, at, 4);
	}

	static int le32(byte[] b, int at) {
		return (int) convert.bytes2j(b, at, 4);
	}

	/** State of one client session. */
	final class Session {
		final int id;
		final Socket socket;
		final DataInputStream in;
		final OutputStream out;
		boolean compressing = false;
		Tls tls = null;
		boolean lastViaTls = false;
		final List<String> events = new ArrayList<>();
		final List<String> cleanups = new ArrayList<>();
		boolean healthy = true;

		Session(int id, Socket socket) {
			this.id = id;
			this.socket = socket;
			try {
				this.in = new DataInputStream(socket.getInputStream());
				this.out = socket.getOutputStream();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		/** Reads the launcher request and answers it; false when the launch is refused. */
		boolean launch() throws IOException {
			byte[] req = readPlain(readHead());
			if (req.length < 8 || req[4] != FN_LAUNCH)
				throw new IOException("Not a launcher request");
			byte[] reply = new byte[32];
			le32(reply, 0, reply.length);
			reply[4] = FN_LAUNCH;
			le32(reply, 8, 24);                  // error offset
			le32(reply, 12, launchStatus);
			le32(reply, 16, (int) (System.currentTimeMillis() / 1000));
			reply[20] = OS_UNIX;                 // os type, then endian 0 (little) and int size 0
			out.write(reply);
			out.flush();
			if (launchStatus != 0)
				log.println("Session " + id + ": launch refused with status " + launchStatus);
			return launchStatus == 0;
		}

		void sendStartupAck(boolean debug) throws IOException {
			byte[] ack = new byte[52];
			le32(ack, 0, ack.length);
			le32(ack, 4, ackStatus);
			le32(ack, 8, protocol);
			ack[12] = OS_UNIX;                   // endian 0 (little), int size 0
			String challenge = (!debug && compress ? "1" : "0") + (debug ? 0 : encrypt);
			String field = (System.currentTimeMillis() / 1000) + ";" + challenge;
			byte[] f = String.format("%-37s", field).getBytes(StandardCharsets.ISO_8859_1);
			System.arraycopy(f, 0, ack, 15, 37);
			out.write(ack);
			out.flush();
		}

		void startTls() throws IOException {
			tls = new Tls(tlsContext.createSSLEngine());
			tls.handshake();
		}

		/** Serves one request; false after the shutdown packet. */
		boolean serveOne() throws Exception {
			byte[] frame = readFrame();
			if (compressing)
				frame = SynCompress.uncompress(frame);
			String request = text(frame, 4);
			if (request.startsWith("S")) {
				log.println("Session " + id + " shut down");
				routines.sessionEnded(this);
				byte[] bye = new byte[4];
				le32(bye, 0, 4);
				out.write(bye);                  // raw, whatever the session negotiated
				out.flush();
				return false;
			}
			String reply = routines.call(this, request);
			byte[] payload = reply.getBytes(StandardCharsets.ISO_8859_1);
			byte[] answer = new byte[4 + payload.length];
			le32(answer, 0, answer.length);
			System.arraycopy(payload, 0, answer, 4, payload.length);
			if (compressing)
				answer = SynCompress.compress(answer);
			if (lastViaTls) {
				tls.write(answer);
			} else {
				out.write(answer);
				out.flush();
			}
			return true;
		}

		/**
		 * A frame as the client sends it: plain (at level 1 with the length's high byte marked),
		 * or over TLS at level 2 and for level-1 calls flagged for encryption.
		 */
		byte[] readFrame() throws IOException {
			if (tls != null && tls.pendingFrame()) {
				lastViaTls = true;
				return tls.readFrame(null);
			}
			byte[] head = readHead();
			lastViaTls = tls != null && !(encrypt == 1 && (head[3] & 0x80) != 0);
			if (lastViaTls)
				return tls.readFrame(head);
			head[3] &= 0x7f;
			return readPlain(head);
		}

		private byte[] readHead() throws IOException {
			byte[] head = new byte[4];
			in.readFully(head);
			return head;
		}

		private byte[] readPlain(byte[] head) throws IOException {
			int len = le32(head, 0);
			if (len < 4)
				throw new IOException("Bad frame length " + len);
			byte[] frame = new byte[len];
			System.arraycopy(head, 0, frame, 0, 4);
			in.readFully(frame, 4, len - 4);
			return frame;
		}

		/** Server side of TLS over the session's own socket, through an SSLEngine. */
		final class Tls {
			final SSLEngine engine;
			final ByteArrayOutputStream plain = new ByteArrayOutputStream();
			ByteBuffer app;
			ByteBuffer net;

			Tls(SSLEngine engine) {
				this.engine = engine;
				engine.setUseClientMode(false);
				engine.setEnabledProtocols(new String[] { "TLSv1.2" });
				app = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
				net = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
			}

			void handshake() throws IOException {
				engine.beginHandshake();
				HandshakeStatus hs = engine.getHandshakeStatus();
				while (hs != HandshakeStatus.FINISHED && hs != HandshakeStatus.NOT_HANDSHAKING) {
					if (hs == HandshakeStatus.NEED_TASK) {
						Runnable task;
						while ((task = engine.getDelegatedTask()) != null)
							task.run();
					} else if (hs == HandshakeStatus.NEED_WRAP) {
						wrap(ByteBuffer.allocate(0));
					} else {
						unwrapRecord(null);
					}
					hs = engine.getHandshakeStatus();
				}
			}

			boolean pendingFrame() {
				return plain.size() > 0;
			}

			/** Unwraps records until a whole frame has arrived; head holds a record's first bytes. */
			byte[] readFrame(byte[] head) throws IOException {
				while (true) {
					byte[] have = plain.toByteArray();
					if (have.length >= 4 && have.length >= le32(have, 0)) {
						int len = le32(have, 0);
						plain.reset();
						plain.write(have, len, have.length - len);
						byte[] frame = new byte[len];
						System.arraycopy(have, 0, frame, 0, len);
						return frame;
					}
					unwrapRecord(head);
					head = null;
				}
			}

			private void unwrapRecord(byte[] head) throws IOException {
				byte[] hdr = new byte[5];
				int got = 0;
				if (head != null) {
					System.arraycopy(head, 0, hdr, 0, 4);
					got = 4;
				}
				in.readFully(hdr, got, 5 - got);
				int len = (hdr[3] & 0xff) << 8 | (hdr[4] & 0xff);
				byte[] record = new byte[5 + len];
				System.arraycopy(hdr, 0, record, 0, 5);
				in.readFully(record, 5, len);
				ByteBuffer src = ByteBuffer.wrap(record);
				while (src.hasRemaining()) {
					app.clear();
					SSLEngineResult r = engine.unwrap(src, app);
					if (r.getStatus() != SSLEngineResult.Status.OK)
						throw new IOException("TLS: " + r.getStatus());
					plain.write(app.array(), 0, app.position());
					if (r.bytesConsumed() == 0)
						break;
				}
			}

			void write(byte[] frame) throws IOException {
				wrap(ByteBuffer.wrap(frame));
			}

			private void wrap(ByteBuffer src) throws IOException {
				do {
					net.clear();
					SSLEngineResult r = engine.wrap(src, net);
					if (r.getStatus() != SSLEngineResult.Status.OK)
						throw new IOException("TLS: " + r.getStatus());
					out.write(net.array(), 0, net.position());
				} while (src.hasRemaining());
				out.flush();
			}
		}
	}
}
