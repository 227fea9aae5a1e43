package Quarovik.util;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Provide methods to convert between primitive types and C byte array types.
 * There are two big and little endian methods for each primitive type.
 */
public final class convert 
{
	/**
	 * Private constructor to prevent instantiation.
	 */
	private convert() { }

	/**
   * Convert short to byte array in little endian order.
   * @param x  Short value to convert
	 * @return the converted byte array
	 */
	static public byte[] j2le(short x) {
		// Only the low 16 bits of the widened short are read, so negatives give their
		// two's-complement bytes; 0x1234 gives {0x34, 0x12}.
		byte[] retBuf = new byte[2];
		for (int k = 0; k < 2; k++)
			retBuf[k] = (byte) ((x >>> (k * 8)) & 0xff);
		return retBuf;
	}

	/**
   * Convert short to byte array in big endian order.
   * @param x Short value to convert
	 * @return the converted byte array
	 */
	static public byte[] j2be(short x) {
		byte[] retBuf = new byte[2];
		for (int k = 0; k < 2; k++)
			retBuf[1 - k] = (byte) ((x >>> (k * 8)) & 0xff);
		return retBuf;
	}

	/**
   * Convert integer to byte array in little endian order.
   * @param x Integer value to convert
   * @return the converted byte array
	 */
	static public byte[] j2le(int x) {
		byte[] retBuf = new byte[4];
		for (int k = 0; k < 4; k++)
			retBuf[k] = (byte) ((x >>> (k * 8)) & 0xff);
		return retBuf;
	}

	/**
   * Convert integer to byte array in big endian order.
   * @param x Integer value to convert
   * @return the converted byte array
	 */
	static public byte[] j2be(int x) {
		byte[] retBuf = new byte[4];
		for (int k = 0; k < 4; k++)
			retBuf[3 - k] = (byte) ((x >>> (k * 8)) & 0xff);
		return retBuf;
	}

	/**
   * Convert long to 8 byte array in little endian order.
   * @param x Long value to convert
   * @return the converted byte array
	 */
	static public byte[] j2le(long x) {
		byte[] retBuf = new byte[8];
		for (int k = 0; k < 8; k++)
			retBuf[k] = (byte) ((x >>> (k * 8)) & 0xff);
		return retBuf;
	}

	/**
   * Convert long to 8 byte array in big endian order.
   * @param x Long value to convert
   * @return the converted byte array
	 */
	static public byte[] j2be(long x) {
		byte[] retBuf = new byte[8];
		for (int k = 0; k < 8; k++)
			retBuf[7 - k] = (byte) ((x >>> (k * 8)) & 0xff);
		return retBuf;
	}

	/**
   * Convert little endian integer to jave big endian integer.
   * @param x Integer value to convert
   * @return the converted integer
	 */
	static public int le2j(int x) {
		// Writes x little endian, reverses it, then reads it as little endian again, so the net
		// effect swaps byte order: 0x11223344 becomes 0x44332211.
		return le2j(swap(j2le(x)));
	}

	/**
   * Convert little endian byte array to jave big endian integer.
   * @param x Byte array to convert
   * @return the converted integer
	 */
	static public int le2j(byte[] x) {
		// Reads only x[0] to x[3], with x[3] as the high byte; 0xff & stops negative bytes from
		// sign-extending. Fewer than four bytes throws ArrayIndexOutOfBoundsException.
		int retBuf = 0;
		for (int k = 0; k < 4; k++)
			retBuf = (retBuf << 8) | (0xff & x[3 - k]);
		return retBuf;
	}

	/**
   * Convert big endian byte array to jave big endian integer.
   * @param x Byte array to convert
   * @return the converted integer
	 */
	static public int be2j(byte[] x) {
		// Needs at least four bytes; x[0] is the high byte and later bytes are ignored.
		int retBuf = 0;
		for (int k = 0; k < 4; k++)
			retBuf = (retBuf << 8) | (0xff & x[k]);
		return retBuf;
	}

	/**
	 * Convert Synergy integer to java integer.
	 * @param buf the byte array to convert
	 * @param endian 1 if the byte array is big endian, otherwise little endian
	 * @return the converted integer
	 */
	static public int synIntToInt(byte[] buf, int endian) {
		// Any endian other than 1 means little endian. There is no sign extension: {0xFF, 0xFF}
		// gives 65535, not -1. Past four bytes only the least significant four survive, and an
		// empty array gives 0.
		int x = 0;
		int n = buf.length;
		for (int i = 0; i < n; i++)
		{
			if (endian == 1)
				x = (x << 8) | (0xff & buf[i]);
			else
				x = (x << 8) | (0xff & buf[n - 1 - i]);
		}
		return x;
	}

