// Stand-in for the converter registry of net.model3.bean.ReflectionTool (not served by any registry): finds the
// Converter for a type among those added here, the framework's injected Set<Converter>, and built-in conversions
// (strings, primitives and wrappers, enums, and any type with a static valueOf(String) or a String constructor).
package net.model3.bean.converters;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.inject.Inject;

public class ConverterFactory {
	private static final List<Converter<?>> INJECTED = new CopyOnWriteArrayList<>();
	private static final Map<Class<?>, Class<?>> WRAPPERS = Map.of(boolean.class, Boolean.class, byte.class, Byte.class,
			short.class, Short.class, int.class, Integer.class, long.class, Long.class, float.class, Float.class,
			double.class, Double.class, char.class, Character.class);

	private final List<Converter<?>> _converters = new CopyOnWriteArrayList<>();

	/** Receives the framework's Set<Converter> multibinding (static injection requested by M3GuiceModule). */
	@Inject static void setInjectedConverters(Set<Converter> converters) {
		INJECTED.clear();
		for (Converter<?> c : converters)
			INJECTED.add(c);
	}

	/** Converters added later take precedence over earlier ones. */
	public void addConverter(Converter<?> converter) {
		_converters.add(0, converter);
	}

	/** The converter for the type, or null when none can convert it. */
	public Converter<?> getConverter(Class<?> type) {
		for (Converter<?> c : _converters)
			if (c.canConvertType(type))
				return c;
		for (Converter<?> c : INJECTED)
			if (c.canConvertType(type))
				return c;
		return BUILT_IN.canConvertType(type) ? BUILT_IN : null;
	}

	private static final Converter<Object> BUILT_IN = new Converter<Object>() {
		@Override public boolean canConvertType(Class<?> type) {
			Class<?> t = WRAPPERS.getOrDefault(type, type);
			return t == String.class || t == Character.class || t.isEnum() || valueOf(t) != null || stringConstructor(t) != null;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override public Object stringToValue(Class<?> type, String value) {
			Class<?> t = WRAPPERS.getOrDefault(type, type);
			if (value == null || t == String.class)
				return value;
			try {
				if (t == Character.class)
					return value.isEmpty() ? null : value.charAt(0);
				if (t.isEnum())
					return Enum.valueOf((Class<Enum>) t, value);
				Method valueOf = valueOf(t);
				return valueOf != null ? valueOf.invoke(null, value) : stringConstructor(t).newInstance(value);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("unable to convert '" + value + "' to " + type.getName(), e);
			}
		}

		@Override public String valueToString(Object value) {
			if (value instanceof Enum)
				return ((Enum<?>) value).name();
			return value == null ? null : value.toString();
		}
	};

	private static Method valueOf(Class<?> type) {
		try {
			Method m = type.getMethod("valueOf", String.class);
			return Modifier.isStatic(m.getModifiers()) && type.isAssignableFrom(m.getReturnType()) ? m : null;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static Constructor<?> stringConstructor(Class<?> type) {
		try {
			return Modifier.isAbstract(type.getModifiers()) ? null : type.getConstructor(String.class);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
}
