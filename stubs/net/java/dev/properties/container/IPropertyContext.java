// Stand-in for net.java.dev.properties.container.IPropertyContext (bean-properties, not served by any registry): metadata of one property of a bean class.
package net.java.dev.properties.container;

import java.lang.annotation.Annotation;

import net.java.dev.properties.BaseProperty;
import net.java.dev.properties.jdbc.handlers.ColumnContext;

public interface IPropertyContext<T> extends PropertyContextable {
	String getName();

	/** Bean class short name and property name, e.g. "User.id". */
	String getQualifiedName();

	/** The value type; the element type for an indexed property. */
	Class<?> getType();

	boolean isIndexedProperty();

	boolean isTransient();

	boolean isWritable();

	<A extends Annotation> A getAnnotation(Class<A> annotationType);

	IBeanContext<?> getParentBeanContext();

	/** The property object held by bean, null for a virtual property. */
	@SuppressWarnings("rawtypes")
	BaseProperty getProperty(Object bean);

	Object getValue(Object bean);

	void setValue(Object bean, Object value);

	/** Column metadata from the annotations. */
	ColumnContext getOrmContext();

	PropertyContext.Reflector getReflector();
}