	/**
	 * Convert Synergy integer to java long.
	 * @param buf the byte array to convert
	 * @param endian 1 if the byte array is big endian, otherwise little endian
	 * @return the converted long integer
	 */
	static public long synIntToLong(byte[] buf, int endian) {
		// Same rules as synIntToInt, at eight bytes.
		long x = 0;
		int n = buf.length;
		for (int i = 0; i < n; i++)
		{
			if (endian == 1)
				x = (x << 8) | (0xff & buf[i]);
			else
				x = (x << 8) | (0xff & buf[n - 1 - i]);
		}
		return x;
	}


	/**
	 * Get java long from unsigned bytes in little endian order.
	 * 
	 * @param buf The byte buffer
	 * @param len length Number of bytes to consider
	 *
	 * @return long value
	 */
	static public long bytes2j(byte[] buf, int len) {
		return(bytes2j(buf, 0, len));
	}

	/**
	 * Get java long from unsigned bytes in little endian order.
	 * 
	 * @param buf The byte buffer
	 * @param ofs offset Position in array of first relevent byte
	 * @param len length Number of bytes to consider
	 *
	 * @return long value
	 */
	static public long bytes2j(byte[] buf, int ofs, int len) {

		// The byte at ofs + len - 1 is most significant: {0x01, 0x02} with len 2 gives 0x0201,
		// 513. Bytes are unsigned and len 0 gives 0. Past eight bytes, the highest-index ones are
		// shifted out.
		long res = 0;

		for (int i=0; i < len; i++) {
			res =  (res << 8) | (0xff & buf[ofs + (len-i)-1]);
		}
		return(res);
	}

	/**
	 * Swap all bytes in the given array.
	 *
	 * @param buf The byte array to convert
	 * @return the reversed byte array
	 */
	static public byte[] swap(byte[] buf) {
		// A new array is returned and buf is left as is.
		int n = buf.length;
		byte[] bytes = new byte[n];
		for (int i = 0; i < n; i++)
			bytes[i] = buf[n - 1 - i];
		return bytes;
	}

	/**
	 * Convert the provided Calendar object to a BigDecimal object.
	 * 
	 * @param jcal Calendar object
	 * @param format Source/Destination Synergy UDATE format (YYYYMMDD |
	 *               YYMMDD | YYYYJJJ | YYJJJ | HHMMSS | HHMM |
	 *               YYYYMMDDHHMISS)
	 *
	 * @return a BigDecimal object representing the provided time
	 */
	public static BigDecimal CalendarToBigDecimal(Calendar jcal, String format) {
		// Get milliseconds
		String ms = Integer.toString(jcal.get(Calendar.MILLISECOND));
		// Milliseconds, 0 to 999, are zero-filled to six digits and appended unscaled for every
		// format, so 45 ms becomes 000045. BigDecimalToCalendar reads them straight back into
		// MILLISECOND.
		String pads = "";
		int size = 6 - ms.length(); // Always pad to microseconds to preserve precision
		for (int i=0; i < size; i++) { pads += "0"; }
		
		// Get long YYYYMMDDHHMISS
		long millis = CalendarToLong(jcal, format);
		
		// Concatenate long and millis to form big decimal string
		String cal = Long.toString(millis) + pads + ms;
		
		// Build big decimal object		
		return(new BigDecimal(cal));
	}

