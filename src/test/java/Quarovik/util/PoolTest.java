/*
 * Exercises SWPManager pools and SWPConnect against a local server that is started fresh for each
 * test. Each test writes the session ini pointing at that server's port and builds its pool
 * settings with pool(). SESSION_ID and SESSION_EVENTS calls tell a reused session from a new one.
 * The server log and the pool log show which session routines ran and how many sessions shut down.
 */
package Quarovik.util;

import static Quarovik.TestSupport.properties;
import static Quarovik.TestSupport.read;
import static Quarovik.TestSupport.standIn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Quarovik.synTypes.synAlpha;
import Quarovik.synTypes.synDec;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/** Connection pools and shared connections. */
class PoolTest {
	@TempDir
	Path dir;
	StandInServer server;
	File session;
	SWPManager manager;

	@BeforeEach
	void start() throws Exception {
		server = standIn(dir.resolve("server.log"));
		session = properties(dir.resolve("xfNetLnk.ini"), "xf_RemoteHostName", "127.0.0.1", "xf_RemotePort", server.port(),
				"xf_SessionLingerTimeout", 60);
	}

	@AfterEach
	void stop() {
		// The manager stays null in tests that never create one, such as the one where every
		// configuration is refused.
		if (manager != null)
			manager.shutdown();
		server.close();
	}

	/** A pool "orders" with min 1 and max 2 and all five routines; more settings override. */
	Properties pool(String... settings) {
		Properties p = new Properties();
		String[] all = { "pool", "orders pool", "minPool", "1", "maxPool", "2", "propertiesFile", session.toString(),
				"poolReturn", "true", "initializationMethodID", "SESSION_INIT", "activationMethodID", "SESSION_ACTIVATE",
				"deactivationMethodID", "SESSION_DEACTIVATE", "cleanupMethodID", "SESSION_CLEANUP",
				"poolableMethodID", "SESSION_POOLABLE" };
		for (int i = 0; i < all.length; i += 2)
			p.setProperty("orders." + all[i], all[i + 1]);
		// The caller's settings are written after the defaults under the same keys, so they
		// replace them.
		for (int i = 0; i < settings.length; i += 2)
			p.setProperty("orders." + settings[i], settings[i + 1]);
		// The log settings carry no "orders." prefix because they apply to the whole manager, not
		// to one pool.
		p.setProperty("poolLogFile", dir.resolve("pool.log").toString());
		p.setProperty("poolLogLevel", "all");
		return p;
	}

	static long sessionId(SWPConnect c) throws Exception {
		return ((synDec) c.getM_swp().xcall("SESSION_ID")).value();
	}

