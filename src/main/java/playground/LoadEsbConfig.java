/*
 * Deserializes esb-config-default.xml from the classpath into an EsbConfiguration with XStream and
 * prints it. The injected instance is replaced by the parsed one, and the child injector is
 * created and then discarded.
 */
package playground;

import com.valraria.esb.EsbConfiguration;
import com.google.inject.Injector;
import com.thoughtworks.xstream.XStream;

import java.io.InputStream;

import net.model3.guice.DependencyInjector;
import net.model3.lang.ClassX;

public class LoadEsbConfig {

	public static void main(String[] args) {

		EsbConfiguration c = DependencyInjector.getInstance(EsbConfiguration.class);
		InputStream is = ClassX.getResourceAsStream("esb-config-default.xml");

		XStream xml = new XStream();
		xml.processAnnotations(EsbConfiguration.class);
		xml.allowTypesByWildcard(new String[] { "com.valraria.**" });

		c = (EsbConfiguration) xml.fromXML(is);
		System.out.println(c);

		Injector i = DependencyInjector.get();
		i.createChildInjector();
		i.toString();
	}
}