	/**
	 * Returns a long representing the provided Calendar object.
	 *
	 * @param jcal Calendar object
	 * @param format Source/Destination Synergy UDATE format
	 *               (YYYYMMDD | YYMMDD | YYYYJJJ | YYJJJ |
	 *                HHMMSS | HHMM | YYYYMMDDHHMISS), 
	 *               default = YYYYMMDD
	 *
	 * @return a long integer set to the Synergy UDATE value of the
	 *         provided Calendar object.
	 */
	public static long CalendarToLong(Calendar jcal, String format) {
		// equals is called on format, so it must not be null; unknown strings fall back to
		// YYYYMMDD.
		long date = 0;

		if (format.equals("YYYYMMDD")) {
			date = jcal.get(Calendar.YEAR) * 10000;
			date = date + (jcal.get(Calendar.MONTH) + 1) * 100;
			date = date + jcal.get(Calendar.DATE);
		}
		else
		if (format.equals("YYMMDD")) {
			// Keeps the year's digits after the first two: 2005 gives 5, so the result has five
			// digits and LongToCalendar zero-fills it. A year below 100 throws instead.
			String yy = new String();
			Integer sdate = new Integer(0);
			int syear = jcal.get(Calendar.YEAR);
			int smonth = jcal.get(Calendar.MONTH) + 1;
			int sday = jcal.get(Calendar.DATE);
			yy = String.valueOf(syear);
			sdate = Integer.valueOf(yy.substring(2));
			date = sdate.intValue() * 10000;
			date = date + (smonth * 100);
			date = date + sday;
		}
		else
		if (format.equals("YYYYJJJ")) {
			date = jcal.get(Calendar.YEAR) * 1000;
			date = date + jcal.get(Calendar.DAY_OF_YEAR);
		}
		else
		if (format.equals("YYJJJ")) {
			String yy = new String();
			Integer sdate = new Integer(0);
			int syear = jcal.get(Calendar.YEAR);
			int sjjj = jcal.get(Calendar.DAY_OF_YEAR);
			yy = String.valueOf(syear);
			sdate = Integer.valueOf(yy.substring(2));
			date = sdate.intValue() * 1000;
			date = date + sjjj;
		}
		else
		if (format.equals("HHMMSS")) {
			date = jcal.get(Calendar.HOUR_OF_DAY) * 10000;
			date = date + jcal.get(Calendar.MINUTE) * 100;
			date = date + jcal.get(Calendar.SECOND);
		}
		else
		if (format.equals("HHMM")) {
			date = jcal.get(Calendar.HOUR_OF_DAY) * 100;
			date = date + jcal.get(Calendar.MINUTE);
		}
		else
		if (	(format.equals("YYYYMMDDHHMISS"))
			||
			(	(format.equals("YYYYMMDDHHMMSS"))
				||	
				(format.equals("YYYYMMDDHHMISSUUUUUU")))
			) {
			// Same output for all 3
			date = jcal.get(Calendar.YEAR) * 10000000000L;
			// The year term above needs its L, as year * 10000000000 overflows int. The int terms
			// fit, the largest being 12 * 100000000, below 2^31. Sub-second digits come only from
			// CalendarToBigDecimal.
			date = date + (jcal.get(Calendar.MONTH) + 1) * 100000000;
			date = date + jcal.get(Calendar.DATE) * 1000000;
			date = date + jcal.get(Calendar.HOUR_OF_DAY) * 10000;
			date = date + jcal.get(Calendar.MINUTE) * 100;
			date = date + jcal.get(Calendar.SECOND);
		}
		else {
			// Default to YYYYMMDD
			date = jcal.get(Calendar.YEAR) * 10000;
			date = date + (jcal.get(Calendar.MONTH) + 1) * 100;
			date = date + jcal.get(Calendar.DATE);
		}

		return(date);
	}

	/**
	 * Returns a Calendar object constructed using the provided BigDecimal Synergy UDATE.
	 *
	 * @param bigDecUdate BigDecimal representation of Synergy UDATE
	 * @param format Source/Destination Synergy UDATE format
	 *               (YYYYMMDDHHMISSUUUUUU)
	 *
	 * @return a Calendar object set to the Synergy UDATE value provided.
	 */
	public static Calendar BigDecimalToCalendar(BigDecimal bigDecUdate, String format) {
		// Default time zone and lenient. clear() unsets every field, so any field not set below,
		// and all of them for an unsupported format, take the epoch defaults.
		Calendar jcal = Calendar.getInstance();
		jcal.clear();
		Integer sdate = new Integer(0);
		// Padding to 20 keeps the fixed positions aligned; longer strings are not cut.
		String bdate = zerofill(String.valueOf(bigDecUdate), 20);
		if (format.equals("YYYYMMDDHHMISSUUUUUU")) {
			sdate = Integer.valueOf(bdate.substring(0, 4)); // YYYY
			jcal.set(Calendar.YEAR, sdate.intValue());
			sdate = Integer.valueOf(bdate.substring(4, 6)); // MM
			jcal.set(Calendar.MONTH, sdate.intValue() - 1);
			sdate = Integer.valueOf(bdate.substring(6, 8)); // DD
			jcal.set(Calendar.DATE, sdate.intValue());
			sdate = Integer.valueOf(bdate.substring(8, 10)); // HH
			jcal.set(Calendar.HOUR_OF_DAY, sdate.intValue());
			sdate = Integer.valueOf(bdate.substring(10, 12)); // MI
			jcal.set(Calendar.MINUTE, sdate.intValue());
			sdate = Integer.valueOf(bdate.substring(12, 14)); // SS
			jcal.set(Calendar.SECOND, sdate.intValue());
			// Because the calendar is lenient, 1500 here rolls over into 1 second and 500 ms.
			sdate = Integer.valueOf(bdate.substring(14, 20)); // UUUUUU
			jcal.set(Calendar.MILLISECOND, sdate.intValue());
		}

		return(jcal);
	}

