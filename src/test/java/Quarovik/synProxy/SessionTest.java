/*
 * Opens sessions in each way SynergyWebProxy offers: by host name or address and port, with a
 * local port range, from a properties file, and in debug mode, where the proxy listens and the
 * server connects in. Session numbers and client ports are read back from the server log and
 * checked against the requested ranges. Trace files show the packets the proxy sent.
 */
package Quarovik.synProxy;

import static Quarovik.TestSupport.LOCAL;
import static Quarovik.TestSupport.freePort;
import static Quarovik.TestSupport.properties;
import static Quarovik.TestSupport.read;
import static Quarovik.TestSupport.standIn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Quarovik.synTypes.synDec;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/** Opening sessions by host and port, from a properties file, and debugging. */
class SessionTest {
	@TempDir
	Path dir;

	/** The client ports the stand-in logged, indexed by session number less one. */
	private int[] clientPorts(Path log) throws Exception {
		// Each match fills the slot for its session number less one. Sessions without a log line
		// stay 0, and a fourth session would throw ArrayIndexOutOfBoundsException.
		Matcher m = Pattern.compile("Session (\\d+) started from port (\\d+)").matcher(read(log));
		int[] ports = new int[3];
		while (m.find())
			ports[Integer.parseInt(m.group(1)) - 1] = Integer.parseInt(m.group(2));
		return ports;
	}

	@Test
	void sessionByHostAndPort() throws Exception {
		Path log = dir.resolve("server.log");
		// The free port found here starts a 21-port range, min to min + 20, for the client end of
		// the third session.
		int min = freePort();
		try (StandInServer server = standIn(log)) {
			SynergyWebProxy[] sessions = { new SynergyWebProxy("127.0.0.1", server.port(), LOCAL),
					new SynergyWebProxy(InetAddress.getByName("127.0.0.1"), server.port(), LOCAL),
					new SynergyWebProxy("127.0.0.1", server.port(), LOCAL, min, min + 20, false, null) };
			for (int i = 0; i < sessions.length; i++) {
				// SESSION_ID returns the server's session count, so the three constructors give 1,
				// 2 and 3 in order.
				assertEquals(i + 1, ((synDec) sessions[i].xcall("SESSION_ID")).value());
				sessions[i].sendShutdownMessage();
			}
		}
		// Index 2 is session 3, the only one given a local port range.
		int bound = clientPorts(log)[2];
		assertTrue(bound >= min && bound <= min + 20, "bound " + bound);
		assertTrue(read(log).contains("Session 3 shut down"));
	}

	@Test
	void sessionFromPropertiesFile() throws Exception {
		Path log = dir.resolve("server.log");
		Path trace = dir.resolve("trace.log");
		int min = freePort();
		try (StandInServer server = standIn(log)) {
			// Values go through String.valueOf, so the ports, the log path and the timeout are
			// stored as text.
			File ini = properties(dir.resolve("xfNetLnk.ini"), "xf_RemoteHostName", "127.0.0.1", "xf_RemotePort",
					server.port(), "xf_LocalMinPort", min, "xf_LocalMaxPort", min + 20, "xf_DebugOutput", "true",
					"xf_LogFile", trace, "xf_SessionLingerTimeout", 7);
			SynergyWebProxy proxy = new SynergyWebProxy(LOCAL, ini);
			// xf_SessionLingerTimeout sets the remote call timeout, here 7 seconds in place of the
			// default 1800.
			assertEquals(7, proxy.getRemoteCallTimeout());
			assertEquals(5, ((synDec) proxy.xcall("SUM_DE", new synDec(2), new synDec(3))).value());
			proxy.sendShutdownMessage();
			// This constructor takes the host beside the file, and its client port must still fall
			// in the file's range.
			proxy = new SynergyWebProxy("127.0.0.1", LOCAL, ini);
			proxy.sendShutdownMessage();
		}
		for (int i = 0; i < 2; i++)
			assertTrue(clientPorts(log)[i] >= min && clientPorts(log)[i] <= min + 20);
		String traced = read(trace);
		// The trace shows the call packet: J and the routine name, the argument count, then each
		// argument as type and length, #, value and ;.
		assertTrue(traced.contains("JSUM_DE;2;DE1#2;DE1#3;"), traced);
		assertTrue(traced.contains("Communicate timeout = 7 seconds"), traced);
	}

