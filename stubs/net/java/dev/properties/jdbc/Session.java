// Stand-in for net.java.dev.properties.jdbc.Session (bean-properties, not served by any registry): unit of work over one connection, with an identity cache of loaded beans.
package net.java.dev.properties.jdbc;

import java.sql.Connection;
import java.util.List;

public interface Session {
	/** The bean with the given key column values, null when there is none. */
	<T> T fetchByPK(Class<T> type, Object... primaryKeys);

	/** Beans matching whereClause (SQL with '?' placeholders for parameters); empty or null for all. */
	<T> Query<T> select(Class<T> type, String whereClause, Object... parameters);

	/** The first bean matching whereClause, null when none. */
	<T> T fetch(Class<T> type, String whereClause, Object... parameters);

	<T> List<T> selectAll(Class<T> type);

	void insert(Object bean);

	void update(Object bean);

	void delete(Object bean);

	/** Updates the bean's row when it exists, inserts it otherwise. */
	void merge(Object bean);

	/** Reads the bean's row again into the bean. */
	void refresh(Object bean, boolean lockRecord);

	/** Writes pending changes. */
	void flush();

	void commit();

	void close();

	/** The bean's key column values. */
	Object[] getPrimaryKey(Object bean);

	SessionConfiguration getConfig();

	Connection getConnection();
}
