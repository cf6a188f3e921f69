// Stand-in for net.model3.bean.converters.ConverterAdapter (not served by any registry): a Converter to subclass when
// only some of its methods are needed (e.g. valueToString for joining).
package net.model3.bean.converters;

public class ConverterAdapter<T> implements Converter<T> {
	@Override public boolean canConvertType(Class<?> type) {
		return false;
	}

	@Override public T stringToValue(Class<?> type, String value) {
		// canConvertType answers false for every type, so no type is one this adapter converts to
		throw new IllegalArgumentException(getClass().getName() + " converts no string to " + type);
	}

	@Override public String valueToString(T value) {
		return value == null ? null : value.toString();
	}
}
