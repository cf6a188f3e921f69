// Part of the bean-properties stand-in (not served by any registry): stores non-JDK date/time value classes in DATE, TIME or TIMESTAMP columns, found by reflection: a constructor taking a LocalDate, LocalTime or LocalDateTime with a method giving it back, or a constructor taking epoch milliseconds with inMillis() or getTime().
package net.java.dev.properties.jdbc.handlers;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import net.java.dev.properties.WProperty;

public class TemporalHandler extends SingleColumnHandler<Object> {
	/** How a value class maps to a column: its constructor, its accessor and the SQL type. */
	static final class Mapping {
		final Constructor<?> constructor;
		final Method accessor;
		final int sqlType;

		Mapping(Constructor<?> constructor, Method accessor, int sqlType) {
			this.constructor = constructor;
			this.accessor = accessor;
			this.sqlType = sqlType;
		}
	}

	private transient Mapping _mapping;

	static Mapping mapping(Class<?> type) {
		if (type.isPrimitive() || type.getName().startsWith("java.")) {
			return null;
		}
		Class<?>[][] pairs = { { LocalDate.class }, { LocalTime.class }, { LocalDateTime.class } };
		int[] sqlTypes = { Types.DATE, Types.TIME, Types.TIMESTAMP };
		for (int i = 0; i < pairs.length; i++) {
			Mapping m = find(type, pairs[i][0], pairs[i][0], null, sqlTypes[i]);
			if (m != null) {
				return m;
			}
		}
		Mapping m = find(type, long.class, long.class, "inMillis", Types.TIMESTAMP);
		return m != null ? m : find(type, long.class, long.class, "getTime", Types.TIMESTAMP);
	}

	private static Mapping find(Class<?> type, Class<?> parameter, Class<?> result, String name, int sqlType) {
		try {
			Constructor<?> constructor = type.getConstructor(parameter);
			for (Method m : type.getMethods()) {
				if (m.getParameterCount() == 0 && m.getReturnType() == result && !Modifier.isStatic(m.getModifiers())
						&& (name == null || m.getName().equals(name))) {
					return new Mapping(constructor, m, sqlType);
				}
			}
		} catch (NoSuchMethodException e) {
			// no such constructor
		}
		return null;
	}

	private Mapping mapping() {
		if (_mapping == null) {
			_mapping = mapping(getPropertyContext().getType());
			if (_mapping == null) {
				throw new IllegalStateException(getPropertyContext().getType().getName() + " is no date/time value class");
			}
		}
		return _mapping;
	}

	public boolean canHandleType(Class<?> type) {
		return mapping(type) != null;
	}

	public Integer getSqlTypeAsInteger() {
		return mapping().sqlType;
	}

	@Override
	public void mapColumnValueToPreparedStatement(Object value, PreparedStatement ps, int index) throws SQLException {
		Object plain = invoke(() -> mapping().accessor.invoke(value));
		if (plain instanceof LocalDate) {
			ps.setDate(index, java.sql.Date.valueOf((LocalDate) plain));
		} else if (plain instanceof LocalTime) {
			ps.setTime(index, java.sql.Time.valueOf((LocalTime) plain));
		} else if (plain instanceof LocalDateTime) {
			ps.setTimestamp(index, java.sql.Timestamp.valueOf((LocalDateTime) plain));
		} else {
			ps.setTimestamp(index, new java.sql.Timestamp((Long) plain));
		}
	}

	public void loadProperty(WProperty<Object> property, ResultSet rs, int index) throws SQLException {
		Mapping m = mapping();
		Object plain;
		Class<?> parameter = m.constructor.getParameterTypes()[0];
		if (parameter == LocalDate.class) {
			plain = rs.getDate(index).toLocalDate();
		} else if (parameter == LocalTime.class) {
			plain = rs.getTime(index).toLocalTime();
		} else if (parameter == LocalDateTime.class) {
			plain = rs.getTimestamp(index).toLocalDateTime();
		} else {
			plain = rs.getTimestamp(index).getTime();
		}
		property.set(invoke(() -> m.constructor.newInstance(plain)));
	}

	private interface Call {
		Object call() throws ReflectiveOperationException;
	}

	private static Object invoke(Call call) {
		try {
			return call.call();
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
