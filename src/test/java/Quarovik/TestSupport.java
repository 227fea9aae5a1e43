/*
 * Shared helpers for the tests. They start a StandInServer that logs to a given file, write a
 * properties file from key and value pairs, read a file back as Latin-1 text and find a free local
 * port.
 */
package Quarovik;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import standin.StandInServer;

/** Starts the stand-in server in-process and writes the files a caller would. */
public final class TestSupport {
	public static final InetAddress LOCAL = InetAddress.getLoopbackAddress();

	private TestSupport() {
	}

	/** The stand-in on a free port of 127.0.0.1, logging to log. */
	public static StandInServer standIn(Path log, String... options) throws Exception {
		// Copies the options with two null slots at the end and fills them with --log and the
		// path, so callers never pass the log option themselves.
		String[] all = Arrays.copyOf(options, options.length + 2);
		all[options.length] = "--log";
		all[options.length + 1] = log.toString();
		return new StandInServer(all).start();
	}

	public static File properties(Path file, Object... keysAndValues) throws IOException {
		Properties props = new Properties();
		// Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException on
		// the last key, and a null value is stored as the text null.
		for (int i = 0; i < keysAndValues.length; i += 2)
			props.setProperty(keysAndValues[i].toString(), String.valueOf(keysAndValues[i + 1]));
		try (OutputStream out = new FileOutputStream(file.toFile())) {
			props.store(out, null);
		}
		return file.toFile();
	}

	public static String read(Path file) throws IOException {
		// ISO-8859-1 maps each byte to one character, so any log content reads back without
		// decoding errors.
		return new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
	}

	public static int freePort() throws IOException {
		// Port 0 lets the system pick a port. The socket closes before the method returns, so the
		// number is only known to have been free at that moment.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
