// Stand-in for net.java.dev.properties.jdbc.handlers.SingleColumnHandler (bean-properties, not served by any registry): base of handlers that store a property in one column.
package net.java.dev.properties.jdbc.handlers;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.List;

import net.java.dev.properties.PropertyImpl;
import net.java.dev.properties.WProperty;
import net.java.dev.properties.container.IBeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.jdbc.EntityPersister;

public abstract class SingleColumnHandler<T> implements TypeHandler<T>, Cloneable {
	@SuppressWarnings("rawtypes")
	private IPropertyContext _property;
	private EntityPersister<?> _persister;
	private ColumnContext _column;

	@SuppressWarnings("rawtypes")
	public void init(IPropertyContext property, EntityPersister<?> persister) {
		_property = property;
		_persister = persister;
		setColumn(ColumnContext.declared(property).get(0));
		activated();
	}

	/** A fresh, unbound copy of this (prototype) handler. */
	@SuppressWarnings("unchecked")
	public SingleColumnHandler<T> copy() {
		try {
			SingleColumnHandler<T> copy = (SingleColumnHandler<T>) clone();
			copy._property = null;
			copy._persister = null;
			copy._column = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Gives the column its SQL type from getSqlTypeAsInteger unless one is set already. */
	public void activated() {
		if (_column.getSqlTypeAsInteger() == null) {
			Integer type = getSqlTypeAsInteger();
			if (type != null) {
				_column.setSqlType(type);
			}
		}
	}

	public abstract Integer getSqlTypeAsInteger();

	public abstract void loadProperty(WProperty<T> property, ResultSet rs, int index) throws SQLException;

	/** Writes a non-null value (any value when autoHandleNulls is false). */
	public void mapColumnValueToPreparedStatement(T value, PreparedStatement ps, int index) throws SQLException {
		ps.setObject(index, value);
	}

	/** When true, SQL NULL is read as null and null is written as SQL NULL without asking the subclass. */
	protected boolean autoHandleNulls() {
		return true;
	}

	@SuppressWarnings("rawtypes")
	public IPropertyContext getPropertyContext() {
		return _property;
	}

	public IBeanContext<?> getParentBeanContext() {
		return _persister == null ? null : _persister.getBeanContext();
	}

	public void setColumn(ColumnContext column) {
		_column = column;
	}

	public ColumnContext getColumn() {
		return _column;
	}

	public ColumnContext getOrmContext() {
		return _column;
	}

	public List<ColumnContext> getColumns() {
		return Collections.singletonList(_column);
	}

	public Object getColumnValue(Object bean, int column) {
		return _property.getValue(bean);
	}

	protected int nullType() {
		Integer type = _column.getSqlTypeAsInteger();
		return type == null ? Types.NULL : type;
	}

	@SuppressWarnings("unchecked")
	public void writeColumn(Object bean, int column, PreparedStatement ps, int parameterIndex) throws SQLException {
		Object value = getColumnValue(bean, column);
		if (value == null && autoHandleNulls()) {
			ps.setNull(parameterIndex, nullType());
		} else {
			mapColumnValueToPreparedStatement((T) value, ps, parameterIndex);
		}
	}

	private void read(WProperty<T> property, ResultSet rs, int index) throws SQLException {
		if (autoHandleNulls()) {
			rs.getObject(index);
			if (rs.wasNull()) {
				property.set(null);
				return;
			}
		}
		loadProperty(property, rs, index);
	}

	public Object readColumnValue(ResultSet rs, int index, int column) throws SQLException {
		PropertyImpl<T> value = new PropertyImpl<T>();
		read(value, rs, index);
		return value.get();
	}

	@SuppressWarnings("unchecked")
	public void load(Object bean, ResultSet rs, int index) throws SQLException {
		Object p = _property.getProperty(bean);
		if (p instanceof WProperty) {
			read((WProperty<T>) p, rs, index);
		} else {
			_property.setValue(bean, readColumnValue(rs, index, 0));
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + _property + " -> " + _column + "]";
	}
}
