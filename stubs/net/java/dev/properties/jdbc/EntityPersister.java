// Stand-in for net.java.dev.properties.jdbc.EntityPersister (bean-properties, not served by any registry): maps one bean class to its table: columns, key, SQL text with '?' parameters, binding and loading.
package net.java.dev.properties.jdbc;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.java.dev.properties.annotations.Bidirectional;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.IBeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.jdbc.handlers.ColumnContext;
import net.java.dev.properties.jdbc.handlers.EntityHandler;
import net.java.dev.properties.jdbc.handlers.ManyEntityHandler;
import net.java.dev.properties.jdbc.handlers.TableCreator;
import net.java.dev.properties.jdbc.handlers.TypeHandler;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class EntityPersister<T> implements TableCreator {
	private static final Object NONE = new Object();

	private final Class<T> _type;
	private final IBeanContext<T> _beanContext;
	private final SessionConfiguration _configuration;
	private final List<TypeHandler<Object>> _handlers = new ArrayList<TypeHandler<Object>>();
	private volatile List<TypeHandler<Object>> _keyHandlers;
	private final Map<String, Object> _callbacks = new ConcurrentHashMap<String, Object>();
	private boolean _addToCache = true;

	public EntityPersister(Class<T> type, IBeanContext<T> beanContext, SessionConfiguration configuration) {
		_type = type;
		_beanContext = beanContext;
		_configuration = configuration;
		for (IPropertyContext pc : beanContext.getProperties()) {
			if (isPersisted(pc)) {
				TypeHandler<Object> handler;
				if (pc.isIndexedProperty()) {
					handler = new ManyEntityHandler<Object>();
				} else if (configuration.isEntity(pc.getType())) {
					handler = new EntityHandler<Object>();
				} else {
					handler = (TypeHandler<Object>) configuration.getTypeHandlerFactory().createHandler(pc);
				}
				handler.init(pc, this);
				_handlers.add(handler);
			}
		}
	}

	/** Persisted: non-transient writable property fields, lists only as the parent side of a @Bidirectional pair, virtual properties only with @Column. */
	static boolean isPersisted(IPropertyContext pc) {
		if (pc.isTransient() || !pc.isWritable()) {
			return false;
		}
		if (!pc.getReflector().hasBindableProperty()) {
			return pc.getAnnotation(Column.class) != null;
		}
		if (pc.isIndexedProperty()) {
			Bidirectional bidi = (Bidirectional) pc.getAnnotation(Bidirectional.class);
			return bidi != null && bidi.parent();
		}
		return true;
	}

	public Class<T> getType() {
		return _type;
	}

	public IBeanContext getBeanContext() {
		return _beanContext;
	}

	public SessionConfiguration getConfiguration() {
		return _configuration;
	}

	/** When false, loaded beans are not put into the current session's cache. */
	public void setAddToCache(boolean addToCache) {
		_addToCache = addToCache;
	}

	public String getTableName() {
		Table table = _type.getAnnotation(Table.class);
		return table != null && !table.name().isEmpty() ? table.name() : _type.getSimpleName().toUpperCase();
	}


	public List<TypeHandler<Object>> getTypeHandlers() {
		return Collections.unmodifiableList(_handlers);
	}

	/** The handler of the given property, null when it is not persisted. */
	public TypeHandler<Object> getTypeHandler(IPropertyContext context) {
		for (TypeHandler<Object> handler : _handlers) {
			if (handler.getPropertyContext().getName().equals(context.getName())) {
				return handler;
			}
		}
		return null;
	}

	/** The persisted properties that refer to other mapped beans (references and lists). */
	public List<IPropertyContext> getPropertyContexts() {
		List<IPropertyContext> result = new ArrayList<IPropertyContext>();
		for (TypeHandler<Object> handler : _handlers) {
			if (handler instanceof EntityHandler || handler instanceof ManyEntityHandler) {
				result.add(handler.getPropertyContext());
			}
		}
		return result;
	}

	List<TypeHandler<Object>> keyHandlers() {
		if (_keyHandlers == null) {
			List<TypeHandler<Object>> keys = new ArrayList<TypeHandler<Object>>();
			for (TypeHandler<Object> handler : _handlers) {
				Column column = (Column) handler.getPropertyContext().getAnnotation(Column.class);
				if (column != null && column.key()) {
					keys.add(handler);
				}
			}
			keys.sort((a, b) -> Integer.compare(sequence(a), sequence(b)));
			_keyHandlers = keys;
		}
		return _keyHandlers;
	}

	private static int sequence(TypeHandler<?> handler) {
		int sequence = ((Column) handler.getPropertyContext().getAnnotation(Column.class)).compositeKeySequence();
		return sequence > 0 ? sequence : Integer.MAX_VALUE;
	}

	/** Every column, in select order. */
	public List<ColumnContext> getColumns() {
		List<ColumnContext> columns = new ArrayList<ColumnContext>();
		for (TypeHandler<Object> handler : _handlers) {
			columns.addAll(handler.getColumns());
		}
		return columns;
	}

	public List<ColumnContext> getPrimaryKeyColumns() {
		List<ColumnContext> columns = new ArrayList<ColumnContext>();
		for (TypeHandler<Object> handler : keyHandlers()) {
			columns.addAll(handler.getColumns());
		}
		return columns;
	}

	/** The key column values of bean (a referenced bean in the key gives its own key values). */
	public Object[] getPrimaryKeyColumnValues(Object bean) {
		List<Object> values = new ArrayList<Object>();
		for (TypeHandler<Object> handler : keyHandlers()) {
			for (int i = 0; i < handler.getColumns().size(); i++) {
				values.add(handler.getColumnValue(bean, i));
			}
		}
		return values.toArray();
	}

	/** The java type of key column i's value. */
	public Class<?> getPrimaryKeyColumnType(int column) {
		for (TypeHandler<Object> handler : keyHandlers()) {
			int count = handler.getColumns().size();
			if (column < count) {
				return handler instanceof EntityHandler ? ((EntityHandler) handler).getReferencedPersister().getPrimaryKeyColumnType(column)
						: handler.getPropertyContext().getType();
			}
			column -= count;
		}
		throw new IndexOutOfBoundsException("key column " + column + " of " + _type.getName());
	}

	/** Reads key column i's value from rs at index the way it is loaded into a bean. */
	public Object readPrimaryKeyColumn(ResultSet rs, int index, int column) throws SQLException {
		for (TypeHandler<Object> handler : keyHandlers()) {
			int count = handler.getColumns().size();
			if (column < count) {
				return handler.readColumnValue(rs, index, column);
			}
			column -= count;
		}
		throw new IndexOutOfBoundsException("key column " + column + " of " + _type.getName());
	}

	/** The key values of the row rs is on, for a select of getSelectFields. */
	Object[] readPrimaryKey(ResultSet rs) throws SQLException {
		List<Object> values = new ArrayList<Object>();
		for (TypeHandler<Object> key : keyHandlers()) {
			int index = 1;
			for (TypeHandler<Object> handler : _handlers) {
				if (handler == key) {
					break;
				}
				index += handler.getColumns().size();
			}
			for (int i = 0; i < key.getColumns().size(); i++) {
				values.add(key.readColumnValue(rs, index + i, i));
			}
		}
		return values.toArray();
	}

	public String getSelectFields(String prefix) {
		StringBuilder sb = new StringBuilder();
		for (ColumnContext column : getColumns()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(prefix).append(column.getName());
		}
		return sb.toString();
	}

	public String getPKWhereClause() {
		StringBuilder sb = new StringBuilder();
		for (ColumnContext column : getPrimaryKeyColumns()) {
			if (sb.length() > 0) {
				sb.append(" and ");
			}
			sb.append(column.getName()).append(" = ?");
		}
		return sb.toString();
	}

	public String createSelectSql(String tableName) {
		return "select " + getSelectFields("") + " from " + tableName;
	}

	public String createInsertSql(String tableName) {
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (ColumnContext column : getColumns()) {
			if (written(column)) {
				if (names.length() > 0) {
					names.append(", ");
					marks.append(", ");
				}
				names.append(column.getName());
				marks.append("?");
			}
		}
		return "insert into " + tableName + " (" + names + ") values (" + marks + ")";
	}

	public String createUpdateSql(String tableName) {
		StringBuilder sb = new StringBuilder();
		for (ColumnContext column : updatedColumns()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(column.getName()).append(" = ?");
		}
		return "update " + tableName + " set " + sb + " where " + getPKWhereClause();
	}

	public String createDeleteSql(String tableName) {
		return "delete from " + tableName + " where " + getPKWhereClause();
	}

	/** True for the first writable column of each name (a column shared by two properties is written once). */
	private boolean written(ColumnContext column) {
		if (!column.isWritable()) {
			return false;
		}
		for (ColumnContext other : getColumns()) {
			if (other.isWritable() && other.getName().equalsIgnoreCase(column.getName())) {
				return other == column;
			}
		}
		return false;
	}

	private List<ColumnContext> updatedColumns() {
		List<ColumnContext> keys = getPrimaryKeyColumns();
		List<ColumnContext> result = new ArrayList<ColumnContext>();
		for (ColumnContext column : getColumns()) {
			if (written(column) && !keys.contains(column)) {
				result.add(column);
			}
		}
		return result.isEmpty() ? keys : result;
	}

	/** Binds the values of bean for createInsertSql. */
	public void insertQuery(PreparedStatement ps, Object bean) throws SQLException {
		int index = 1;
		for (TypeHandler<Object> handler : _handlers) {
			List<ColumnContext> columns = handler.getColumns();
			for (int i = 0; i < columns.size(); i++) {
				if (written(columns.get(i))) {
					handler.writeColumn(bean, i, ps, index++);
				}
			}
		}
	}

	/** Binds the values of bean for createUpdateSql. */
	public void updateQuery(PreparedStatement ps, Object bean) throws SQLException {
		List<ColumnContext> updated = updatedColumns();
		int index = 1;
		for (TypeHandler<Object> handler : _handlers) {
			List<ColumnContext> columns = handler.getColumns();
			for (int i = 0; i < columns.size(); i++) {
				if (updated.contains(columns.get(i))) {
					handler.writeColumn(bean, i, ps, index++);
				}
			}
		}
		bindKey(ps, bean, index);
	}

	/** Binds the key of bean for createDeleteSql. */
	public void deleteQuery(PreparedStatement ps, Object bean) throws SQLException {
		bindKey(ps, bean, 1);
	}

	int bindKey(PreparedStatement ps, Object bean, int index) throws SQLException {
		for (TypeHandler<Object> handler : keyHandlers()) {
			for (int i = 0; i < handler.getColumns().size(); i++) {
				handler.writeColumn(bean, i, ps, index++);
			}
		}
		return index;
	}

	/** The bean of the row rs is on (a select of getSelectFields), taken from the current session's cache when it is there. */
	public T createFromResultSet(ResultSet rs) throws SQLException {
		if (_addToCache) {
			Session session = CurrentSession.get(false);
			if (session instanceof AbstractSession) {
				return ((AbstractSession) session).load(this, rs);
			}
		}
		return newFromResultSet(rs);
	}

	/** A new bean loaded from the row rs is on. */
	public T newFromResultSet(ResultSet rs) throws SQLException {
		T bean = newInstance();
		loadInto(bean, rs);
		return bean;
	}

	T newInstance() {
		try {
			Constructor<T> constructor = _type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("cannot create " + _type.getName(), e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create " + _type.getName(), e);
		}
	}

	/** Sets bean's properties from the row rs is on (no change events), then calls its postLoad(). */
	public void loadInto(Object bean, ResultSet rs) throws SQLException {
		SQLException[] failure = new SQLException[1];
		BeanContainer.get().doWithEventSuppression(() -> {
			try {
				int index = 1;
				for (TypeHandler<Object> handler : _handlers) {
					handler.load(bean, rs, index);
					index += handler.getColumns().size();
				}
			} catch (SQLException e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		callback(bean, "postLoad");
	}

	/** Calls the bean's public no-argument method of that name (preInsert, postLoad, ...) when it has one. */
	void callback(Object bean, String name) {
		Object method = _callbacks.get(name);
		if (method == null) {
			try {
				method = bean.getClass().getMethod(name);
			} catch (NoSuchMethodException e) {
				method = NONE;
			}
			_callbacks.put(name, method);
		}
		if (method != NONE) {
			try {
				((Method) method).invoke(bean);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
			}
		}
	}

	/** Creates the table on the current session's connection. */
	public void createTable() {
		Set<String> seen = new LinkedHashSet<String>();
		StringBuilder sb = new StringBuilder();
		for (ColumnContext column : getColumns()) {
			if (seen.add(column.getName().toUpperCase())) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(column.getName()).append(' ').append(_configuration.getSqlDialect().getColumnType(column));
			}
		}
		List<ColumnContext> keys = getPrimaryKeyColumns();
		if (!keys.isEmpty()) {
			sb.append(", primary key (");
			for (int i = 0; i < keys.size(); i++) {
				sb.append(i == 0 ? "" : ", ").append(keys.get(i).getName());
			}
			sb.append(')');
		}
		new UpdateQuery<Object>("create table " + getTableName() + " (" + sb + ")").execute();
	}
}
