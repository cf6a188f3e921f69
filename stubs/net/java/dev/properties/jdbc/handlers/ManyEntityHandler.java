// Stand-in for net.java.dev.properties.jdbc.handlers.ManyEntityHandler (bean-properties, not served by any registry): the parent side (list) of a @Bidirectional pair; no columns, the list is selected lazily by the children's reference columns.
package net.java.dev.properties.jdbc.handlers;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;

import net.java.dev.properties.IndexedProperty;
import net.java.dev.properties.RProperty;
import net.java.dev.properties.WProperty;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BidiAssociationHandler;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.events.OnGetListener;
import net.java.dev.properties.jdbc.AbstractLazyLoaderPropertyListener;
import net.java.dev.properties.jdbc.AbstractSession;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.EntityPersister;
import net.java.dev.properties.jdbc.Session;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ManyEntityHandler<T> implements TypeHandler<T> {
	private IPropertyContext _property;
	private EntityPersister<?> _persister;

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

	public List<ColumnContext> getColumns() {
		return Collections.emptyList();
	}

	public Object getColumnValue(Object bean, int column) {
		throw new IndexOutOfBoundsException(_property.getQualifiedName() + " has no columns");
	}

	public void writeColumn(Object bean, int column, PreparedStatement ps, int parameterIndex) {
		throw new IndexOutOfBoundsException(_property.getQualifiedName() + " has no columns");
	}

	public Object readColumnValue(ResultSet rs, int index, int column) {
		throw new IndexOutOfBoundsException(_property.getQualifiedName() + " has no columns");
	}

	/** Installs a loader that selects the children whose reference columns hold bean's key. */
	public void load(Object bean, ResultSet rs, int index) {
		Object p = _property.getProperty(bean);
		if (p instanceof OnGetListener && p instanceof WProperty) {
			((WProperty) p).set(null);
			new ChildrenLoader((WProperty) p, _persister.getPrimaryKeyColumnValues(bean), this);
		}
	}

	/** The children of the parent with the given key, ordered by their key. */
	List<Object> selectChildren(Object[] parentKey) {
		IPropertyContext reference = BidiAssociationHandler.getForeignPropertyContext(_property);
		Class<?> childType = reference.getParentBeanContext().getType();
		EntityPersister<?> children = _persister.getConfiguration().getPersister(childType);
		StringBuilder where = new StringBuilder();
		for (ColumnContext column : children.getTypeHandler(reference).getColumns()) {
			where.append(where.length() == 0 ? "" : " and ").append(column.getName()).append(" = ?");
		}
		StringBuilder order = new StringBuilder();
		for (ColumnContext column : children.getPrimaryKeyColumns()) {
			order.append(order.length() == 0 ? " order by " : ", ").append(column.getName());
		}
		return (List<Object>) CurrentSession.get().select(childType, where.toString() + order, parentKey).getResults();
	}

	static class ChildrenLoader extends AbstractLazyLoaderPropertyListener<Object> {
		private static final long serialVersionUID = 1L;
		private final transient ManyEntityHandler<?> _handler;

		ChildrenLoader(WProperty<Object> property, Object[] parentKey, ManyEntityHandler<?> handler) {
			super(property, parentKey);
			_handler = handler;
		}

		public void onGetImpl(RProperty<?> property) {
			Session session = CurrentSession.get();
			List<Object> children = null;
			if (session instanceof AbstractSession) {
				children = ((AbstractSession) session).getSecondLevelCache().getIndexedProperty((IndexedProperty) property, session);
			}
			if (children == null) {
				children = _handler.selectChildren(getPrimaryKeyValues());
				if (session instanceof AbstractSession) {
					((AbstractSession) session).getSecondLevelCache().cacheIndexedProperty((IndexedProperty) property, children);
				}
			}
			List<Object> loaded = children;
			BeanContainer.get().doWithEventSuppression(() -> ((WProperty) property).set(loaded));
		}
	}

	@Override
	public String toString() {
		return "ManyEntityHandler[" + _property + "]";
	}
}