	/**
	 * Returns a Calendar object constructed using the provided long
	 * Synergy UDATE.
	 *
	 * @param dec long representation of Synergy UDATE
	 * @param format Source/Destination Synergy UDATE format
	 *               (YYYYMMDD | YYMMDD | YYYYJJJ | YYJJJ |
	 *               HHMMSS | HHMM | YYYYMMDDHHMISS), 
	 *               not relevant if dec is zero
	 *
	 * @return a Calendar object set to the Synergy UDATE value provided.
	 */
	public static Calendar LongToCalendar(long dec, String format) {
		Calendar jcal = Calendar.getInstance();
		jcal.clear();
		Integer  sdate = new Integer(0);
		String pdate = new String();

		// Zero blanks the format, so no branch matches and the cleared calendar is returned for
		// any format.
		if (dec == 0)
			format = "";

		if (format.equals("YYYYMMDD")) {
			pdate = zerofill(	String.valueOf(dec),
							8					);
			sdate = Integer.valueOf(pdate.substring(0, 4)); // YYYY
			jcal.set(Calendar.YEAR, sdate.intValue());
			sdate = Integer.valueOf(pdate.substring(4, 6)); // MM
			jcal.set(Calendar.MONTH, sdate.intValue() - 1);
			sdate = Integer.valueOf(pdate.substring(6)); // DD
			jcal.set(Calendar.DATE, sdate.intValue());
		}
		else
		if (format.equals("YYMMDD")) {
			boolean notZero = true;
			if (dec == 0)
				notZero = false;
			// zerofill restores leading zeros: 10203 becomes 010203, which is year 01, month 02,
			// day 03.
			pdate = zerofill(	String.valueOf(ckifzero(dec,6)),
										6					);
			sdate = Integer.valueOf(pdate.substring(0, 2));			
			if (notZero) {
				// Two-digit years pivot at 50: 51 to 99 become 1951 to 1999, and 00 to 50 become
				// 2000 to 2050. YYJJJ uses the same rule.
				if (sdate.intValue() > 50)
					sdate = Integer.valueOf("19" + pdate.substring(0, 2));
				else
					sdate = Integer.valueOf("20" + pdate.substring(0, 2));
			}
			jcal.set(Calendar.YEAR, sdate.intValue()); // YY
			sdate = Integer.valueOf(pdate.substring(2, 4)); // MM
			jcal.set(Calendar.MONTH, sdate.intValue() - 1);
			sdate = Integer.valueOf(pdate.substring(4)); // DD
			jcal.set(Calendar.DATE, sdate.intValue());
		}
		else
		if (format.equals("YYYYJJJ")) {
			pdate = zerofill(	String.valueOf(ckifzero(dec,7)),
									  7								);
			sdate = Integer.valueOf(pdate.substring(0, 4)); // YYYY
			jcal.set(Calendar.YEAR, sdate.intValue());
			sdate = Integer.valueOf(pdate.substring(4)); // JJJ
			jcal.set(Calendar.DAY_OF_YEAR, sdate.intValue());
		}
		else
		if (format.equals("YYJJJ")) {
			boolean notZero = true;
			if (dec == 0)
				notZero = false;
			pdate = zerofill(	String.valueOf(ckifzero(dec,5)),
										5					);
			sdate = Integer.valueOf(pdate.substring(0, 2));
			if (notZero) {
				if (sdate.intValue() > 50)
					sdate = Integer.valueOf("19" + pdate.substring(0, 2));
				else
					sdate = Integer.valueOf("20" + pdate.substring(0, 2));
			}
			jcal.set(Calendar.YEAR, sdate.intValue()); // YY
			sdate = Integer.valueOf(pdate.substring(2)); // JJJ
			jcal.set(Calendar.DAY_OF_YEAR, sdate.intValue());
		}
		else
		if (format.equals("HHMMSS")) {
			boolean notZero = true;
			if (dec == 0)
				notZero = false;
			pdate = zerofill(	String.valueOf(ckifzero(dec,6)),
										6					);
			if (!notZero)
				pdate = "000000";
			// Only time fields are set, here and for HHMM, so the result is a time of day on the
			// epoch day.
			sdate = Integer.valueOf(pdate.substring(0, 2)); // HH
			jcal.set(Calendar.HOUR_OF_DAY, sdate.intValue());
			sdate = Integer.valueOf(pdate.substring(2, 4)); // MM
			jcal.set(Calendar.MINUTE, sdate.intValue());
			sdate = Integer.valueOf(pdate.substring(4)); // SS
			jcal.set(Calendar.SECOND, sdate.intValue());
		}
		else
		if (format.equals("HHMM")) {
			boolean notZero = true;
			if (dec == 0)
				notZero = false;
			pdate = zerofill(	String.valueOf(ckifzero(dec,4)),
										4					);
			if (!notZero)
				pdate = "0000";
			sdate = Integer.valueOf(pdate.substring(0, 2)); // HH
			jcal.set(Calendar.HOUR_OF_DAY, sdate.intValue());
			sdate = Integer.valueOf(pdate.substring(2)); // MM
			jcal.set(Calendar.MINUTE, sdate.intValue());
		}
		else
		if (	(format.equals("YYYYMMDDHHMISS"))
			||
			(format.equals("YYYYMMDDHHMMSS"))	) {
			// Same output for both supported formats
			pdate = zerofill(	String.valueOf(dec),
										14					);
			sdate = Integer.valueOf(pdate.substring(0, 4)); // YYYY
			jcal.set(Calendar.YEAR, sdate.intValue());
			sdate = Integer.valueOf(pdate.substring(4, 6)); // MM
			jcal.set(Calendar.MONTH, sdate.intValue() - 1);
			sdate = Integer.valueOf(pdate.substring(6, 8)); // DD
			jcal.set(Calendar.DATE, sdate.intValue());
			sdate = Integer.valueOf(pdate.substring(8, 10)); // HH
			jcal.set(Calendar.HOUR_OF_DAY, sdate.intValue());
			sdate = Integer.valueOf(pdate.substring(10, 12)); // MI
			jcal.set(Calendar.MINUTE, sdate.intValue());
			sdate = Integer.valueOf(pdate.substring(12)); // SS
			jcal.set(Calendar.SECOND, sdate.intValue());
		}
		else {
			// If no recognized format is provided, return cleared calendar
			jcal.clear();
		}

		return(jcal);
	}

