// Stand-in for net.java.dev.properties.container.IBeanContext (bean-properties, not served by any registry): metadata of a bean class.
package net.java.dev.properties.container;

import java.lang.annotation.Annotation;
import java.util.ArrayList;

public interface IBeanContext<T> {
	Class<T> getType();

	/** The properties in declaration order, superclass ones first. */
	PropertyList getProperties();

	boolean useDirtyChecking();

	<A extends Annotation> A getAnnotation(Class<A> annotationType);

	@SuppressWarnings("rawtypes")
	class PropertyList extends ArrayList<IPropertyContext> {
		private static final long serialVersionUID = 1L;
	}
}
