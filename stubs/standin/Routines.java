// Stand-in for the remote application server: the catalogue of routines the stand-in runs, and the
// parsing and writing of call and reply packets. Results are computed from the arguments.
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The catalogue:
 * <pre>
 *   CHANGE_ARGS(any...)      changes each argument by its type: alpha, string and handle upper-cased,
 *                            decimal and enum plus one, implied decimal doubled, binary reversed,
 *                            arrays element by element, structures field by field; returns DE count
 *   JOIN_AL(any...)          returns AL: the scalar arguments joined with ","
 *   SUM_DE(DE...)            returns DE: their sum
 *   MEAN_ID(DE|ID...)        returns ID: their mean, two decimals
 *   GREET_SS(text)           returns SS: "Hello, " + text
 *   FILL_RECORDS(list, n)    fills the list (CL) with n records of 39 bytes, record k (1..n):
 *                              name  AL10  "ITEM" + k, space-padded
 *                              qty   DE5   k * 10, zero-filled
 *                              delta DE5   -k, last digit written 'p'..'y'
 *                              price ID7.2 k * 1.25, digits only
 *                              code  IN4   k * 100, binary little-endian (the ack's byte order)
 *                              date  DE8   2024-01-k as YYYYMMDD
 *                            returns DE n
 *   SPLIT_WORDS(text, array) fills the array (AA resizes it) with the words of text; returns DE count
 *   WAIT_SECONDS(DE s)       returns DE s after s seconds
 *   FAIL_FATAL()             marked as failing: a fatal reply
 *   XFPL_LOG(line)           writes the line to the server's log
 *   XFPL_REGCLEANUP(routine) runs the routine when the session ends
 *   SESSION_ID()             returns DE: the session's number
 *   SESSION_INIT(), SESSION_ACTIVATE(), SESSION_DEACTIVATE(), SESSION_CLEANUP()
 *                            record the event in the session; return DE 0
 *   SESSION_EVENTS()         returns AL: the session's events joined with ","
 *   SESSION_BREAK()          marks the session as not poolable
 *   SESSION_POOLABLE()       returns DE 1, or 0 after SESSION_BREAK
 * </pre>
 * Any other name gets an error reply of type L.
 */
final class Routines {

	interface Routine {
		Map<Integer, Arg> run(StandInServer.Session s, List<Arg> args) throws Exception;
	}

	/** One argument or result: its header (type, counts, length) and its body. */
	static final class Arg {
		final String header;
		final String body;

		Arg(String header, String body) {
			this.header = header;
			this.body = body;
		}

		static Arg of(String type, Object value) {
			String body = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
			return new Arg(type + body.length(), body);
		}

		String type() {
			return header.substring(0, 2);
		}
	}

	private final StandInServer server;
	private final Map<String, Routine> catalogue = new HashMap<>();

	Routines(StandInServer server) {
		this.server = server;
		catalogue.put("CHANGE_ARGS", (s, args) -> {
			Map<Integer, Arg> out = new TreeMap<>();
			for (int i = 0; i < args.size(); i++) {
				Arg changed = change(args.get(i));
				if (changed != null)
					out.put(i + 1, changed);
			}
			return result(out, Arg.of("DE", args.size()));
		});
		catalogue.put("JOIN_AL", (s, args) -> {
			List<String> parts = new ArrayList<>();
			for (Arg a : args)
				if (a.header.matches("[A-Z]{2}\\d+") && !a.type().equals("NU"))
					parts.add(a.body.trim());
			return result(new TreeMap<>(), Arg.of("AL", String.join(",", parts)));
		});
		catalogue.put("SUM_DE", (s, args) -> result(new TreeMap<>(), Arg.of("DE", sum(args))));
		catalogue.put("MEAN_ID", (s, args) -> result(new TreeMap<>(),
				Arg.of("ID", sum(args).divide(BigDecimal.valueOf(args.size()), 2, RoundingMode.HALF_UP))));
		catalogue.put("GREET_SS", (s, args) -> result(new TreeMap<>(), Arg.of("SS", "Hello, " + args.get(0).body.trim())));
		catalogue.put("FILL_RECORDS", (s, args) -> {
			int n = Integer.parseInt(args.get(1).body.trim());
			StringBuilder records = new StringBuilder();
			for (int k = 1; k <= n; k++) {
				records.append(String.format("%-10s%05d%04d%c%07d", "ITEM" + k, k * 10, k / 10, (char) ('p' + k % 10), k * 125));
				int code = k * 100;
				for (int b = 0; b < 4; b++)
					records.append((char) ((code >>> (8 * b)) & 0xff));
				records.append(String.format("202401%02d", k));
			}
			Map<Integer, Arg> out = new TreeMap<>();
			out.put(1, Arg.of("CL", records));
			return result(out, Arg.of("DE", n));
		});
		catalogue.put("SPLIT_WORDS", (s, args) -> {
			String text = args.get(0).body.trim();
			String[] words = text.isEmpty() ? new String[0] : text.split(" +");
			StringBuilder body = new StringBuilder("~");
			for (String w : words)
				body.append(w.length()).append('#').append(w).append('~');
			Map<Integer, Arg> out = new TreeMap<>();
			out.put(2, new Arg(args.get(1).type() + "[" + words.length + "]AL" + body.length(), body.toString()));
			return result(out, Arg.of("DE", words.length));
		});
		catalogue.put("WAIT_SECONDS", (s, args) -> {
			int seconds = Integer.parseInt(args.get(0).body.trim());
			Thread.sleep(seconds * 1000L);
			return result(new TreeMap<>(), Arg.of("DE", seconds));
		});
		catalogue.put("FAIL_FATAL", (s, args) -> {
			throw new IllegalStateException("routine marked as failing in the stand-in catalogue");
		});
		catalogue.put("XFPL_LOG", (s, args) -> {
			server.log.println("Session " + s.id + " log: " + args.get(0).body);
			return new TreeMap<>();
		});
		catalogue.put("XFPL_REGCLEANUP", (s, args) -> {
			s.cleanups.add(args.get(0).body.trim());
			return new TreeMap<>();
		});
		catalogue.put("SESSION_ID", (s, args) -> result(new TreeMap<>(), Arg.of("DE", s.id)));
		for (String event : new String[] { "INIT", "ACTIVATE", "DEACTIVATE", "CLEANUP" })
			catalogue.put("SESSION_" + event, (s, args) -> {
				s.events.add(event.toLowerCase());
				server.log.println("Session " + s.id + " " + event.toLowerCase());
				return result(new TreeMap<>(), Arg.of("DE", 0));
			});
		catalogue.put("SESSION_EVENTS", (s, args) -> result(new TreeMap<>(), Arg.of("AL", String.join(",", s.events))));
		catalogue.put("SESSION_BREAK", (s, args) -> {
			s.healthy = false;
			return result(new TreeMap<>(), Arg.of("DE", 0));
		});
		catalogue.put("SESSION_POOLABLE", (s, args) -> result(new TreeMap<>(), Arg.of("DE", s.healthy ? 1 : 0)));
	}

	private static Map<Integer, Arg> result(Map<Integer, Arg> out, Arg returned) {
		out.put(0, returned);
		return out;
	}

	private static BigDecimal sum(List<Arg> args) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Arg a : args)
			sum = sum.add(new BigDecimal(a.body.trim()));
		return sum;
	}

	/** Parses a call (J...), runs it and writes the reply (R, E or F), one char per byte. */
	String call(StandInServer.Session s, String request) {
		int semi = request.indexOf(';');
		String name = request.substring(1, semi);
		int p = semi + 1;
		int count = Integer.parseInt(request.substring(p, request.indexOf(';', p)));
		p = request.indexOf(';', p) + 1;
		List<Arg> args = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			int hash = request.indexOf('#', p);
			String header = request.substring(p, hash);
			int len = bodyLength(header);
			args.add(new Arg(header, request.substring(hash + 1, hash + 1 + len)));
			p = hash + 1 + len + 1;
		}
		Routine routine = catalogue.get(name);
		if (routine == null)
			return "E" + name + ";0;L XFPL:0013Routine " + name + " not found#(stand-in catalogue);";
		Map<Integer, Arg> out;
		try {
			out = routine.run(s, args);
		} catch (Exception e) {
			server.log.println("Session " + s.id + " " + name + " failed: " + e);
			return "F" + name + ";STANDIN/" + name + "/5/1/0/" + String.valueOf(e.getMessage()).replaceAll("[/;]", " ") + ";";
		}
		String idFormat = server.protocol == 1 ? "%02d" : "%03d";
		StringBuilder reply = new StringBuilder("R" + name + ";" + out.size() + ";");
		for (Map.Entry<Integer, Arg> e : out.entrySet())
			reply.append(String.format(idFormat, e.getKey())).append(e.getValue().header).append('#')
					.append(e.getValue().body).append(';');
		return reply.toString();
	}

	/** Runs the routines registered with XFPL_REGCLEANUP. */
	void sessionEnded(StandInServer.Session s) {
		for (String name : s.cleanups) {
			server.log.println("Session " + s.id + " cleanup routine " + name);
			Routine routine = catalogue.get(name);
			try {
				if (routine != null)
					routine.run(s, new ArrayList<>());
			} catch (Exception e) {
				server.log.println("Session " + s.id + " cleanup " + name + " failed: " + e);
			}
		}
		s.cleanups.clear();
	}

	/** The body length closes every header: AL5, AR[3]DE12, ST[2]10%25, CL1. */
	static int bodyLength(String header) {
		int i = header.length();
		while (i > 0 && Character.isDigit(header.charAt(i - 1)))
			i--;
		return Integer.parseInt(header.substring(i));
	}

	/** The argument changed by its type, or null for one that is left as it came. */
	static Arg change(Arg a) {
		String type = a.type();
		int bracket = a.header.indexOf(']');
		if ((type.equals("AR") || type.equals("AA")) && bracket > 0) {
			String elementType = a.header.substring(bracket + 1, bracket + 3);
			StringBuilder body = new StringBuilder("~");
			for (int p = 1; p < a.body.length();) {
				int hash = a.body.indexOf('#', p);
				int len = Integer.parseInt(a.body.substring(p, hash));
				String value = changeScalar(elementType, a.body.substring(hash + 1, hash + 1 + len));
				body.append(value.length()).append('#').append(value).append('~');
				p = hash + 1 + len + 1;
			}
			return new Arg(a.header.substring(0, bracket + 3) + body.length(), body.toString());
		}
		if (type.equals("ST")) {
			String body = changeStruct(a.body);
			return new Arg(a.header.substring(0, a.header.indexOf('%') + 1) + body.length(), body);
		}
		if (type.equals("NU") || type.equals("CL") || type.equals("AA"))
			return null;
		return Arg.of(type, changeScalar(type, a.body));
	}

	/** Fields are ^prefix%header#body; with a closing ^; a nested structure has no prefix. */
	private static String changeStruct(String body) {
		StringBuilder out = new StringBuilder();
		int p = 0;
		while (p + 1 < body.length() && body.charAt(p) == '^') {
			int hash = body.indexOf('#', ++p);
			String part = body.substring(p, hash);
			String header = part.startsWith("ST[") ? part : part.substring(part.indexOf('%') + 1);
			int len = bodyLength(header);
			Arg changed = change(new Arg(header, body.substring(hash + 1, hash + 1 + len)));
			if (changed == null)
				changed = new Arg(header, body.substring(hash + 1, hash + 1 + len));
			out.append('^').append(part, 0, part.length() - header.length()).append(changed.header).append('#')
					.append(changed.body).append(';');
			p = hash + 1 + len + 1;
		}
		return out.append('^').toString();
	}

	private static String changeScalar(String type, String value) {
		switch (type) {
			case "DE":
			case "EN":
				return new BigDecimal(value.trim()).add(BigDecimal.ONE).toPlainString();
			case "ID":
				return new BigDecimal(value.trim()).multiply(BigDecimal.valueOf(2)).toPlainString();
			case "BI":
				return new StringBuilder(value).reverse().toString();
			case "AL":
			case "SS":
			case "HA":
				StringBuilder upper = new StringBuilder();
				for (char c : value.toCharArray()) {
					char u = Character.toUpperCase(c);
					upper.append(u <= 0xff ? u : c);
				}
				return upper.toString();
			default:
				return value;
		}
	}
}
