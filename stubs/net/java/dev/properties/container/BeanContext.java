// Stand-in for net.java.dev.properties.container.BeanContext (bean-properties, not served by any registry): metadata of a bean class built by reflection.
package net.java.dev.properties.container;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.java.dev.properties.BaseProperty;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.annotations.VirtualProperty;

public class BeanContext<T> implements IBeanContext<T> {
	private final Class<T> _type;
	private final PropertyList _properties = new PropertyList();
	@SuppressWarnings("rawtypes")
	private final Map<String, IPropertyContext> _byName = new LinkedHashMap<>();
	/** Every property field of the class hierarchy, hidden ones included, for binding. */
	private final List<PropertyContext<?>> _bindable = new ArrayList<>();

	BeanContext(Class<T> type) {
		_type = type;
		List<Class<?>> hierarchy = new ArrayList<>();
		for (Class<?> c = type; c != null && c != Object.class && c != Enum.class; c = c.getSuperclass()) {
			hierarchy.add(c);
		}
		Collections.reverse(hierarchy);
		for (Class<?> c : hierarchy) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
					continue;
				}
				if (BaseProperty.class.isAssignableFrom(f.getType())) {
					PropertyContext<?> pc = new PropertyContext<>(this, f);
					_bindable.add(pc);
					_byName.put(pc.getName(), pc);
				} else if (f.isAnnotationPresent(VirtualProperty.class)) {
					_byName.put(f.getName(), new PropertyContext<>(this, f));
				}
			}
			for (Method m : c.getDeclaredMethods()) {
				if (Modifier.isStatic(m.getModifiers()) || m.isSynthetic() || m.getParameterCount() != 0
						|| !m.isAnnotationPresent(VirtualProperty.class)) {
					continue;
				}
				String name = m.getName();
				if (name.startsWith("get") && name.length() > 3) {
					name = name.substring(3);
				} else if (name.startsWith("is") && name.length() > 2) {
					name = name.substring(2);
				}
				name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
				_byName.put(name, new PropertyContext<>(this, name, m));
			}
		}
		_properties.addAll(_byName.values());
	}

	List<PropertyContext<?>> getBindableContexts() {
		return _bindable;
	}

	public Class<T> getType() {
		return _type;
	}

	public PropertyList getProperties() {
		return _properties;
	}

	@SuppressWarnings("rawtypes")
	public IPropertyContext getProperty(String name) {
		return _byName.get(name);
	}

	/** The @Table name, else the class's simple name in upper case. */
	public String getTableName() {
		Table table = getAnnotation(Table.class);
		return table != null && !table.name().isEmpty() ? table.name() : _type.getSimpleName().toUpperCase();
	}

	public boolean useDirtyChecking() {
		Table table = getAnnotation(Table.class);
		return table == null || table.useDirtyChecking();
	}

	public <A extends Annotation> A getAnnotation(Class<A> annotationType) {
		return _type.getAnnotation(annotationType);
	}

	@Override
	public String toString() {
		return "BeanContext[" + _type.getName() + "]";
	}
}
