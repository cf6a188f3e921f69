// Stand-in for net.java.dev.properties.container.PropertyContextable (bean-properties, not served by any registry): anything that can name a property's metadata (a property object or the metadata itself).
package net.java.dev.properties.container;

public interface PropertyContextable {
	@SuppressWarnings("rawtypes")
	IPropertyContext getContext();
}
