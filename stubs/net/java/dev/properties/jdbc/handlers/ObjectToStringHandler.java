// Stand-in for net.java.dev.properties.jdbc.handlers.ObjectToStringHandler (bean-properties, not served by any registry): stores a value as its string form in one VARCHAR column, by a Converter unless the subclass converts.
package net.java.dev.properties.jdbc.handlers;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import net.java.dev.properties.WProperty;
import net.model3.bean.ReflectionTool;
import net.model3.bean.converters.Converter;
import net.model3.guice.DependencyInjector;

public class ObjectToStringHandler<T> extends SingleColumnHandler<T> {
	private Converter<T> _converter;

	public void setConverter(Converter<T> converter) {
		_converter = converter;
	}

	/** The converter set, else the injected ReflectionTool's converter for the property's type. */
	@SuppressWarnings("unchecked")
	public Converter<T> getConverter() {
		if (_converter == null) {
			Class<?> type = getPropertyContext().getType();
			_converter = (Converter<T>) DependencyInjector.getInstance(ReflectionTool.class).getConverterFactory().getConverter(type);
			if (_converter == null) {
				throw new IllegalStateException("no converter for " + type.getName() + " of " + getPropertyContext().getQualifiedName());
			}
		}
		return _converter;
	}

	public String convertObjectToString(T value) {
		return value == null ? null : getConverter().valueToString(value);
	}

	public T convertStringToObject(String text) {
		return text == null ? null : getConverter().stringToValue(getPropertyContext().getType(), text);
	}

	/** True for the type given as this handler's type argument. */
	public boolean canHandleType(Class<?> type) {
		for (Class<?> c = getClass(); c != null && c != ObjectToStringHandler.class; c = c.getSuperclass()) {
			Type superType = c.getGenericSuperclass();
			if (superType instanceof ParameterizedType && ((ParameterizedType) superType).getRawType() == ObjectToStringHandler.class) {
				Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
				if (argument instanceof ParameterizedType) {
					argument = ((ParameterizedType) argument).getRawType();
				}
				return argument.equals(type);
			}
		}
		return false;
	}

	public Integer getSqlTypeAsInteger() {
		return Types.VARCHAR;
	}

	/** The subclass decides what null becomes. */
	@Override
	protected boolean autoHandleNulls() {
		return false;
	}

	/** A null that the conversion cannot take (NullPointerException) is written as SQL NULL. */
	@Override
	public void mapColumnValueToPreparedStatement(T value, PreparedStatement ps, int index) throws SQLException {
		String text;
		try {
			text = convertObjectToString(value);
		} catch (NullPointerException e) {
			if (value != null) {
				throw e;
			}
			text = null;
		}
		if (text == null) {
			ps.setNull(index, nullType());
		} else {
			ps.setString(index, text);
		}
	}

	public void loadProperty(WProperty<T> property, ResultSet rs, int index) throws SQLException {
		property.set(convertStringToObject(rs.getString(index)));
	}
}
