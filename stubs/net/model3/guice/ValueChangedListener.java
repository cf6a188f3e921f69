// Stand-in for net.model3.guice.ValueChangedListener (not served by any registry): told when a Value changes.
package net.model3.guice;

public interface ValueChangedListener<T> {
	void valueChanged(Value<T> value, T oldValue, T newValue);
}
