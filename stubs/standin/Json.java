// Minimal JSON reader and writer for the stand-in of the app's server (StandInServer).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads JSON into Map / List / String / Long / Double / Boolean / null, and writes them back. */
final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Parses one JSON value; throws IllegalArgumentException on bad input. */
	static Object parse(String text) {
		Json p = new Json(text);
		Object v = p.value();
		if (p.peek() != 0) {
			throw p.error();
		}
		return v;
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("bad JSON at " + i);
	}

	/** The next non-blank character, not consumed; 0 at the end. */
	private char peek() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		return i < s.length() ? s.charAt(i) : 0;
	}

	private boolean eat(char c) {
		if (peek() != c) {
			return false;
		}
		i++;
		return true;
	}

	private Object value() {
		char c = peek();
		if (eat('{')) {
			Map<String, Object> m = new LinkedHashMap<>();
			if (eat('}')) {
				return m;
			}
			do {
				String k = string();
				if (!eat(':')) {
					throw error();
				}
				m.put(k, value());
			} while (eat(','));
			if (!eat('}')) {
				throw error();
			}
			return m;
		}
		if (eat('[')) {
			List<Object> l = new ArrayList<>();
			if (eat(']')) {
				return l;
			}
			do {
				l.add(value());
			} while (eat(','));
			if (!eat(']')) {
				throw error();
			}
			return l;
		}
		if (c == '"') {
			return string();
		}
		for (String w : new String[] {"true", "false", "null"}) {
			if (s.startsWith(w, i)) {
				i += w.length();
				return w.equals("null") ? null : Boolean.valueOf(w);
			}
		}
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
			i++;
		}
		String n = s.substring(start, i);
		try {
			return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
		} catch (NumberFormatException e) {
			throw error();
		}
	}

	private String string() {
		if (!eat('"')) {
			throw error();
		}
		StringBuilder b = new StringBuilder();
		try {
			for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
				if (c == '\\') {
					c = s.charAt(i++);
					int k = "nrtbf".indexOf(c);
					if (c == 'u') {
						c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
						i += 4;
					} else if (k >= 0) {
						c = "\n\r\t\b\f".charAt(k);
					}
				}
				b.append(c);
			}
		} catch (IndexOutOfBoundsException | NumberFormatException e) {
			throw error();
		}
		return b.toString();
	}

	/** Writes a value; non-ASCII characters are escaped, so the text reads the same in any charset. */
	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		if (v instanceof Map || v instanceof List) {
			boolean map = v instanceof Map;
			b.append(map ? '{' : '[');
			int n = 0;
			for (Object o : map ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
				b.append(n++ > 0 ? "," : "");
				if (map) {
					write(b, String.valueOf(((Map.Entry<?, ?>) o).getKey()));
					b.append(':');
					o = ((Map.Entry<?, ?>) o).getValue();
				}
				write(b, o);
			}
			b.append(map ? '}' : ']');
		} else if (v instanceof String) {
			String s = (String) v;
			b.append('"');
			for (int k = 0; k < s.length(); k++) {
				char c = s.charAt(k);
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < 0x20 || c > 0x7e) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		} else {
			b.append(v); // numbers, booleans, null
		}
	}
}
