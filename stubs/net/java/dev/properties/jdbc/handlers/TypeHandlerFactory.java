// Part of the bean-properties stand-in (not served by any registry): the type handlers of a session configuration and the choice of a handler for a property.
package net.java.dev.properties.jdbc.handlers;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.java.dev.properties.annotations.Bean;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.container.IPropertyContext;

public class TypeHandlerFactory {
	private final List<TypeHandler<?>> _handlers = new CopyOnWriteArrayList<TypeHandler<?>>();
	private final Map<Class<?>, TypeHandler<?>> _byType = new ConcurrentHashMap<Class<?>, TypeHandler<?>>();

	public TypeHandlerFactory() {
		_handlers.add(new StringHandler());
		_handlers.add(new LongHandler());
		for (Class<?> type : new Class<?>[] { Integer.class, Short.class, Double.class, Float.class, BigDecimal.class, BigInteger.class,
				Boolean.class, java.sql.Date.class, java.sql.Time.class, java.sql.Timestamp.class, java.util.Date.class, byte[].class }) {
			_handlers.add(new BasicTypeHandler(type));
		}
		_handlers.add(new TemporalHandler());
		_handlers.add(new EnumDelegatingInterfaceHandler<>());
		_handlers.add(new BasicTypeHandler(Enum.class));
	}

	/** A copy of the handler list, in the order they are asked. */
	public List<TypeHandler<?>> getHandlers() {
		return new ArrayList<TypeHandler<?>>(_handlers);
	}

	public void remove(TypeHandler<?> handler) {
		_handlers.remove(handler);
		_byType.values().remove(handler);
	}

	/** Makes handler (as a prototype) the one for values of exactly type. */
	public void setHandler(Class<?> type, TypeHandler<?> handler) {
		_byType.put(type, handler);
	}

	/**
	 * A new handler for property: the @Column typeHandler, else the value type's @Bean typeHandler or @DefaultTypeHandler,
	 * else a copy of the handler set for the type, else of the first handler that can handle it, else an
	 * ObjectToStringHandler using the type's converter. The handler is not yet bound (see TypeHandler.init).
	 */
	@SuppressWarnings("rawtypes")
	public TypeHandler<?> createHandler(IPropertyContext property) {
		Class<?> type = property.getType();
		Column column = (Column) property.getAnnotation(Column.class);
		if (column != null && column.typeHandler() != TypeHandler.class) {
			return instantiate(column.typeHandler());
		}
		Bean bean = type.getAnnotation(Bean.class);
		if (bean != null && bean.typeHandler() != TypeHandler.class) {
			return instantiate(bean.typeHandler());
		}
		DefaultTypeHandler defaultHandler = type.getAnnotation(DefaultTypeHandler.class);
		if (defaultHandler != null) {
			return instantiate(defaultHandler.value());
		}
		TypeHandler<?> prototype = _byType.get(type);
		if (prototype == null) {
			for (TypeHandler<?> handler : _handlers) {
				if (handler.canHandleType(type)) {
					prototype = handler;
					break;
				}
			}
		}
		if (prototype == null) {
			return new ObjectToStringHandler<Object>();
		}
		if (prototype instanceof SingleColumnHandler) {
			return ((SingleColumnHandler<?>) prototype).copy();
		}
		return instantiate(prototype.getClass());
	}

	@SuppressWarnings("rawtypes")
	static TypeHandler<?> instantiate(Class<? extends TypeHandler> type) {
		try {
			java.lang.reflect.Constructor<? extends TypeHandler> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create type handler " + type.getName(), e);
		}
	}
}
