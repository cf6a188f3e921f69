// Stand-in for net.java.dev.properties.jdbc.SessionConfiguration (bean-properties, not served by any registry): the mapped classes, their persisters and the mapping settings.
package net.java.dev.properties.jdbc;

import java.util.Map;

import net.java.dev.properties.jdbc.dialect.SQLDialect;
import net.java.dev.properties.jdbc.handlers.TableCreator;
import net.java.dev.properties.jdbc.handlers.TypeHandlerFactory;

public interface SessionConfiguration {
	/** Registers a mapped (@Table) bean class. */
	void addClass(Class<?> type);

	/** True for a registered class or a @Table class. */
	boolean isEntity(Class<?> type);

	TypeHandlerFactory getTypeHandlerFactory();

	/** The persister of a registered or @Table class, null for other types. */
	<T> EntityPersister<T> getPersister(Class<?> type);

	/** As getPersister(type), except that with create false an unregistered @Table class gives null. */
	<T> EntityPersister<T> getPersister(Class<?> type, boolean create);

	SQLDialect getSqlDialect();

	NullForeignKeyChecker getNullForeignKeyChecker();

	/** A table creator for each registered class, by table name. */
	Map<String, TableCreator> getTableCreators();
}