	@Test
	void poolHandsOutTakesBackAndShutsDown() throws Exception {
		File file = dir.resolve("xfPool.properties").toFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The settings are saved to a file so that the getInstance(String) path, which loads a
			// file, is the one exercised.
			pool().store(out, null);
		}
		manager = SWPManager.getInstance(file.toString());
		SWPConnect first = manager.getConnection("orders");
		long id = sessionId(first);
		assertEquals("init,activate", ((synAlpha) first.getM_swp().xcall("SESSION_EVENTS")).value());
		manager.freeConnection("orders", first);
		SWPConnect again = manager.getConnection("orders");
		// With poolReturn set, a freed connection is handed out again as the same object, and its
		// session has run deactivate and then activate.
		assertSame(first, again);
		assertEquals(id, sessionId(again));
		assertEquals("init,activate,deactivate,activate", ((synAlpha) again.getM_swp().xcall("SESSION_EVENTS")).value());
		SWPConnect second = manager.getConnection("orders");
		assertNotEquals(id, sessionId(second));
		// Both sessions allowed by maxPool 2 are held, so no third connection is given.
		assertNull(manager.getConnection("orders"));
		manager.freeConnection("orders", again);
		manager.freeConnection("orders", second);
		// Trimming to minPool 1 shuts down one of the two idle sessions, so the log shows one
		// shutdown; shutting down the pool afterwards ends the other.
		manager.returnToMinimum("orders");
		assertEquals(1, countIn(read(dir.resolve("server.log")), "shut down"));
		manager.shutdown("orders");
		assertEquals(2, countIn(read(dir.resolve("server.log")), "shut down"));
		String log = read(dir.resolve("server.log"));
		// The server logs a cleanup routine only when one was registered for session end, so this
		// shows the pool registered SESSION_CLEANUP for session 1.
		assertTrue(log.contains("Session 1 cleanup routine SESSION_CLEANUP"), log);
		assertTrue(read(dir.resolve("pool.log")).contains("orders: minPool = 1"));
		// A connection still held when the manager shuts down can be freed afterwards.
		SWPConnect held = manager.getConnection("orders");
		manager.shutdown();
		// Freeing a connection after the manager has shut down must not throw.
		manager.freeConnection("orders", held);
	}

	static int countIn(String text, String part) {
		// The limit -1 keeps trailing empty pieces, so a match at the very end still counts; "x
		// shut down y shut down" splits into 3 pieces, which is 2 matches.
		return text.split(part, -1).length - 1;
	}

	@Test
	void badPoolPropertiesAreRefused() {
		// Refused cases are a non-numeric minPool, a non-numeric maxPool, minPool 0, minPool 3
		// above maxPool 2, and empty settings. The last three entries are defaults that each lose
		// one required key below.
		Properties[] bad = { pool("minPool", "x"), pool("maxPool", "many"), pool("minPool", "0"),
				pool("minPool", "3"), new Properties(), pool(), pool(), pool() };
		bad[5].remove("orders.minPool");
		bad[6].remove("orders.maxPool");
		bad[7].remove("orders.propertiesFile");
		for (Properties props : bad)
			assertThrows(xfPoolException.class, () -> SWPManager.getInstance(props));
		assertThrows(xfPoolException.class, () -> SWPManager.getInstance(dir.resolve("missing.properties").toString()));
	}

	@Test
	void sessionThatIsNotPoolableIsReplacedForAWaitingCaller() throws Exception {
		manager = SWPManager.getInstance(pool("maxPool", "1", "connectWaitTimeout", "2"));
		SWPConnect broken = manager.getConnection("orders");
		long id = sessionId(broken);
		new Thread(() -> {
			try {
				// After SESSION_BREAK, SESSION_POOLABLE answers 0, so freeing this connection
				// makes the pool drop its session instead of reusing it.
				broken.getM_swp().xcall("SESSION_BREAK");
				Thread.sleep(400);
				manager.freeConnection("orders", broken);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}).start();
		long start = System.currentTimeMillis();
		// The only slot is held, so this call waits until the free about 400 ms later and then
		// gets a new session.
		SWPConnect replacement = manager.getConnection("orders");
		assertTrue(System.currentTimeMillis() - start < 2000);
		assertNull(broken.getM_swp());
		assertNotEquals(id, sessionId(replacement));
	}

	@Test
	void getConnectionWaitsAtMaxPool() throws Exception {
		manager = SWPManager.getInstance(pool("maxPool", "1", "connectWaitTimeout", "1"));
		SWPConnect only = manager.getConnection("orders");
		long start = System.currentTimeMillis();
		assertNull(manager.getConnection("orders"));
		// With nothing freed, the call waits out the full one-second connectWaitTimeout before
		// returning null.
		assertTrue(System.currentTimeMillis() - start >= 1000);
		new Thread(() -> {
			try {
				Thread.sleep(200);
				manager.freeConnection("orders", only);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}).start();
		// The free 200 ms later wakes this waiting call and hands back the same connection object.
		assertSame(only, manager.getConnection("orders"));
	}

	@Test
	void initializationTimeoutIsPutBack() throws Exception {
		manager = SWPManager.getInstance(pool("initializationTimeout", "2"));
		SWPConnect c = manager.getConnection("orders");
		assertEquals(60, c.getM_swp().getRemoteCallTimeout());
		// A three-second call succeeds although initializationTimeout is 2, so that limit does not
		// remain on the session after initialization.
		assertEquals(3, ((synDec) c.getM_swp().xcall("WAIT_SECONDS", new synDec(3))).value());
	}

	@Test
	void sharedConnectionCountsItsHolders() throws Exception {
		SWPConnect shared = new SWPConnect(session);
		shared.incConnectCount();
		// incConnectCount gave two holders, so this first disconnect only lowers the count and the
		// session still answers.
		shared.disconnect();
		assertEquals(1, sessionId(shared));
		shared.disconnect();
		assertNull(shared.getM_swp());

		manager = SWPManager.getInstance(pool());
		SWPConnect pooled = manager.getConnection("orders");
		pooled.incConnectCount();
		pooled.setError(true);
		// Although the holder count was raised, the error flag makes this single disconnect end
		// session 2, as the server log shows.
		pooled.disconnect();
		assertNull(pooled.getM_swp());
		assertTrue(read(dir.resolve("server.log")).contains("Session 2 shut down"));
	}
}
