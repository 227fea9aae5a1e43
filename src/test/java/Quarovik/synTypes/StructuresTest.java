/*
 * Tests structured arguments: arrays, structures built from StructDescriptor field lists, and
 * synArrayList collections that turn each returned record into a Java object through setters or
 * fields. Some tests call routines on a StandInServer. Others build a reply by hand with readReply
 * and pass it to ReadParameter, so nested structures, dates, BigDecimal and binary integers are
 * decoded without a server. Layouts are positional: each descriptor's size fixes how many record
 * bytes it takes, in declaration order.
 */
package Quarovik.synTypes;

import static Quarovik.TestSupport.LOCAL;
import static Quarovik.TestSupport.standIn;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Quarovik.synProxy.DTLHeader;
import Quarovik.synProxy.SynergyReturnMessage;
import Quarovik.synProxy.SynergyWebProxy;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/** Arrays, structures and structure collections sent to routines and read back. */
class StructuresTest {
	@TempDir
	Path dir;

	/** A record of the stand-in's FILL_RECORDS, filled by setters or, in gen-fields mode, by fields. */
	public static class Item {
		public String name;
		public long qty;
		public long delta;
		public double price;
		public int code;
		public Date date;

		/**
		 * Trimming removes the padding of the fixed-size alpha field.
		 */
		public void setname(String v) { name = v.trim(); }
		public void setqty(long v) { qty = v; }
		public void setdelta(long v) { delta = v; }
		public void setprice(double v) { price = v; }
		public void setcode(int v) { code = v; }
		public void setdate(Date v) { date = v; }
	}

	/** The same record with the types the non-1.2 compatibility picks, and a Calendar. */
	public static class CalendarItem {
		String name;
		int qty;
		Calendar date;

		public void setname(String v) { name = v.trim(); }
		public void setqty(int v) { qty = v; }
		/**
		 * Only name, qty and date are kept; these setters accept their values and drop them.
		 */
		public void setdelta(int v) { }
		public void setprice(double v) { }
		public void setcode(int v) { }
		public void setdate(Calendar v) { date = v; }
	}

	/**
	 * Parallel tables in record order: index i gives a field's name, type code and size.
	 */
	static final String[] NAMES = { "name", "qty", "delta", "price", "code", "date" };
	static final String[] TYPES = { "AL", "DE", "DE", "ID", "IN", "DE" };
	static final int[] SIZES = { 10, 5, 5, 7, 4, 8 };

	/**
	 * Builds the item layout with 10 + 5 + 5 + 7 + 4 + 8 = 39 bytes. The ID field gets an
	 * implied-decimal descriptor with 2 places, and the others get scalar descriptors looked up by
	 * type code.
	 */
	static StructDescriptor itemLayout() throws InvalidStructException {
		FieldDescriptor[] fields = new FieldDescriptor[6];
		for (int i = 0; i < 6; i++)
			fields[i] = TYPES[i].equals("ID") ? new ImpDecDescriptor(NAMES[i], SIZES[i], 2)
					: new ScalarDescriptor(NAMES[i], synType.getType(TYPES[i]), SIZES[i]);
		return new StructDescriptor("item", 39, fields);
	}

	/** The record layout handed in by a caller's structure manager. */
	static class ItemManager implements IStructManager {
		public String getStructureName() { return "item"; }
		public int getStructureSize() { return 39; }
		public int getFieldCount() { return 6; }
		/**
		 * Field numbers start at 1, so fld - 1 indexes the tables.
		 */
		public String getFieldName(int fld) { return NAMES[fld - 1]; }
		public int getFieldSize(int fld) { return SIZES[fld - 1]; }
		/**
		 * Every field reports precision 2, whatever its type.
		 */
		public int getFieldPrecision(int fld) { return 2; }
		/**
		 * The type code goes into the caller's buffer, not into the return value, which is always
		 * 0.
		 */
		public int getFieldTypeInfo(int fld, StringBuffer buf) {
			buf.append(TYPES[fld - 1]);
			return 0;
		}
		/**
		 * The manager supplies only the layout: reads give synNull and writes are dropped.
		 */
		public SynergyType getFieldValue(int fld) { return new synNull(); }
		public void setFieldValue(int fld, SynergyType oValue) { }
	}

