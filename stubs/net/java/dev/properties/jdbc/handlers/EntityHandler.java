// Part of the bean-properties stand-in (not served by any registry): handler of a reference to another mapped bean, stored as that bean's key columns and loaded lazily.
package net.java.dev.properties.jdbc.handlers;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.java.dev.properties.RProperty;
import net.java.dev.properties.WProperty;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.events.OnGetListener;
import net.java.dev.properties.jdbc.AbstractLazyLoaderPropertyListener;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.EntityPersister;
import net.java.dev.properties.jdbc.InternalSession;
import net.java.dev.properties.jdbc.LazyLoader;
import net.java.dev.properties.jdbc.Session;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class EntityHandler<T> implements TypeHandler<T> {
	private IPropertyContext _property;
	private EntityPersister<?> _persister;
	private volatile List<ColumnContext> _columns;

	public boolean canHandleType(Class<?> type) {
		return _persister != null && _persister.getConfiguration().isEntity(type);
	}

	public void init(IPropertyContext property, EntityPersister<?> persister) {
		_property = property;
		_persister = persister;
		activated();
	}

	public void activated() {
	}

	public IPropertyContext getPropertyContext() {
		return _property;
	}

	public EntityPersister<?> getReferencedPersister() {
		return _persister.getConfiguration().getPersister(_property.getType());
	}

	/**
	 * The referenced class's key columns, named as declared on this property. When fewer names are declared than the
	 * referenced key has columns, the declared names are the last ones and the leading ones are the referenced key
	 * column names with this table's prefix in place of the referenced table's (e.g. ECCMP gives PACMP).
	 */
	public List<ColumnContext> getColumns() {
		if (_columns == null) {
			List<ColumnContext> declared = ColumnContext.declared(_property);
			List<ColumnContext> keys = getReferencedPersister().getPrimaryKeyColumns();
			int missing = Math.max(0, keys.size() - declared.size());
			List<ColumnContext> columns = new ArrayList<ColumnContext>();
			for (int i = 0; i < keys.size(); i++) {
				ColumnContext c;
				if (i >= missing) {
					c = declared.get(i - missing);
				} else {
					c = new ColumnContext(prefix(_persister.getType()) + unprefixed(keys.get(i).getName(), prefix(_property.getType())));
				}
				ColumnContext key = keys.get(i);
				if (c.getLength() == null && key.getLength() != null) {
					c.setLength(key.getLength());
				}
				if (key.getDecimals() != null) {
					c.setDecimals(key.getDecimals());
				}
				if (c.getSqlTypeAsInteger() == null && key.getSqlTypeAsInteger() != null) {
					c.setSqlType(key.getSqlTypeAsInteger());
				}
				columns.add(c);
			}
			_columns = columns;
		}
		return _columns;
	}

	private static String prefix(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		return table == null ? "" : table.prefix();
	}

	private static String unprefixed(String name, String prefix) {
		return name.startsWith(prefix) ? name.substring(prefix.length()) : name;
	}

	/** The referenced bean's key value; for no reference the NullForeignKeyChecker's null value. Does not load a lazy reference. */
	public Object getColumnValue(Object bean, int column) {
		Object p = _property.getProperty(bean);
		if (p instanceof OnGetListener && ((OnGetListener) p).getOnGet() instanceof LazyLoader) {
			Object[] keys = ((LazyLoader) ((OnGetListener) p).getOnGet()).getPrimaryKeyValues();
			if (keys != null) {
				return keys[column];
			}
		}
		Object value = _property.getValue(bean);
		if (value == null) {
			return _persister.getConfiguration().getNullForeignKeyChecker()
					.getNullValue(getReferencedPersister().getPrimaryKeyColumnType(column));
		}
		return getReferencedPersister().getPrimaryKeyColumnValues(value)[column];
	}

	public void writeColumn(Object bean, int column, PreparedStatement ps, int parameterIndex) throws SQLException {
		Object value = getColumnValue(bean, column);
		if (value == null) {
			Integer type = getColumns().get(column).getSqlTypeAsInteger();
			ps.setNull(parameterIndex, type == null ? java.sql.Types.NULL : type);
		} else if (value instanceof java.util.Date && !(value instanceof java.sql.Date || value instanceof java.sql.Time
				|| value instanceof java.sql.Timestamp)) {
			ps.setTimestamp(parameterIndex, new java.sql.Timestamp(((java.util.Date) value).getTime()));
		} else {
			ps.setObject(parameterIndex, value);
		}
	}

	public Object readColumnValue(ResultSet rs, int index, int column) throws SQLException {
		return getReferencedPersister().readPrimaryKeyColumn(rs, index, column);
	}

	/** Sets the cached referenced bean, or a lazy loader for it; a key the NullForeignKeyChecker calls null gives null. */
	public void load(Object bean, ResultSet rs, int index) throws SQLException {
		Class<?> type = _property.getType();
		Object[] keys = new Object[getColumns().size()];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = readColumnValue(rs, index + i, i);
		}
		Object p = _property.getProperty(bean);
		if (_persister.getConfiguration().getNullForeignKeyChecker().isNull(type, keys)) {
			_property.setValue(bean, null);
			return;
		}
		Session session = CurrentSession.get(false);
		Object cached = session instanceof InternalSession ? ((InternalSession) session).fetchFromCache(type, false, keys) : null;
		if (cached != null || !(p instanceof OnGetListener) || !(p instanceof WProperty)) {
			_property.setValue(bean, cached != null ? cached : CurrentSession.get().fetchByPK(type, keys));
		} else {
			((WProperty) p).set(null);
			new ReferenceLoader((WProperty) p, type, keys);
		}
	}

	/** Fetches the referenced bean by key on first read. */
	static class ReferenceLoader extends AbstractLazyLoaderPropertyListener<Object> {
		private static final long serialVersionUID = 1L;
		private final Class<?> _type;

		ReferenceLoader(WProperty<Object> property, Class<?> type, Object[] keys) {
			super(property, keys);
			_type = type;
		}

		public void onGetImpl(RProperty<?> property) {
			Object value = CurrentSession.get().fetchByPK(_type, getPrimaryKeyValues());
			BeanContainer.get().doWithEventSuppression(() -> ((WProperty) property).set(value));
		}
	}

	@Override
	public String toString() {
		return "EntityHandler[" + _property + "]";
	}
}