	/**
	 * Returns a long representing the time provided.
	 *
	 * @param lUdate long representation of a Synergy UDATE
	 * @param format Source Synergy UDATE format (YYYYMMDD |
	 *               YYMMDD | YYYYJJJ | YYJJJ | HHMMSS | HHMM |
	 *               YYYYMMDDHHMISS), 
	 *               not relevant if lUdate is zero
	 *
	 * @return a long representing the time provided.
	 */
	public static long TimeInMillis(long lUdate, String format) {

		// Epoch milliseconds in the default time zone. An input of 0 gives the negative of that
		// zone's epoch offset, which is 0 only where the offset is 0.
		return(LongToCalendar(lUdate, format).getTimeInMillis());
	}

	/**
	 * Returns a long representing the time provided.
	 *
	 * @param lbigDecUdate BigDecimal representation of a Synergy UDATE
	 * @param format Source Synergy UDATE format
	 *               (YYYYMMDDHHMISSUUUUUU)
	 *
	 * @return a long representing the time provided.
	 */
	public static long TimeInMillis(BigDecimal lbigDecUdate, String format) {

		return(BigDecimalToCalendar(lbigDecUdate, format).getTimeInMillis());
	}

	/**
	 * Return a string of len with slen digits taken from
	 * the string s, right justified and padded on the left
	 * with '0' when slen is less than len.
	 *
	 * @param s String to zerofill
	 * @param len Minimum length of the returned string
	 *
	 * @return zero filled string
	 */
	private static String zerofill(String s, int len) {
		// Pads on the left to len and never cuts: ("5", 3) gives 005, and ("12345", 3) gives
		// 12345.
		int slen = len - s.length();
		String res = new String("");
		if (slen > 0) {
			for (int i = 0; i < slen; i++)
				res = "0" + res;
		}
		res += s;
		return res;
	}

	/**
	 * Check the given long and return a default if it is zero.
	 *
	 * @param inLong long to check
	 * @param len Number of digits in the UDATE format
	 *
	 * @return the given long, or the default value for len if it is zero
	 */
	private static long ckifzero(long inLong, int len) {
		// Non-zero input is returned as is. Zero gives 101 for len 4, 1001 for 5 and 7, and 10101
		// otherwise; callers zero-fill the result to len.
		long createLong = inLong;
		if (inLong == 0)
		{
			switch (len) {
				case 4:
					createLong = 101;
					break;
				case 5:
					createLong = 1001;
					break;
				case 6:
					createLong = 10101;
					break;
				case 7:
					createLong = 1001;
					break;
				case 8:
					createLong = 10101;
					break;
				default:
					createLong = 10101;
			}
		}
		return createLong;
	}
}
