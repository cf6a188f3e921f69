// Stand-in for net.model3.util.Versioning (not served by any registry): logs the versions found in the jar manifests on the classpath.
package net.model3.util;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

public class Versioning {
	private static final Logger logger = Logger.getLogger(Versioning.class);

	/** Logs title and version of every manifest visible to the loader that declares an implementation or specification version. */
	public static void logAllVersioningFound(ClassLoader loader) {
		try {
			for (Enumeration<URL> e = loader.getResources("META-INF/MANIFEST.MF"); e.hasMoreElements();) {
				URL url = e.nextElement();
				try (InputStream in = url.openStream()) {
					Attributes a = new Manifest(in).getMainAttributes();
					String version = a.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
					if (version == null) version = a.getValue(Attributes.Name.SPECIFICATION_VERSION);
					if (version == null) continue;
					String title = a.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
					logger.info("version " + (title != null ? title : url) + " = " + version);
				} catch (Exception ex) {
					logger.warn("unable to read " + url, ex);
				}
			}
		} catch (Exception ex) {
			logger.warn("unable to list manifests", ex);
		}
	}
}
