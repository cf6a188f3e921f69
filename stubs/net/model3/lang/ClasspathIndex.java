// Stand-in for net.model3.lang.ClasspathIndex (not served by any registry): lists the classes found next to a given class (same directory tree or jar).
package net.model3.lang;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class ClasspathIndex {
	private final List<String> _classNames = new ArrayList<String>();
	private final ClassLoader _loader;

	/**
	 * Indexes the classes of the classpath root (directory or jar) that holds anchor; only those whose
	 * name starts with packagePrefix, or all when it is null.
	 */
	public ClasspathIndex(Class<?> anchor, String packagePrefix) {
		_loader = anchor.getClassLoader();
		try {
			URL location = anchor.getProtectionDomain().getCodeSource().getLocation();
			File root = Paths.get(location.toURI()).toFile();
			if (root.isDirectory()) {
				Path base = root.toPath();
				try (Stream<Path> paths = Files.walk(base)) {
					paths.map(p -> base.relativize(p).toString().replace(File.separatorChar, '/')).forEach(n -> add(n, packagePrefix));
				}
			} else {
				try (JarFile jar = new JarFile(root)) {
					for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) add(e.nextElement().getName(), packagePrefix);
				}
			}
		} catch (Exception e) {
			throw ExceptionPropagator.wrap("unable to index the classpath of " + anchor.getName(), e);
		}
	}

	private void add(String path, String packagePrefix) {
		if (!path.endsWith(".class") || path.contains("-")) return;
		String name = path.substring(0, path.length() - 6).replace('/', '.');
		if (packagePrefix == null || name.startsWith(packagePrefix)) _classNames.add(name);
	}

	/** The indexed concrete (not abstract, not interface) subclasses of parent. */
	@SuppressWarnings("unchecked")
	public <T> List<Class<? extends T>> getInstantiableChildClasses(Class<T> parent) {
		List<Class<? extends T>> result = new ArrayList<Class<? extends T>>();
		for (String name : _classNames) {
			Class<?> c;
			try {
				c = Class.forName(name, false, _loader);
			} catch (Throwable e) {
				continue;
			}
			if (parent.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) result.add((Class<? extends T>) c);
		}
		return result;
	}
}