	static Calendar day(int d) {
		// clear() zeroes every field, time of day included, so two calls with the same d give
		// equal values.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2024, Calendar.JANUARY, d);
		return c;
	}

	@Test
	void arraysStructuresAndRecordsComeBack() throws Exception {
		try (StandInServer server = standIn(dir.resolve("server.log"))) {
			SynergyWebProxy proxy = new SynergyWebProxy("127.0.0.1", server.port(), LOCAL);
			synArray numbers = new synArray(3);
			for (int i = 0; i < 3; i++)
				numbers.assignElement(i, new synDec(i + 1));
			// The same array object goes into the structure, so the upper-casing of its elements
			// shows through tags itself.
			synArray tags = new synArray(2, new synAlpha("ab"));
			synStruct part = new synStruct(new StructDescriptor("part", 25, new FieldDescriptor[] {
					new ScalarDescriptor("code", synType.ST_ALPHA, 10), new ScalarDescriptor("qty", synType.ST_DECIMAL, 5),
					new ImpDecDescriptor("rate", 5, 2),
					new ArrayDescriptor("tags", 2, new ScalarDescriptor(synType.ST_ALPHA, 2)) }));
			part.setFieldValue("code", new synAlpha("bolt"));
			part.setFieldValue("qty", new synDec(7));
			part.setFieldValue("rate", new synImpDec(1.5));
			part.setFieldValue("tags", tags);
			proxy.xcall("CHANGE_ARGS", numbers, part);
			assertEquals("3", numbers.getElement(1).toString());
			assertEquals("BOLT", part.getFieldValue("code").toString());
			// qty goes from 7 to 8 and rate doubles from 1.5 to 3.0, the same changes CHANGE_ARGS
			// makes to plain arguments.
			assertEquals(8, ((synDec) part.getFieldValue("qty")).value());
			assertEquals(3.0, ((synImpDec) part.getFieldValue("rate")).value());
			assertEquals("AB", tags.getElement(1).toString());
			// A structure with only name set still formats, and its text starts with that value.
			synStruct partial = new synStruct(itemLayout());
			partial.setFieldValue("name", new synAlpha("bolt"));
			assertTrue(partial.toString().startsWith("bolt"));

			// The first pass fills records through setters, and the second, with the flag true,
			// through public fields.
			for (boolean byFields : new boolean[] { false, true }) {
				ArrayList<Object> items = new ArrayList<>();
				// The synStruct is the record template and the descriptor is its layout. Each
				// returned record becomes a new Item appended to items.
				synArrayList list = new synArrayList(items, Item.class.getName(), new synStruct(itemLayout()), itemLayout(), byFields);
				proxy.xcall("FILL_RECORDS", list, new synDec(2));
				Item second = (Item) items.get(1);
				assertEquals("ITEM2", second.name);
				assertEquals(20, second.qty);
				assertEquals(-2, second.delta);
				assertEquals(2.5, second.price);
				assertEquals(200, second.code);
				assertEquals(day(2).getTime(), second.date);
			}
			proxy.sendShutdownMessage();
		}
	}

	@Test
	void everyByteValueTravelsUnchanged() throws Exception {
		try (StandInServer server = standIn(dir.resolve("server.log"))) {
			SynergyWebProxy proxy = new SynergyWebProxy("127.0.0.1", server.port(), LOCAL);
			// High-half bytes and a zero; CHANGE_ARGS reverses them.
			byte[] bytes = { (byte) 0xC8, 0x00, (byte) 0xE9, (byte) 0x80 };
			synByteArray binary = new synByteArray(bytes);
			synAlpha accented = new synAlpha("café");
			// Sent as the bytes C3 A9, which a UTF-8 reading would take for one character.
			synArray pairs = new synArray(2, new synAlpha("Ã©"));
			proxy.xcall("CHANGE_ARGS", binary, accented, pairs);
			assertArrayEquals(new byte[] { (byte) 0x80, (byte) 0xE9, 0x00, (byte) 0xC8 }, binary.value());
			// The accented letter is upper-cased like the plain ones.
			assertEquals("CAFÉ", accented.value());
			// The two characters come back as two, not merged into é.
			assertEquals("Ã©", pairs.getElement(1).toString());
			proxy.sendShutdownMessage();
		}
	}

