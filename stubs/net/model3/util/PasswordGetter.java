// Stand-in for net.model3.util.PasswordGetter (not served by any registry): looks up a named secret.
package net.model3.util;

import java.io.Console;

public class PasswordGetter {

	/** The system property name, else the environment variable name, else asked for on the console (not echoed). */
	public static String get(String name) {
		String value = System.getProperty(name);
		if (value == null) value = System.getenv(name);
		if (value == null) {
			Console console = System.console();
			if (console == null) throw new IllegalStateException("no value for '" + name + "' and no console to ask for it");
			char[] typed = console.readPassword("%s: ", name);
			value = typed == null ? null : new String(typed);
		}
		return value;
	}
}
