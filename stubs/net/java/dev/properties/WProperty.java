// Stand-in for net.java.dev.properties.WProperty (bean-properties, not served by any registry): a writable property.
package net.java.dev.properties;

public interface WProperty<T> extends BaseProperty<T> {
	void set(T value);
}
