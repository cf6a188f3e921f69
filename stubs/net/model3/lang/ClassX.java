// Stand-in for net.model3.lang.ClassX (not served by any registry): class and resource helpers written from this project's callers.
package net.model3.lang;

import java.io.InputStream;

public class ClassX {

	public static String getShortName(Class<?> c) {
		return getShortName(c.getName());
	}

	/** The class name without its package, e.g. "a.b.Outer$Inner" gives "Outer$Inner". */
	public static String getShortName(String className) {
		return className.substring(className.lastIndexOf('.') + 1);
	}

	public static Class<?> load(String className) {
		try {
			return Class.forName(className, true, classLoader());
		} catch (ClassNotFoundException e) {
			throw ExceptionPropagator.wrap(e);
		}
	}

	/** A classpath resource (absolute name, with or without leading "/"), or null when missing. */
	public static InputStream getResourceAsStream(String name) {
		String n = name.startsWith("/") ? name.substring(1) : name;
		InputStream in = classLoader().getResourceAsStream(n);
		return in != null ? in : ClassX.class.getClassLoader().getResourceAsStream(n);
	}

	static ClassLoader classLoader() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		return cl != null ? cl : ClassX.class.getClassLoader();
	}
}
