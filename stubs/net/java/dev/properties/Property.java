// Stand-in for net.java.dev.properties.Property (bean-properties, not served by any registry): a readable and writable property.
package net.java.dev.properties;

public interface Property<T> extends RProperty<T>, WProperty<T> {
}
