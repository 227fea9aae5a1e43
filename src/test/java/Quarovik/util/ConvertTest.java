/*
 * Checks the conversion helpers in convert, DoubleToString and util against fixed inputs. Each
 * date format is written from a Calendar and read back to the same number. The byte-order helpers
 * are checked in both directions, and OS names are mapped to numbers and back.
 */
package Quarovik.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Calendar;
import org.junit.jupiter.api.Test;

/** Date and number helpers. */
class ConvertTest {

	@Test
	void udateFormatsRoundTripAndVersionIsRead() {
		Calendar cal = Calendar.getInstance();
		// Clearing zeroes every field, milliseconds included, so the getTimeInMillis comparisons
		// further down are exact.
		cal.clear();
		cal.set(2024, Calendar.MARCH, 5, 14, 7, 9);
		String[] formats = { "YYYYMMDD", "YYMMDD", "YYYYJJJ", "YYJJJ", "HHMMSS", "HHMM",
				"YYYYMMDDHHMISS", "YYYYMMDDHHMMSS" };
		// The day-of-year forms use 2024065 because March 5 of the leap year 2024 is day 31 + 29 +
		// 5 = 65.
		long[] expected = { 20240305L, 240305L, 2024065L, 24065L, 140709L, 1407L,
				20240305140709L, 20240305140709L };
		for (int i = 0; i < formats.length; i++) {
			long udate = convert.CalendarToLong(cal, formats[i]);
			assertEquals(expected[i], udate, formats[i]);
			// Parsing each value back to a Calendar and writing it again must give the same
			// number, so fields absent from a format must not disturb the result.
			assertEquals(udate, convert.CalendarToLong(convert.LongToCalendar(udate, formats[i]), formats[i]), formats[i]);
		}
		cal.set(Calendar.MILLISECOND, 45);
		BigDecimal big = convert.CalendarToBigDecimal(cal, "YYYYMMDDHHMISSUUUUUU");
		// The 45 milliseconds show up as 000045 in the six trailing U digits.
		assertEquals(new BigDecimal("20240305140709000045"), big);
		assertEquals(cal.getTimeInMillis(), convert.TimeInMillis(big, "YYYYMMDDHHMISSUUUUUU"));
		cal.clear();
		cal.set(2024, Calendar.MARCH, 5);
		assertEquals(cal.getTimeInMillis(), convert.TimeInMillis(20240305L, "YYYYMMDD"));

		// This relies on the test run setting the system property project.version.
		assertEquals(System.getProperty("project.version"), util.getSynVer());
	}

	@Test
	void byteOrderDoublesAndOsNames() {
		assertArrayEquals(new byte[] { 0x44, 0x33, 0x22, 0x11 }, convert.j2le(0x11223344));
		assertArrayEquals(new byte[] { 0x11, 0x22, 0x33, 0x44 }, convert.j2be(0x11223344));
		// The short -2 is 0xFFFE, so the little-endian form puts the low byte 0xFE first.
		assertArrayEquals(new byte[] { (byte) 0xFE, (byte) 0xFF }, convert.j2le((short) -2));
		assertEquals(0x44332211, convert.le2j(0x11223344));
		assertEquals(0x11223344, convert.be2j(convert.j2be(0x11223344)));
		assertEquals(-2L, convert.le2j(convert.j2le(-2)));
		// The second argument picks the byte order: 1 reads {1, 2} as 0x0102, and 0 reads it as
		// 0x0201.
		assertEquals(0x0102, convert.synIntToInt(new byte[] { 1, 2 }, 1));
		assertEquals(0x0201, convert.synIntToInt(new byte[] { 1, 2 }, 0));
		// Offset 1 with length 2 skips the 9 and reads 1, 2 low byte first, giving 0x0201.
		assertEquals(0x0201L, convert.bytes2j(new byte[] { 9, 1, 2 }, 1, 2));

		// Seventeen significant digits come out rounded to fourteen decimals.
		assertEquals("0.12345678901235", DoubleToString.toString(0.12345678901234567));
		assertEquals("-1.5", DoubleToString.toString(-1.5));

		assertEquals("Win/NT", util.osString(util.osNum("WinNT")));
		// A null name maps to XF_OS_INVALID, while number 0 maps back to a null name.
		assertEquals(util.XF_OS_INVALID, util.osNum(null));
		assertEquals(null, util.osString(0));
	}
}