	@Test
	void systemArraysAndListsWithoutBrackets() throws Exception {
		try (StandInServer server = standIn(dir.resolve("server.log"))) {
			SynergyWebProxy proxy = new SynergyWebProxy("127.0.0.1", server.port(), LOCAL);
			// A system array starts empty and takes its length from the reply: twelve words give
			// 12 elements, and an empty string shrinks it back to 0.
			synArray words = new synArray(0);
			words.setSystemAL(true);
			proxy.xcall("SPLIT_WORDS", new synAlpha("one two three four five six seven eight nine ten eleven twelve"), words);
			assertEquals(12, words.length());
			assertEquals("twelve", words.getElement(11).toString());
			proxy.xcall("SPLIT_WORDS", new synAlpha(""), words);
			assertEquals(0, words.length());

			ArrayList<Object> items = new ArrayList<>();
			synArrayList list = new synArrayList(items, Item.class.getName(), new synStruct(itemLayout()), itemLayout());
			// Marks the record list as a system list too, before FILL_RECORDS fills one record.
			list.setSystemAL(true);
			proxy.xcall("FILL_RECORDS", list, new synDec(1));
			assertEquals("ITEM1", ((Item) items.get(0)).name);
			proxy.sendShutdownMessage();
		}
	}

	@Test
	void listOnAManagedStructureServesTwoCalls() throws Exception {
		try (StandInServer server = standIn(dir.resolve("server.log"))) {
			SynergyWebProxy proxy = new SynergyWebProxy("127.0.0.1", server.port(), LOCAL);
			// The layout comes from ItemManager, and compatibility 2.0, not 1.2, selects setters
			// with CalendarItem's int and Calendar types.
			synStruct managed = new synStruct(new ItemManager());
			managed.setCompatibility("2.0");
			ArrayList<Object> items = new ArrayList<>();
			synArrayList list = new synArrayList(items, CalendarItem.class.getName(), managed, itemLayout());
			// The same list serves two calls, for 1 and then 3 records.
			proxy.xcall("FILL_RECORDS", list, new synDec(1));
			proxy.xcall("FILL_RECORDS", list, new synDec(3));
			List<String> last = new ArrayList<>();
			// Only the last three objects are checked, so the test holds whether or not the first
			// call's record stays in the list.
			for (Object o : items.subList(items.size() - 3, items.size()))
				last.add(((CalendarItem) o).name);
			assertEquals(List.of("ITEM1", "ITEM2", "ITEM3"), last);
			CalendarItem third = (CalendarItem) items.get(items.size() - 1);
			// Dates are compared in milliseconds because Calendar.equals also weighs settings
			// other than the time.
			assertEquals(30, third.qty);
			assertEquals(day(3).getTimeInMillis(), third.date.getTimeInMillis());
			proxy.sendShutdownMessage();
		}
	}

	/** Reads a reply carrying one argument, as the proxy does after a call. */
	static void readReply(SynergyType arg, String header, byte[] body) throws Exception {
		// Builds the text RX;1;001, then the header and #, then the body and a closing ;. For CL8
		// and eight bytes that is RX;1;001CL8#, the eight bytes, then ;. Argument 1 of it is then
		// read.
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(("RX;1;001" + header + "#").getBytes(StandardCharsets.ISO_8859_1));
		reply.write(body);
		reply.write(';');
		byte[] bytes = reply.toByteArray();
		arg.ReadParameter(new SynergyReturnMessage(new DTLHeader(bytes), bytes, 5).returnParm(1));
	}

