// Stand-in for net.java.dev.properties.jdbc.SessionConfigurationImpl (bean-properties, not served by any registry): SessionConfiguration filled by addClass and built by init.
package net.java.dev.properties.jdbc;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import com.google.inject.Inject;

import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.jdbc.dialect.SQLDialect;
import net.java.dev.properties.jdbc.handlers.TableCreator;
import net.java.dev.properties.jdbc.handlers.TypeHandlerFactory;

public class SessionConfigurationImpl implements SessionConfiguration {
	private final TypeHandlerFactory _typeHandlerFactory = new TypeHandlerFactory();
	private final Set<Class<?>> _classes = new CopyOnWriteArraySet<Class<?>>();
	private final Map<Class<?>, EntityPersister<?>> _persisters = new ConcurrentHashMap<Class<?>, EntityPersister<?>>();
	private SQLDialect _sqlDialect = new SQLDialect();
	private NullForeignKeyChecker _nullForeignKeyChecker = new NullForeignKeyChecker();

	@Inject
	public SessionConfigurationImpl() {
	}

	@Inject
	public void setSqlDialect(SQLDialect sqlDialect) {
		_sqlDialect = sqlDialect;
	}

	@Inject
	public void setNullForeignKeyChecker(NullForeignKeyChecker checker) {
		_nullForeignKeyChecker = checker;
	}

	public void addClass(Class<?> type) {
		_classes.add(type);
	}

	/** Builds the persisters of all registered classes. */
	public void init() {
		for (Class<?> type : _classes) {
			getPersister(type);
		}
	}

	public boolean isEntity(Class<?> type) {
		return _classes.contains(type) || type.isAnnotationPresent(Table.class);
	}

	public TypeHandlerFactory getTypeHandlerFactory() {
		return _typeHandlerFactory;
	}

	public <T> EntityPersister<T> getPersister(Class<?> type) {
		return getPersister(type, true);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T> EntityPersister<T> getPersister(Class<?> type, boolean create) {
		EntityPersister<T> persister = (EntityPersister<T>) _persisters.get(type);
		if (persister == null && (_classes.contains(type) || (create && type.isAnnotationPresent(Table.class)))) {
			persister = new EntityPersister(type, BeanContainer.get().getContext(type), this);
			EntityPersister<T> other = (EntityPersister<T>) _persisters.putIfAbsent(type, persister);
			if (other != null) {
				persister = other;
			}
		}
		return persister;
	}

	public SQLDialect getSqlDialect() {
		return _sqlDialect;
	}

	public NullForeignKeyChecker getNullForeignKeyChecker() {
		return _nullForeignKeyChecker;
	}

	public Map<String, TableCreator> getTableCreators() {
		Map<String, TableCreator> creators = new LinkedHashMap<String, TableCreator>();
		for (Class<?> type : _classes) {
			EntityPersister<?> persister = getPersister(type);
			creators.put(persister.getTableName(), persister);
		}
		return creators;
	}
}
