// Stand-in for net.model3.bean.converters.AbstractGenericConverter (not served by any registry): a Converter for the
// type given as its type argument (and its subtypes).
package net.model3.bean.converters;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class AbstractGenericConverter<T> implements Converter<T> {
	private final Class<?> _type = resolveType(getClass());

	@Override public boolean canConvertType(Class<?> type) {
		return _type != null && type != null && _type.isAssignableFrom(type);
	}

	@Override public abstract T stringToValue(Class<?> type, String value);

	@Override public abstract String valueToString(T value);

	private static Class<?> resolveType(Class<?> cls) {
		for (Class<?> c = cls; c != null && c != AbstractGenericConverter.class; c = c.getSuperclass()) {
			Type sup = c.getGenericSuperclass();
			if (sup instanceof ParameterizedType && ((ParameterizedType) sup).getRawType() == AbstractGenericConverter.class) {
				Type arg = ((ParameterizedType) sup).getActualTypeArguments()[0];
				if (arg instanceof Class)
					return (Class<?>) arg;
				if (arg instanceof ParameterizedType)
					return (Class<?>) ((ParameterizedType) arg).getRawType();
			}
		}
		return null;
	}
}