	public static class Place {
		public int id;
		public String[] tags;
		/**
		 * The nested records land in addr_str and geo_str, which are created up front.
		 */
		public Address addr_str = new Address();

		public void setid(int v) { id = v; }
		public void settags(String[] v) { tags = v; }
	}

	public static class Address {
		public String street;
		public String city;
		public int zip;
		public Geo geo_str = new Geo();

		public void setstreet(String v) { street = v.trim(); }
		public void setzip(long v) { zip = (int) v; }
		public void setcity(String v) { city = v.trim(); }
	}

	public static class Geo {
		public int lat, lon, alt;

		public void setlat(int v) { lat = v; }
		public void setlon(int v) { lon = v; }
		public void setalt(int v) { alt = v; }
	}

	@Test
	void nestedStructureTwoLevelsDeep() throws Exception {
		// Sizes add up at each level: geo is 3+3+3=9, addr is 6+5+9+5=25, and place is
		// 3+3×2+25=34.
		StructDescriptor geo = new StructDescriptor("geo", 9, new FieldDescriptor[] {
				new ScalarDescriptor("lat", synType.ST_DECIMAL, 3), new ScalarDescriptor("lon", synType.ST_DECIMAL, 3),
				new ScalarDescriptor("alt", synType.ST_DECIMAL, 3) });
		StructDescriptor addr = new StructDescriptor("addr", 25, new FieldDescriptor[] {
				new ScalarDescriptor("street", synType.ST_ALPHA, 6), new ScalarDescriptor("zip", synType.ST_DECIMAL, 5), geo,
				new ScalarDescriptor("city", synType.ST_ALPHA, 5) });
		StructDescriptor place = new StructDescriptor("place", 34, new FieldDescriptor[] {
				new ScalarDescriptor("id", synType.ST_DECIMAL, 3),
				new ArrayDescriptor("tags", 3, new ScalarDescriptor(synType.ST_ALPHA, 2)), addr });
		ArrayList<Object> places = new ArrayList<>();
		synArrayList list = new synArrayList(places, Place.class.getName(), new synStruct(place), place);
		// Fields sit end to end: id 007; tags a, b and c at two bytes each; street Elm padded to
		// 6; zip 12345; geo lat 045, lon 01p and alt 123; and city Paris, for 34 bytes.
		String record = "007" + "a b c " + "Elm   " + "12345" + "04501p123" + "Paris";
		// The header is CL plus the record length, here CL34.
		readReply(list, "CL" + record.length(), record.getBytes(StandardCharsets.ISO_8859_1));
		Place p = (Place) places.get(0);
		assertEquals(7, p.id);
		assertArrayEquals(new String[] { "a", "b", "c" }, p.tags);
		assertEquals("Elm", p.addr_str.street);
		assertEquals(12345, p.addr_str.zip);
		// The lon digits 01p come back as -10, so the final character carries both the last digit
		// and the sign.
		assertEquals(-10, p.addr_str.geo_str.lon);
		assertEquals(123, p.addr_str.geo_str.alt);
		assertEquals("Paris", p.addr_str.city);
	}

	public static class Coerced {
		public Date date;
		public BigDecimal count;

		public void setdate(Date v) { date = v; }
		public void setcount(BigDecimal v) { count = v; }
	}

	@Test
	void recordFieldsReachDateAndBigDecimalSetters() throws Exception {
		// The two fields take 8 bytes: a 6-digit decimal and a 2-byte integer.
		StructDescriptor layout = new StructDescriptor("coerced", 8, new FieldDescriptor[] {
				new ScalarDescriptor("date", synType.ST_DECIMAL, 6), new ScalarDescriptor("count", synType.ST_INT, 2) });
		ArrayList<Object> rows = new ArrayList<>();
		synArrayList list = new synArrayList(rows, Coerced.class.getName(), new synStruct(layout), layout);
		// The digits 240102 reach setdate as the Date that day(2) builds. The bytes FE FF read
		// little-endian as -2 and reach setcount as a BigDecimal.
		readReply(list, "CL8", new byte[] { '2', '4', '0', '1', '0', '2', (byte) 0xFE, (byte) 0xFF });
		Coerced row = (Coerced) rows.get(0);
		assertEquals(day(2).getTime(), row.date);
		assertEquals(BigDecimal.valueOf(-2), row.count);
	}

