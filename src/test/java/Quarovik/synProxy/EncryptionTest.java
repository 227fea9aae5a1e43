package Quarovik.synProxy;

import static Quarovik.TestSupport.LOCAL;
import static Quarovik.TestSupport.read;
import static Quarovik.TestSupport.standIn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Quarovik.synTypes.synAlpha;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/** Encrypted sessions at level 2 and level 1. */
class EncryptionTest {
	@TempDir
	static Path keys;
	static Path serverStore;
	static Path trustStore;

	private static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		// Uses the keytool of the JDK that runs the tests, found under java.home, not one on the
		// path.
		cmd[0] = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		System.arraycopy(args, 0, cmd, 1, args.length);
		// Standard error is merged into the output, so a failing command shows all its text in the
		// assertion message. The output is read fully before waitFor, so the process cannot block
		// on a full pipe.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
	}

	@BeforeAll
	static void makeKeys() throws Exception {
		serverStore = keys.resolve("server.p12");
		trustStore = keys.resolve("trust.p12");
		Path cert = keys.resolve("server.cer");
		keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", serverStore.toString(), "-storepass", "serverpw");
		keytool("-exportcert", "-alias", "standin", "-file", cert.toString(), "-keystore", serverStore.toString(),
				"-storepass", "serverpw");
		// Importing the exported certificate into a second store gives the client a trust store
		// with no private key.
		keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cert.toString(), "-storetype", "PKCS12",
				"-keystore", trustStore.toString(), "-storepass", "trustpw");
	}

	@Test
	void encryptedCallsAndMaskedTrace() throws Exception {
		for (String level : new String[] { "2", "1" }) {
			Path trace = keys.resolve("trace" + level + ".log");
			try (StandInServer server = standIn(keys.resolve("server.log"), "--encrypt", level, "--keystore",
					serverStore.toString(), "--storepass", "serverpw")) {
				// The trust store path and password come last, and the trace goes to a separate
				// file for each level.
				SynergyWebProxy proxy = new SynergyWebProxy("127.0.0.1", server.port(), LOCAL, 0, 0, true,
						trace.toString(), trustStore.toString(), "trustpw");
				synAlpha secret = new synAlpha("secret");
				// The flag is set just before CHANGE_ARGS, and nothing sets it again before
				// JOIN_AL.
				proxy.setEncryptMethod(true);
				proxy.xcall("CHANGE_ARGS", secret);
				assertEquals("SECRET", secret.value());
				assertEquals("open", ((synAlpha) proxy.xcall("JOIN_AL", new synAlpha("open"))).value());
				proxy.sendShutdownMessage();
			}
			String traced = read(trace);
			assertTrue(traced.contains("SSL protocol = TLSv1.2"), traced);
			// The argument must show up only as asterisks, never as its own text.
			assertTrue(traced.contains("**********"), traced);
			assertFalse(traced.contains("secret"), traced);
			// Level 1 encrypts only the call flagged by setEncryptMethod.
			assertEquals(level.equals("1"), traced.contains("JJOIN_AL;1;AL4#open;"), traced);
		}
	}

	@Test
	void failedHandshakeAddsTheServerCertificateToTheNewFile() throws Exception {
		Path empty = keys.resolve("empty.p12");
		// An empty PKCS12 store saved with a password, so nothing in it can vouch for the server
		// certificate.
		KeyStore none = KeyStore.getInstance("PKCS12");
		none.load(null, null);
		try (FileOutputStream out = new FileOutputStream(empty.toFile())) {
			none.store(out, "emptypw".toCharArray());
		}
		Path added = keys.resolve("added.p12");
		InputStream stdin = System.in;
		try (StandInServer server = standIn(keys.resolve("server.log"), "--encrypt", "2", "--keystore",
				serverStore.toString(), "--storepass", "serverpw")) {
			// A single newline is fed as console input for the proxy to read after the failed
			// handshake. The original System.in is put back in finally.
			System.setIn(new ByteArrayInputStream("\n".getBytes()));
			// The last argument names the new store file that receives the server certificate.
			new SynergyWebProxy("127.0.0.1", server.port(), LOCAL, empty.toString(), "emptypw", added.toString());
		} finally {
			System.setIn(stdin);
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(added.toFile())) {
			store.load(in, "emptypw".toCharArray());
		}
		assertTrue(store.isCertificateEntry("127.0.0.1-1"));
	}
}
