package Quarovik.util;

/** Tools to print values for debugging. */
public final class dump {
  private dump() {
  };

  /** Display a byte array as a line of integers.
   * @param buf the byte array to dump
	 */
	public static void byteArray(byte[] buf) {
		byteArray(buf, buf.length);
	}

  /** Display a portion of a byte array as a line of integers.
   * @param buf the byte array to dump
	 * @param len number of bytes to display
	 */
	public static void byteArray(byte[] buf, int len) {
		// Bytes print signed, so 0xFF shows as -1; a len beyond buf.length throws
		// ArrayIndexOutOfBoundsException.
		int i;
		for (i = 0; i < len; i++)
			System.out.print(" " + buf[i]);
		System.out.println();
	}
}
