/*
 * Round-trips byte arrays through SynCompress.compress and uncompress. One input mixes all 256
 * byte values with a 300-byte run of spaces and three zeros, and must shrink. The other holds only
 * marker bytes and must survive even though it grows.
 */
package Quarovik.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class SynCompressTest {

	@Test
	void everyByteValueAndLongRunsSurvive() throws Exception {
		byte[] in = new byte[4 + 256 + 300 + 3];
		for (int v = 0; v < 256; v++)
			in[4 + v] = (byte) v;
		Arrays.fill(in, 260, 560, (byte) ' ');
		Arrays.fill(in, 560, 563, (byte) '0');
		byte[] packed = SynCompress.compress(in);
		assertTrue(packed.length < in.length);
		byte[] out = SynCompress.uncompress(packed);
		// Only bytes from index 4 onward are compared, so the first four bytes are outside the
		// round-trip check in both cases.
		assertArrayEquals(Arrays.copyOfRange(in, 4, in.length), Arrays.copyOfRange(out, 4, out.length));

		// Each literal marker byte takes two output bytes, so this input doubles in size.
		byte[] markers = new byte[4 + 2000];
		Arrays.fill(markers, 4, markers.length, SynCompress.CP_SPC);
		out = SynCompress.uncompress(SynCompress.compress(markers));
		assertArrayEquals(Arrays.copyOfRange(markers, 4, markers.length), Arrays.copyOfRange(out, 4, out.length));
	}
}
