// Stand-in for net.java.dev.properties.jdbc.SessionImpl (bean-properties, not served by any registry): JDBC session over a connection from the bound ConnectionProvider; one transaction until commit, dirty beans written on flush/commit.
package net.java.dev.properties.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import com.google.inject.Inject;

import net.java.dev.properties.BaseProperty;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.events.PropertyListener;
import net.java.dev.properties.jdbc.handlers.ColumnContext;

public class SessionImpl extends AbstractSession {
	private static final int BATCH_SIZE = 200;

	private final ConnectionProvider _connectionProvider;
	private Connection _connection;
	private boolean _closed;
	private int _dirtyCheckingSuspension;
	private final Set<Object> _dirty = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
	/** The session of this thread that tracks changes, and the one it replaced. */
	private static final ThreadLocal<SessionImpl> ACTIVE = new ThreadLocal<SessionImpl>();
	private final SessionImpl _previous = ACTIVE.get();

	static {
		BeanContainer.get().addListener(new PropertyListener() {
			private static final long serialVersionUID = 1L;

			public void propertyChanged(BaseProperty<?> source, Object oldValue, Object newValue, int sequence) {
				SessionImpl session = ACTIVE.get();
				if (session != null) {
					session.changed(source);
				}
			}
		});
	}

	/** Marks the owner of a changed column property dirty when it is cached here and its class uses dirty checking. */
	@SuppressWarnings("rawtypes")
	private void changed(BaseProperty<?> source) {
		Object bean = source.getParent();
		IPropertyContext context = source.getContext();
		if (_dirtyCheckingSuspension > 0 || bean == null || context == null || context.isIndexedProperty() || context.isTransient()
				|| !isCached(bean) || !context.getParentBeanContext().useDirtyChecking()) {
			return;
		}
		_dirty.add(bean);
	}

	@Inject
	public SessionImpl(ConnectionProvider connectionProvider) {
		_connectionProvider = connectionProvider;
		ACTIVE.set(this);
	}

	/** The session's connection, opened (with auto-commit off) on first use. */
	public Connection getConnection() {
		if (_closed) {
			throw new IllegalStateException("session is closed");
		}
		if (_connection == null) {
			try {
				_connection = _connectionProvider.open();
				if (_connection != null && _connection.getAutoCommit()) {
					_connection.setAutoCommit(false);
				}
			} catch (SQLException e) {
				throw new IllegalStateException("cannot open a connection", e);
			}
		}
		return _connection;
	}

	private <T> EntityPersister<T> persister(Class<T> type) {
		EntityPersister<T> persister = getConfig().getPersister(type);
		if (persister == null) {
			throw new IllegalArgumentException(type.getName() + " is not a mapped class");
		}
		return persister;
	}

	@Override
	protected <T> T fetchByPKImpl(EntityPersister<T> persister, Object... primaryKeys) {
		List<T> found = new BeanQuery<T>(getConfig(), persister.getType(),
				persister.createSelectSql(persister.getTableName()) + " where " + persister.getPKWhereClause(), primaryKeys).getResults();
		return found.isEmpty() ? null : found.get(0);
	}

	public <T> Query<T> select(Class<T> type, String whereClause, Object... parameters) {
		EntityPersister<T> persister = persister(type);
		String sql = persister.createSelectSql(persister.getTableName());
		if (whereClause != null && !whereClause.trim().isEmpty()) {
			// DB2 for i names such as E#TNAM, quoted as ColumnContext quotes them: the same column there, one H2 parses
			whereClause = whereClause.replaceAll("(?<![\\w\"'#])([A-Za-z_]\\w*#\\w*)", "\"$1\"");
			sql += whereClause.trim().toLowerCase().startsWith("order by") ? " " + whereClause : " where " + whereClause;
		}
		Query<T> query = new BeanQuery<T>(getConfig(), type, sql, parameters);
		query.getResults();
		return query;
	}

	public <T> T fetch(Class<T> type, String whereClause, Object... parameters) {
		return select(type, whereClause, parameters).getResult();
	}

	@Override
	protected <T> List<T> selectAllImpl(Class<T> type) {
		return new ArrayList<T>(select(type, null));
	}

	public <T> List<T> batchFetch(Class<T> type, List<Object> mashedPrimaryKeys) {
		EntityPersister<T> persister = persister(type);
		List<ColumnContext> keys = persister.getPrimaryKeyColumns();
		List<Object[]> missing = new ArrayList<Object[]>();
		for (Object mashed : mashedPrimaryKeys) {
			Object[] key = mashed instanceof Object[] ? (Object[]) mashed : new Object[] { mashed };
			T bean = fetchFromCache(type, false, key);
			if (bean == null) {
				missing.add(key);
			}
		}
		for (int start = 0; start < missing.size(); start += BATCH_SIZE) {
			List<Object[]> batch = missing.subList(start, Math.min(missing.size(), start + BATCH_SIZE));
			StringBuilder where = new StringBuilder();
			List<Object> arguments = new ArrayList<Object>();
			for (Object[] key : batch) {
				where.append(where.length() == 0 ? "(" : " or (");
				for (int i = 0; i < keys.size(); i++) {
					where.append(i == 0 ? "" : " and ").append(keys.get(i).getName()).append(" = ?");
					arguments.add(key[i]);
				}
				where.append(')');
			}
			select(type, where.toString(), arguments.toArray());
		}
		List<T> result = new ArrayList<T>();
		for (Object mashed : mashedPrimaryKeys) {
			Object[] key = mashed instanceof Object[] ? (Object[]) mashed : new Object[] { mashed };
			T bean = fetchFromCache(type, false, key);
			if (bean != null) {
				result.add(bean);
			}
		}
		return result;
	}

