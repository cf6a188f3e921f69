// Stand-in for net.model3.collections.PropertiesX (not served by any registry): properties helpers written from this project's callers.
package net.model3.collections;

import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import net.model3.logging.Level;

public class PropertiesX {
	private static final Logger logger = Logger.getLogger(PropertiesX.class);
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

	/** Supplies the value of a ${name} variable. */
	public interface VariableResolver {
		Object getVariableValue(String name);
	}

	/** Logs every property, sorted by name, one per line. */
	public static void logProperties(Properties properties, Level level) {
		StringBuilder sb = new StringBuilder("properties:");
		for (String name : new TreeSet<String>(properties.stringPropertyNames())) sb.append("\n  ").append(name).append(" = ").append(properties.getProperty(name));
		logger.log(level.toLog4j(), sb.toString());
	}

	/**
	 * Replaces each ${name} in text by the resolver's value for name, left to right. A null value
	 * throws when strict is set, and otherwise leaves the ${name} as it was.
	 */
	public static String processStringForVariables(String text, boolean strict, VariableResolver resolver) {
		if (text == null) return null;
		Matcher m = VARIABLE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object value = resolver.getVariableValue(m.group(1));
			if (value == null && strict) throw new IllegalArgumentException("no value for variable ${" + m.group(1) + "} in '" + text + "'");
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value.toString()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
