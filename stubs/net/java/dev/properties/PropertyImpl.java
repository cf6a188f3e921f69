// Stand-in for net.java.dev.properties.PropertyImpl (bean-properties, not served by any registry): plain value-holding property without events.
package net.java.dev.properties;

public class PropertyImpl<T> extends RPropertyImpl<T> implements Property<T> {
	private static final long serialVersionUID = 1L;

	public void set(T value) {
		_value = value;
	}

	public static <T> PropertyImpl<T> create() {
		return new PropertyImpl<T>();
	}
}
