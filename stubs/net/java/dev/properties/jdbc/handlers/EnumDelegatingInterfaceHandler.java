// Stand-in for net.java.dev.properties.jdbc.handlers.EnumDelegatingInterfaceHandler (bean-properties, not served by any registry): stores an EnumHandlerInterface enum as its getDatabaseValue().
package net.java.dev.properties.jdbc.handlers;

import java.sql.Types;

public class EnumDelegatingInterfaceHandler<T extends Enum<T>> extends ObjectToStringHandler<T> {
	@Override
	public boolean canHandleType(Class<?> type) {
		return type.isEnum() && EnumHandlerInterface.class.isAssignableFrom(type);
	}

	@Override
	public Integer getSqlTypeAsInteger() {
		return Types.CHAR;
	}

	@Override
	public String convertObjectToString(T value) {
		return value == null ? null : ((EnumHandlerInterface) value).getDatabaseValue();
	}

	/** The constant whose database value is text (compared as is, then without trailing blanks), null when none. */
	@SuppressWarnings("unchecked")
	@Override
	public T convertStringToObject(String text) {
		if (text == null) {
			return null;
		}
		T[] constants = (T[]) getPropertyContext().getType().getEnumConstants();
		for (T constant : constants) {
			if (text.equals(((EnumHandlerInterface) constant).getDatabaseValue())) {
				return constant;
			}
		}
		String trimmed = text.replaceAll("\\s+$", "");
		for (T constant : constants) {
			if (trimmed.equals(((EnumHandlerInterface) constant).getDatabaseValue().replaceAll("\\s+$", ""))) {
				return constant;
			}
		}
		return null;
	}
}
