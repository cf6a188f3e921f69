// Stand-in for net.model3.bean.converters.Converter (not served by any registry): converts values of a type to and
// from strings.
package net.model3.bean.converters;

public interface Converter<T> {
	boolean canConvertType(Class<?> type);

	T stringToValue(Class<?> type, String value);

	String valueToString(T value);
}
