// Stand-in for net.model3.json.JSONObject (not served by any registry): a small ordered JSON object, written from this project's callers.
package net.model3.json;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keys keep their insertion order. Parsed arrays become Lists, numbers Long or BigDecimal; a null
 * value is kept and written as null.
 */
public class JSONObject {

	private final Map<String, Object> _map = new LinkedHashMap<String, Object>();

	public JSONObject() {
	}

	/** Parses a JSON object text; throws IllegalArgumentException when it is not one. */
	public JSONObject(String json) {
		Parser p = new Parser(json);
		Object value = p.value();
		p.skipSpace();
		if (!(value instanceof JSONObject) || p.pos != json.length())
			throw p.error("a single JSON object expected");
		_map.putAll(((JSONObject) value)._map);
	}

	public JSONObject put(String key, Object value) {
		_map.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb, this);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v == null || (v instanceof Double && !Double.isFinite((Double) v))
				|| (v instanceof Float && !Float.isFinite((Float) v))) {
			sb.append("null");
		} else if (v instanceof Boolean || v instanceof Number) {
			sb.append(v);
		} else if (v instanceof JSONObject) {
			write(sb, ((JSONObject) v)._map);
		} else if (v instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sep);
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (v instanceof Collection || v.getClass().isArray()) {
			List<Object> items = new ArrayList<Object>();
			if (v instanceof Collection)
				items.addAll((Collection<?>) v);
			else
				for (int i = 0; i < Array.getLength(v); i++)
					items.add(Array.get(v, i));
			sb.append('[');
			for (int i = 0; i < items.size(); i++) {
				if (i > 0)
					sb.append(',');
				write(sb, items.get(i));
			}
			sb.append(']');
		} else {
			quote(sb, v.toString());
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default:
				if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		sb.append('"');
	}

	private static class Parser {
		final String s;
		int pos;

		Parser(String s) {
			if (s == null)
				throw new IllegalArgumentException("null JSON text");
			this.s = s;
		}

		IllegalArgumentException error(String what) {
			return new IllegalArgumentException(what + " at " + pos + " in JSON text");
		}

		void skipSpace() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
				pos++;
		}

		char peek() {
			skipSpace();
			if (pos >= s.length())
				throw error("unexpected end");
			return s.charAt(pos);
		}

		void expect(char c) {
			if (peek() != c)
				throw error("'" + c + "' expected");
			pos++;
		}

		Object value() {
			char c = peek();
			if (c == '{') {
				pos++;
				JSONObject o = new JSONObject();
				if (peek() == '}') {
					pos++;
					return o;
				}
				do {
					String key = string();
					expect(':');
					o._map.put(key, value());
				} while (more('}'));
				return o;
			}
			if (c == '[') {
				pos++;
				List<Object> list = new ArrayList<Object>();
				if (peek() == ']') {
					pos++;
					return list;
				}
				do
					list.add(value());
				while (more(']'));
				return list;
			}
			if (c == '"')
				return string();
			for (String word : new String[] { "true", "false", "null" })
				if (s.startsWith(word, pos)) {
					pos += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			int start = pos;
			while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0)
				pos++;
			try {
				BigDecimal n = new BigDecimal(s.substring(start, pos));
				try {
					return n.longValueExact();
				} catch (ArithmeticException notWhole) {
					return n;
				}
			} catch (NumberFormatException e) {
				pos = start;
				throw error("value expected");
			}
		}

		/** After an item: true on ',', false on the closing character. */
		boolean more(char close) {
			char c = peek();
			pos++;
			if (c == ',')
				return true;
			if (c == close)
				return false;
			pos--;
			throw error("',' or '" + close + "' expected");
		}

		String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				if (pos >= s.length())
					throw error("unterminated string");
				char c = s.charAt(pos++);
				if (c == '"')
					return sb.toString();
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				if (pos >= s.length())
					throw error("unterminated string");
				char e = s.charAt(pos++);
				switch (e) {
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u':
					if (pos + 4 > s.length())
						throw error("bad \\u escape");
					sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				default: sb.append(e);
				}
			}
		}
	}
}
