// Stand-in for net.java.dev.properties.RProperty (bean-properties, not served by any registry): a readable property.
package net.java.dev.properties;

public interface RProperty<T> extends BaseProperty<T> {
	T get();
}
