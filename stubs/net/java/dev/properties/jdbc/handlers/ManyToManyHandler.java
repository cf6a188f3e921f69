// Stand-in for net.java.dev.properties.jdbc.handlers.ManyToManyHandler (bean-properties, not served by any registry): a list kept in a join table; the mapping of this project declares none, so its persistence is not written.
package net.java.dev.properties.jdbc.handlers;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import net.java.dev.properties.container.IBeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.jdbc.EntityPersister;

@SuppressWarnings("rawtypes")
public class ManyToManyHandler<T> implements TypeHandler<T> {
	public boolean canHandleType(Class<?> type) {
		throw new UnsupportedOperationException("not written yet: ManyToManyHandler.canHandleType");
	}

	public void init(IPropertyContext property, EntityPersister<?> persister) {
		throw new UnsupportedOperationException("not written yet: ManyToManyHandler.init");
	}

	public void activated() {
		throw new UnsupportedOperationException("not written yet: ManyToManyHandler.activated");
	}

	public IPropertyContext getPropertyContext() {
		throw new UnsupportedOperationException("not written yet: ManyToManyHandler.getPropertyContext");
	}

	public IBeanContext<?> getParentBeanContext() {
		throw new UnsupportedOperationException("not written yet: ManyToManyHandler.getParentBeanContext");
	}

	public List<ColumnContext> getColumns() {
		throw new UnsupportedOperationException("not written yet: ManyToManyHandler.getColumns");
	}

	public Object getColumnValue(Object bean, int column) {
		throw new UnsupportedOperationException("not written yet: ManyToManyHandler.getColumnValue");
	}

	public void writeColumn(Object bean, int column, PreparedStatement ps, int parameterIndex) {
		throw new UnsupportedOperationException("not written yet: ManyToManyHandler.writeColumn");
	}

	public Object readColumnValue(ResultSet rs, int index, int column) {
		throw new UnsupportedOperationException("not written yet: ManyToManyHandler.readColumnValue");
	}

	public void load(Object bean, ResultSet rs, int index) {
		throw new UnsupportedOperationException("not written yet: ManyToManyHandler.load");
	}
}
