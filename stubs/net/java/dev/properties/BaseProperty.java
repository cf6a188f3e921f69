// Stand-in for net.java.dev.properties.BaseProperty (bean-properties, not served by any registry): common part of every property object.
package net.java.dev.properties;

import java.io.Serializable;

import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.PropertyContextable;

public interface BaseProperty<T> extends PropertyContextable, Serializable {
	/** The metadata of this property, set when the owning bean is bound. */
	IPropertyContext getContext();

	void setContext(IPropertyContext context);

	/** The bean owning this property, set when it is bound. */
	Object getParent();

	void setParent(Object parent);
}