	@Test
	void badPropertiesAreRefused() throws Exception {
		// The rows, in order: no keys, no host, no port, a non-numeric port, a minimum without a
		// maximum, a non-numeric minimum, a maximum without a minimum, and a minimum above the
		// maximum.
		Object[][] bad = { {}, { "xf_RemotePort", 2356 }, { "xf_RemoteHostName", "h" },
				{ "xf_RemoteHostName", "h", "xf_RemotePort", "x" },
				{ "xf_RemoteHostName", "h", "xf_RemotePort", 2356, "xf_LocalMinPort", 1024 },
				{ "xf_RemoteHostName", "h", "xf_RemotePort", 2356, "xf_LocalMinPort", "low" },
				{ "xf_RemoteHostName", "h", "xf_RemotePort", 2356, "xf_LocalMaxPort", 1024 },
				{ "xf_RemoteHostName", "h", "xf_RemotePort", 2356, "xf_LocalMinPort", 3000, "xf_LocalMaxPort", 2999 } };
		for (Object[] props : bad) {
			// Each row overwrites the same file before the constructor reads it.
			File ini = properties(dir.resolve("bad.ini"), props);
			assertThrows(SynProxyBadPropsException.class, () -> new SynergyWebProxy(LOCAL, ini));
		}
	}

	@Test
	void debugSessionsListenInTheirRange() throws Exception {
		Path log = dir.resolve("server.log");
		int base = freePort();
		byte[] ip = InetAddress.getLocalHost().getAddress();
		// The second range lies above the first, so its port comes from its own range.
		for (int min : new int[] { base, base + 10 }) {
			// This debug constructor returns while still only listening, on a port between min and
			// min + 2. The server connects afterward.
			SynergyWebProxy proxy = new SynergyWebProxy(LOCAL, true, null, min, min + 2);
			int port = Integer.parseInt(proxy.getlisten_port());
			assertTrue(port >= min && port <= min + 2, "port " + port + " outside " + min);
			assertEquals(new BigInteger(1, ip).toString(16).toUpperCase(), proxy.getlisten_ip());
			// The server connects first, then DebugStart runs, and only after that is the call
			// made.
			new StandInServer("--debug", "127.0.0.1:" + port, "--log", log.toString()).connectDebug();
			proxy.DebugStart(LOCAL);
			assertEquals(7, ((synDec) proxy.xcall("SUM_DE", new synDec(3), new synDec(4))).value());
			proxy.sendShutdownMessage();
		}
		assertTrue(read(log).contains("Session 1 started (debug)"));
	}

	@Test
	void debugSessionWithItsOwnTimeout() throws Exception {
		Path log = dir.resolve("server.log");
		// This constructor waits for the server's first connection; the port shows only on the console.
		FutureTask<SynergyWebProxy> made = new FutureTask<>(() -> new SynergyWebProxy(LOCAL, true, 30));
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		Matcher port;
		// System.out is swapped for a buffer so the printed port can be matched, and it is
		// restored in finally even if the wait fails.
		System.setOut(new PrintStream(printed, true));
		try {
			new Thread(made).start();
			// Polls every 10 ms until the port line appears or the constructor finishes. If the
			// constructor finishes first without printing, port.group(1) throws.
			while (!(port = Pattern.compile("Listening at port:\\s+(\\d+)").matcher(printed.toString())).find() && !made.isDone())
				Thread.sleep(10);
		} finally {
			System.setOut(console);
		}
		String target = "127.0.0.1:" + port.group(1);
		// The first connection lets the constructor return. As in the range test, a second
		// connection comes before DebugStart.
		new StandInServer("--debug", target, "--log", log.toString()).connectDebug();
		// Throws TimeoutException if the proxy is not ready within 10 seconds.
		SynergyWebProxy proxy = made.get(10, TimeUnit.SECONDS);
		new StandInServer("--debug", target, "--log", log.toString()).connectDebug();
		proxy.DebugStart(LOCAL);
		assertEquals(7, ((synDec) proxy.xcall("SUM_DE", new synDec(3), new synDec(4))).value());
		proxy.sendShutdownMessage();
	}
}
