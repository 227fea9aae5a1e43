/*
 * Drives SynergyWebProxy against a StandInServer. Each session ends with sendShutdownMessage, and
 * try-with-resources stops the server. The tests check that each scalar type comes back changed
 * and that remote failures map to their exception classes. They also check that older protocol
 * versions refuse newer argument kinds, that debug tracing leaves calls intact and that compressed
 * sessions keep high bytes and runs.
 */
package Quarovik.synProxy;

import static Quarovik.TestSupport.LOCAL;
import static Quarovik.TestSupport.read;
import static Quarovik.TestSupport.standIn;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Quarovik.net.xfServerNackException;
import Quarovik.net.xfServerPlusUnavailableException;
import Quarovik.synTypes.FieldDescriptor;
import Quarovik.synTypes.ScalarDescriptor;
import Quarovik.synTypes.StructDescriptor;
import Quarovik.synTypes.SynergyType;
import Quarovik.synTypes.synAlpha;
import Quarovik.synTypes.synByteArray;
import Quarovik.synTypes.synDec;
import Quarovik.synTypes.synEnum;
import Quarovik.synTypes.synHandle;
import Quarovik.synTypes.synImpDec;
import Quarovik.synTypes.synString;
import Quarovik.synTypes.synStruct;
import Quarovik.synTypes.synType;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/** Calls with scalar arguments, remote failures, compressed sessions. */
class CallTest {
	@TempDir
	Path dir;

	@Test
	void scalarArgumentsComeBackAndEachReturnType() throws Exception {
		Path log = dir.resolve("server.log");
		try (StandInServer server = standIn(log)) {
			SynergyWebProxy proxy = new SynergyWebProxy("127.0.0.1", server.port(), LOCAL);
			synAlpha alpha = new synAlpha("name");
			synDec dec = new synDec(-5);
			synImpDec imp = new synImpDec(1.25);
			synString str = new synString("text");
			synEnum en = new synEnum(3);
			synHandle handle = new synHandle("h1");
			synByteArray bytes = new synByteArray(new byte[] { 1, 2, 3 });
			// CHANGE_ARGS changes each argument in place by type: text is upper-cased, the decimal
			// and the enum grow by one, the implied decimal doubles from 1.25 to 2.5 and the bytes
			// reverse. It returns the number of arguments, here 7.
			SynergyType count = proxy.xcall("CHANGE_ARGS", new SynergyType[] { alpha, dec, imp, str, en, handle, bytes });
			assertEquals(7, ((synDec) count).value());
			assertEquals("NAME", alpha.value());
			assertEquals(-4, dec.value());
			assertEquals(2.5, imp.value());
			assertEquals("TEXT", str.value());
			assertEquals(4, en.value());
			assertEquals("H1", handle.value());
			assertArrayEquals(new byte[] { 3, 2, 1 }, bytes.value());

			// Each routine returns the type its suffix names. JOIN_AL joins with a comma, SUM_DE
			// adds 2+3+4=9, and MEAN_ID averages (2+2.5)/2=2.25.
			assertEquals("a,42", ((synAlpha) proxy.xcall("JOIN_AL", new synAlpha("a"), new synDec(42))).value());
			assertEquals(9, ((synDec) proxy.xcall("SUM_DE", new synDec(2), new synDec(3), new synDec(4))).value());
			assertEquals(2.25, ((synImpDec) proxy.xcall("MEAN_ID", new synDec(2), new synImpDec(2.5))).value());
			assertEquals("Hello, you", ((synString) proxy.xcall("GREET_SS", new synString("you"))).value());
			// A synDec prints every digit of the largest long, with no exponent or rounding.
			assertEquals("9223372036854775807", new synDec(Long.MAX_VALUE).toString());

			// The string lands in the server log under the session number, which is checked after
			// the server has closed.
			proxy.passUserString("a line for the log");
			assertEquals(1800, proxy.getRemoteCallTimeout());
			// With a one-second limit, a routine that waits three seconds makes xcall throw
			// InterruptedIOException. The limit is raised again before the shutdown message goes
			// out.
			proxy.resetRemoteCallTimeout(1);
			assertEquals(1, proxy.getRemoteCallTimeout());
			assertThrows(InterruptedIOException.class, () -> proxy.xcall("WAIT_SECONDS", new synDec(3)));
			proxy.resetRemoteCallTimeout(30);
			proxy.sendShutdownMessage();
		}
		assertTrue(read(log).contains("Session 1 log: a line for the log"));
	}