	@Test
	void parametersFrameHeaderBodyAndTrailer() throws Exception {
		// The contents are the header, a # separator, the body and the trailer, in that order.
		Parameter withTrailer = new Parameter("AL3".getBytes(), "abc".getBytes(), "xy".getBytes());
		assertEquals("AL3#abcxy", new String(withTrailer.contents(), StandardCharsets.ISO_8859_1));
		// The body length is the number after the two-letter type code: 25 for ST25.
		assertEquals(25, new ParmHeader("ST25").getBodyLength());
	}

	public static class Ints {
		public byte small;
		public short medium;
		public int wide;
		public long narrowIntoLong;
		public byte level;
		public byte[] bytes;
		public short[] shorts;
		public int[] ints;
		public long[] longs;

		public void setsmall(byte v) { small = v; }
		public void setmedium(short v) { medium = v; }
		public void setwide(int v) { wide = v; }
		public void setnarrowIntoLong(long v) { narrowIntoLong = v; }
		public void setlevel(byte v) { level = v; }
		public void setbytes(byte[] v) { bytes = v; }
		public void setshorts(short[] v) { shorts = v; }
		public void setints(int[] v) { ints = v; }
		public void setlongs(long[] v) { longs = v; }
	}

	@Test
	void binaryIntegersNarrowToTheirWidth() throws Exception {
		// Widths sum to 21: 1 + 2 + 1 + 4 + 1 + 2×1 + 2×2 + 2×1 + 2×2.
		StructDescriptor layout = new StructDescriptor("ints", 21, new FieldDescriptor[] {
				new ScalarDescriptor("small", synType.ST_INT, 1), new ScalarDescriptor("medium", synType.ST_INT, 2),
				new ScalarDescriptor("wide", synType.ST_INT, 1), new ScalarDescriptor("narrowIntoLong", synType.ST_INT, 4),
				new ScalarDescriptor("level", synType.ST_SYSENUM, 1),
				new ArrayDescriptor("bytes", 2, new ScalarDescriptor(synType.ST_INT, 1)),
				new ArrayDescriptor("shorts", 2, new ScalarDescriptor(synType.ST_INT, 2)),
				new ArrayDescriptor("ints", 2, new ScalarDescriptor(synType.ST_INT, 1)),
				new ArrayDescriptor("longs", 2, new ScalarDescriptor(synType.ST_INT, 2)) });
		ArrayList<Object> rows = new ArrayList<>();
		synArrayList list = new synArrayList(rows, Ints.class.getName(), new synStruct(layout), layout);
		// Integers are little-endian two's complement at their declared width: FF gives -1, FE FF
		// gives -2, 07 00 00 00 gives 7, 80 gives -128 and 08 01 gives 264. A 1-byte field still
		// reaches an int setter as -1, and a 4-byte field reaches a long setter.
		byte[] record = { (byte) 0xFF, (byte) 0xFE, (byte) 0xFF, (byte) 0xFF, 7, 0, 0, 0, (byte) 0xFD, (byte) 0xFF, 5,
				(byte) 0xFE, (byte) 0xFF, 6, 0, (byte) 0x80, 9, (byte) 0xFD, (byte) 0xFF, 8, 1 };
		readReply(list, "CL21", record);
		Ints row = (Ints) rows.get(0);
		assertEquals(-1, row.small);
		assertEquals(-2, row.medium);
		assertEquals(-1, row.wide);
		assertEquals(7, row.narrowIntoLong);
		assertEquals(-3, row.level);
		assertArrayEquals(new byte[] { -1, 5 }, row.bytes);
		assertArrayEquals(new short[] { -2, 6 }, row.shorts);
		assertArrayEquals(new int[] { -128, 9 }, row.ints);
		assertArrayEquals(new long[] { -3, 264 }, row.longs);
	}
}