	private void execute(String sql, Object bean, Binder binder) {
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			binder.bind(ps);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("statement failed: " + sql + " for " + bean.getClass().getName(), e);
		}
	}

	private interface Binder {
		void bind(PreparedStatement ps) throws SQLException;
	}

	@SuppressWarnings("unchecked")
	public void insert(Object bean) {
		EntityPersister<Object> persister = (EntityPersister<Object>) persister(bean.getClass());
		persister.callback(bean, "preInsert");
		execute(persister.createInsertSql(persister.getTableName()), bean, ps -> persister.insertQuery(ps, bean));
		_dirty.remove(bean);
		addToCache(bean);
		getSecondLevelCache().evictSelectAll(bean.getClass());
		persister.callback(bean, "postInsert");
	}

	@SuppressWarnings("unchecked")
	public void update(Object bean) {
		EntityPersister<Object> persister = (EntityPersister<Object>) persister(bean.getClass());
		persister.callback(bean, "preUpdate");
		execute(persister.createUpdateSql(persister.getTableName()), bean, ps -> persister.updateQuery(ps, bean));
		_dirty.remove(bean);
		evict(bean);
		addToCache(bean);
		persister.callback(bean, "postUpdate");
	}

	@SuppressWarnings("unchecked")
	public void delete(Object bean) {
		EntityPersister<Object> persister = (EntityPersister<Object>) persister(bean.getClass());
		persister.callback(bean, "preDelete");
		execute(persister.createDeleteSql(persister.getTableName()), bean, ps -> persister.deleteQuery(ps, bean));
		_dirty.remove(bean);
		evict(bean);
		removeFromCache(bean);
		persister.callback(bean, "postDelete");
	}

	private void evict(Object bean) {
		Object[] key = getCachedPrimaryKey(bean);
		getSecondLevelCache().evictEntity(bean.getClass(), key != null ? key : getPrimaryKey(bean));
		getSecondLevelCache().evictSelectAll(bean.getClass());
	}

	@SuppressWarnings("unchecked")
	public void merge(Object bean) {
		EntityPersister<Object> persister = (EntityPersister<Object>) persister(bean.getClass());
		String sql = "select count(*) from " + persister.getTableName() + " where " + persister.getPKWhereClause();
		boolean exists;
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			persister.bindKey(ps, bean, 1);
			try (ResultSet rs = ps.executeQuery()) {
				exists = rs.next() && rs.getLong(1) > 0;
			}
		} catch (SQLException e) {
			throw new IllegalStateException("statement failed: " + sql, e);
		}
		if (exists) {
			update(bean);
		} else {
			insert(bean);
		}
	}

	@SuppressWarnings("unchecked")
	public void refresh(Object bean, boolean lockRecord) {
		EntityPersister<Object> persister = (EntityPersister<Object>) persister(bean.getClass());
		String sql = persister.createSelectSql(persister.getTableName()) + " where " + persister.getPKWhereClause()
				+ (lockRecord ? " for update" : "");
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			persister.bindKey(ps, bean, 1);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					persister.loadInto(bean, rs);
					_dirty.remove(bean);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("statement failed: " + sql, e);
		}
	}

	/** Writes the changed beans of classes that use dirty checking. */
	public void flush() {
		while (!_dirty.isEmpty()) {
			Object bean = _dirty.iterator().next();
			_dirty.remove(bean);
			update(bean);
		}
	}

	@Override
	protected void commitImpl() {
		flush();
		if (_connection != null) {
			try {
				_connection.commit();
			} catch (SQLException e) {
				throw new IllegalStateException("commit failed", e);
			}
		}
	}

	/** Rolls back what was not committed, returns the connection and leaves the thread. */
	public void close() {
		if (_closed) {
			return;
		}
		_closed = true;
		if (ACTIVE.get() == this) {
			if (_previous == null || _previous._closed) {
				ACTIVE.remove();
			} else {
				ACTIVE.set(_previous);
			}
		}
		try {
			if (_connection != null) {
				try {
					_connection.rollback();
				} finally {
					_connectionProvider.close(_connection);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("closing the connection failed", e);
		} finally {
			_connection = null;
			_dirty.clear();
			clear();
			CurrentSession.getSessionContextStrategy().close(this);
		}
	}

	public void pushDirtyCheckingSuspension() {
		_dirtyCheckingSuspension++;
	}

	public void popDirtyCheckingSuspension() {
		_dirtyCheckingSuspension--;
	}

	@Override
	public void clearMemoryState() {
		_dirty.clear();
		super.clearMemoryState();
	}
}