	@Test
	void remoteFailuresRaiseTheirExceptions() throws Exception {
		Path log = dir.resolve("server.log");
		try (StandInServer server = standIn(log)) {
			SynergyWebProxy proxy = new SynergyWebProxy("127.0.0.1", server.port(), LOCAL);
			// The exception names the failing routine and reports that the server itself detected
			// the error.
			xfRemoteExecException error = assertThrows(xfRemoteExecException.class,
					() -> proxy.xcall("NO_SUCH_ROUTINE", new synAlpha("x")));
			assertEquals("NO_SUCH_ROUTINE", error.getMethodId());
			assertEquals("0013", error.getErrorNumber());
			assertTrue(error.errorDetectedByxfServerPlus());
			// A fatal launch error carries the subroutine name and the remote system error number.
			xfLaunchFatalException fatal = assertThrows(xfLaunchFatalException.class, () -> proxy.xcall("FAIL_FATAL"));
			assertEquals("FAIL_FATAL", fatal.getSubroutineName());
			assertEquals(5, fatal.getLastRemoteSystemErrNo());
			// A null argument fails with BadSynPacketException.
			assertThrows(BadSynPacketException.class, () -> proxy.xcall("SUM_DE", new synDec(1), null));
			// DTLHeader rejects a reply header that stops after the count or right after the first
			// separator.
			for (String reply : new String[] { "RSUM_DE;1", "RSUM_DE;" })
				assertThrows(BadSynPacketException.class, () -> new DTLHeader(reply.getBytes(StandardCharsets.ISO_8859_1)));
			proxy.sendShutdownMessage();
		}
		// A server started with this status option refuses the session, so the constructor throws
		// instead of returning a proxy.
		try (StandInServer refusing = standIn(log, "--ack-status", "2")) {
			assertThrows(xfServerPlusUnavailableException.class,
					() -> new SynergyWebProxy("127.0.0.1", refusing.port(), LOCAL));
		}
		// A refusal at the launch step raises xfServerNackException, not the unavailable
		// exception.
		try (StandInServer refusing = standIn(log, "--launch-status", "1")) {
			assertThrows(xfServerNackException.class, () -> new SynergyWebProxy("127.0.0.1", refusing.port(), LOCAL));
		}
		// One five-digit decimal field, numbered from 1. The structure is built once and reused
		// against both older protocol versions.
		synStruct struct = new synStruct(new StructDescriptor(5, new FieldDescriptor[] { new ScalarDescriptor(synType.ST_DECIMAL, 5) }));
		struct.setFieldValue(1, new synDec(4));
		// At protocol 4 a structure still works: it counts as one argument, and its field rises
		// from 4 to 5. A handle is refused, and getParamNumber counts from 1, so the second
		// argument reports 2.
		try (StandInServer older = standIn(log, "--protocol", "4")) {
			SynergyWebProxy proxy = new SynergyWebProxy("127.0.0.1", older.port(), LOCAL);
			assertEquals(1, ((synDec) proxy.xcall("CHANGE_ARGS", struct)).value());
			assertEquals(5, ((synDec) struct.getFieldValue(1)).value());
			IncompatibleServerException e = assertThrows(IncompatibleServerException.class,
					() -> proxy.xcall("CHANGE_ARGS", new synDec(1), new synHandle("h")));
			assertEquals(2, e.getParamNumber());
			proxy.sendShutdownMessage();
		}
		// At protocol 2 even the structure is refused.
		try (StandInServer older = standIn(log, "--protocol", "2")) {
			SynergyWebProxy proxy = new SynergyWebProxy("127.0.0.1", older.port(), LOCAL);
			assertThrows(IncompatibleServerException.class, () -> proxy.xcall("CHANGE_ARGS", struct));
			proxy.sendShutdownMessage();
		}
	}

	@Test
	void debugOutputLeavesCallsWorking() throws Exception {
		Path trace = dir.resolve("trace.log");
		// DEBUG_ONLY is a static flag seen by every proxy, so the finally block resets it and
		// later tests are not affected.
		SynergyWebProxy.DEBUG_ONLY = true;
		try (StandInServer server = standIn(dir.resolve("server.log"))) {
			// Only this session writes a trace file, which must later contain the version line.
			// The untraced session must sum just the same.
			SynergyWebProxy traced = new SynergyWebProxy("127.0.0.1", server.port(), LOCAL, 0, 0, true, trace.toString());
			SynergyWebProxy untraced = new SynergyWebProxy("127.0.0.1", server.port(), LOCAL);
			for (SynergyWebProxy proxy : new SynergyWebProxy[] { traced, untraced }) {
				assertEquals(5, ((synDec) proxy.xcall("SUM_DE", new synDec(2), new synDec(3))).value());
				proxy.sendShutdownMessage();
			}
		} finally {
			SynergyWebProxy.DEBUG_ONLY = false;
		}
		assertTrue(read(trace).contains("version info: 5"));
	}

	@Test
	void compressedSessionKeepsEveryByte() throws Exception {
		try (StandInServer server = standIn(dir.resolve("server.log"), "--compress")) {
			SynergyWebProxy proxy = new SynergyWebProxy("127.0.0.1", server.port(), LOCAL);
			// high holds the 128 byte values from 0x80 upward, and reversed holds them in reverse
			// order, matching what CHANGE_ARGS does to byte arrays.
			byte[] high = new byte[128];
			byte[] reversed = new byte[128];
			for (int i = 0; i < 128; i++) {
				high[i] = (byte) (0x80 + i);
				reversed[127 - i] = high[i];
			}
			// Runs of spaces and zeros go through the compressed path. The letters are upper-cased
			// and the runs come back unchanged.
			synAlpha runs = new synAlpha("a      b000000c");
			synByteArray bytes = new synByteArray(high);
			proxy.xcall("CHANGE_ARGS", runs, bytes);
			assertEquals("A      B000000C", runs.value());
			assertArrayEquals(reversed, bytes.value());
			proxy.sendShutdownMessage();
		}
	}
}
