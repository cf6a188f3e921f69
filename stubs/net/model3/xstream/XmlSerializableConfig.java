// Stand-in for net.model3.xstream.XmlSerializableConfig (not served by any registry): configuration objects read
// from XML with XStream onto the instance itself, so anything the XML leaves out keeps the defaults the classes
// give (nested objects are built through their no-argument constructors). With the default XStreamer, fields are
// written without their leading underscore (_serverUrl <-> <serverUrl>).
package net.model3.xstream;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.converters.reflection.ReflectionConverter;
import com.thoughtworks.xstream.converters.reflection.SunUnsafeReflectionProvider;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.xml.XppDriver;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import net.model3.collections.ListX;
import net.model3.collections.MapX;
import net.model3.collections.SetX;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;
import net.model3.newfile.File;

public abstract class XmlSerializableConfig {
	private static final Log logger = LogHelper.getLog();

	/** The file last loaded (its sample goes beside it) and the root element name it used. */
	private transient java.io.File _file;
	private transient String _rootName;

	/** Reads the file onto this object; a missing file leaves the defaults. */
	public void load(File file) {
		_file = file.asFile();
		if (!_file.exists()) {
			logger.info("{} not found, using the default configuration", _file);
			return;
		}
		String xml;
		try {
			xml = Files.readString(_file.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException("unable to read " + _file, e);
		}
		loadFromXmlImpl(xml, _file.toURI().toString());
	}

	public void loadFromXml(String xmlString) {
		loadFromXmlImpl(xmlString, null);
	}

	/** Unmarshals the XML onto this object, whatever the name of its root element. */
	protected void loadFromXmlImpl(String xmlString, String url) {
		XStream xstream = secure(createXStreamer());
		try {
			HierarchicalStreamReader reader = new XppDriver().createReader(new StringReader(xmlString));
			_rootName = reader.getNodeName();
			xstream.alias(_rootName, getClass());
			xstream.unmarshal(reader, this);
		} catch (XStreamException e) {
			throw new RuntimeException("unable to load " + getClass().getSimpleName() + " from " + (url != null ? url : "xml"), e);
		}
	}

	public XStream createXStreamer() {
		XStream xstream = new XStream() {
			@Override protected MapperWrapper wrapMapper(MapperWrapper next) {
				return new UnderscoreFreeMapper(next);
			}
		};
		xstream.processAnnotations(getClass());
		return xstream;
	}

	/** Writes the sample (e.g. a default instance) as XML beside the loaded file, as file.sample. */
	public void saveSample(Object sample) {
		if (_file == null)
			return;
		XStream xstream = secure(createXStreamer());
		if (!sample.getClass().isAnnotationPresent(XStreamAlias.class)) {
			String simple = sample.getClass().getSimpleName();
			xstream.alias(_rootName != null ? _rootName : Character.toLowerCase(simple.charAt(0)) + simple.substring(1), sample.getClass());
		}
		Path target = Path.of(_file.getPath() + ".sample");
		try {
			Files.writeString(target, xstream.toXML(sample), StandardCharsets.UTF_8);
		} catch (IOException e) {
			logger.warn("unable to write {}", target, e);
		}
	}

	/** The object as the XML its XStreamer writes. */
	@Override public String toString() {
		return secure(createXStreamer()).toXML(this);
	}

	/** XStream refuses unknown types by default: allow the application's and the framework's own. */
	private XStream secure(XStream xstream) {
		xstream.allowTypesByWildcard(new String[] { "com.valraria.**", "net.model3.**", getClass().getPackage().getName() + ".**" });
		xstream.registerConverter(new ReflectionConverter(xstream.getMapper(), new ConstructingReflectionProvider()), XStream.PRIORITY_VERY_LOW + 1);
		// the framework's own collections (fields such as List<..> _items = ListX.create()) are written as collections
		xstream.registerConverter(new CollectionConverter(xstream.getMapper(), ListX.class));
		xstream.registerConverter(new CollectionConverter(xstream.getMapper(), SetX.class));
		xstream.registerConverter(new MapConverter(xstream.getMapper(), MapX.class));
		return xstream;
	}

	/** Builds objects through their no-argument constructor when there is one, so field initialisers run. */
	private static final class ConstructingReflectionProvider extends SunUnsafeReflectionProvider {
		@Override public Object newInstance(@SuppressWarnings("rawtypes") Class type) {
			try {
				Constructor<?> c = ((Class<?>) type).getDeclaredConstructor();
				c.setAccessible(true);
				return c.newInstance();
			} catch (ReflectiveOperationException | RuntimeException e) {
				return super.newInstance(type);
			}
		}
	}

	/** Maps a field "_name" to the element "name" (unless the field has an alias). */
	private static final class UnderscoreFreeMapper extends MapperWrapper {
		UnderscoreFreeMapper(MapperWrapper next) {
			super(next);
		}

		@Override public String serializedMember(@SuppressWarnings("rawtypes") Class type, String memberName) {
			String name = super.serializedMember(type, memberName);
			return name.equals(memberName) && memberName.length() > 1 && memberName.startsWith("_") ? memberName.substring(1) : name;
		}

		@Override public String realMember(@SuppressWarnings("rawtypes") Class type, String serialized) {
			String name = super.realMember(type, serialized);
			return name.equals(serialized) && !hasField(type, serialized) && hasField(type, "_" + serialized) ? "_" + serialized : name;
		}

		private static boolean hasField(Class<?> type, String name) {
			for (Class<?> c = type; c != null; c = c.getSuperclass())
				for (java.lang.reflect.Field f : c.getDeclaredFields())
					if (f.getName().equals(name))
						return true;
			return false;
		}
	}
}
