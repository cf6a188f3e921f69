// Stand-in for net.java.dev.properties.jdbc.handlers.TypeHandler (bean-properties, not served by any registry): maps one property of a persisted bean to its columns.
package net.java.dev.properties.jdbc.handlers;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.jdbc.EntityPersister;

public interface TypeHandler<T> {
	/** True when this handler can persist values of type. */
	boolean canHandleType(Class<?> type);

	/** Binds the handler to a property of the persister's class, then calls activated(). */
	@SuppressWarnings("rawtypes")
	void init(IPropertyContext property, EntityPersister<?> persister);

	/** Called once the handler knows its property and columns. */
	void activated();

	@SuppressWarnings("rawtypes")
	IPropertyContext getPropertyContext();

	List<ColumnContext> getColumns();

	/** The value written to column (0 based within this handler) for bean. */
	Object getColumnValue(Object bean, int column);

	void writeColumn(Object bean, int column, PreparedStatement ps, int parameterIndex) throws SQLException;

	/** Reads column (0 based within this handler) at index of rs as getColumnValue would give it. */
	Object readColumnValue(ResultSet rs, int index, int column) throws SQLException;

	/** Sets the property of bean from rs, its first column being at index. */
	void load(Object bean, ResultSet rs, int index) throws SQLException;
}
