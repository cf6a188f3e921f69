// Stand-in for net.model3.lang.StringX (not served by any registry): string helpers written from this project's callers.
package net.model3.lang;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.model3.bean.converters.Converter;

public class StringX {

	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/** True when every value is blank. */
	public static boolean isBlank(String first, String... more) {
		if (!isBlank(first)) return false;
		for (String s : more) if (!isBlank(s)) return false;
		return true;
	}

	/** True when no value is blank. */
	public static boolean isNotBlank(String first, String... more) {
		if (isBlank(first)) return false;
		for (String s : more) if (isBlank(s)) return false;
		return true;
	}

	/** Removes trailing whitespace only; null stays null. */
	public static String trimRight(String s) {
		if (s == null) return null;
		int end = s.length();
		while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) end--;
		return s.substring(0, end);
	}

	/** Substring clipped to the string's bounds; null stays null. */
	public static String safeSubstring(String s, int start, int end) {
		if (s == null) return null;
		int len = s.length();
		start = Math.max(0, Math.min(start, len));
		end = Math.max(start, Math.min(end, len));
		return s.substring(start, end);
	}

	/** s (empty for null) padded on the right with blanks to length. */
	public static String padRight(String s, int length) {
		StringBuilder sb = new StringBuilder(s == null ? "" : s);
		while (sb.length() < length) sb.append(' ');
		return sb.toString();
	}

	/** The value's text (empty for null) padded on the left to length. */
	public static String padLeft(Object value, int length, char pad) {
		StringBuilder sb = new StringBuilder();
		String v = value == null ? "" : value.toString();
		for (int i = v.length(); i < length; i++) sb.append(pad);
		return sb.append(v).toString();
	}

	/** Appends value padded on the right with blanks, or cut, to exactly width characters. */
	public static void append(StringBuilder sb, String value, int width) {
		String v = value == null ? "" : value;
		sb.append(v.length() > width ? v.substring(0, width) : padRight(v, width));
	}

	/** Appends the number zero-padded on the left to at least digits characters. */
	public static void appendNumeric(StringBuilder sb, Number value, int digits) {
		sb.append(padLeft(String.valueOf(value == null ? 0 : value.longValue()), digits, '0'));
	}

	/** Prefixes every line with indent. */
	public static String indent(String indent, String s) {
		return indent(indent, s, true);
	}

	/** Prefixes every line with indent; the first line only when indentFirstLine is set. */
	public static String indent(String indent, String s, boolean indentFirstLine) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String line : s.split("\n", -1)) {
			if (!first) sb.append('\n');
			if (!first || indentFirstLine) sb.append(indent);
			sb.append(line);
			first = false;
		}
		return sb.toString();
	}

	public static List<String> lines(String s) {
		List<String> result = new ArrayList<String>();
		if (s == null) return result;
		for (String line : s.split("\r\n|\r|\n")) result.add(line);
		return result;
	}

	public static String join(Object[] values, String separator) {
		return values == null ? "" : join(Arrays.asList(values), separator);
	}

	public static String join(Iterable<?> values, String separator) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (Object v : values) {
				if (sb.length() > 0) sb.append(separator);
				sb.append(v);
			}
		}
		return sb.toString();
	}

	/** Joins the converted values; values the converter turns into null are skipped. */
	public static <T> String join(Iterable<T> values, String separator, Converter<T> converter) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		if (values != null) {
			for (T v : values) {
				String s = converter.valueToString(v);
				if (s == null) continue;
				if (!first) sb.append(separator);
				sb.append(s);
				first = false;
			}
		}
		return sb.toString();
	}

	/** Renders the array as "[a, b]", quoting strings when quoteStrings is set. */
	public static String arrayToString(Object[] values, boolean quoteStrings) {
		if (values == null) return "null";
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < values.length; i++) {
			if (i > 0) sb.append(", ");
			Object v = values[i];
			if (quoteStrings && v instanceof String) sb.append('"').append(v).append('"');
			else sb.append(v);
		}
		return sb.append(']').toString();
	}

	/** "Last, First Middle" with blank parts left out. */
	public static String combineNameParts(String last, String first, String middle) {
		StringBuilder sb = new StringBuilder();
		if (isNotBlank(last)) sb.append(last.trim());
		String rest = ((isNotBlank(first) ? first.trim() : "") + " " + (isNotBlank(middle) ? middle.trim() : "")).trim();
		if (!rest.isEmpty()) {
			if (sb.length() > 0) sb.append(", ");
			sb.append(rest);
		}
		return sb.toString();
	}

	/** Strips one pair of matching surrounding quotes (double or single). */
	public static String unQuote(String s) {
		if (s != null && s.length() >= 2) {
			char c = s.charAt(0);
			if ((c == '"' || c == '\'') && s.charAt(s.length() - 1) == c) return s.substring(1, s.length() - 1);
		}
		return s;
	}
}
