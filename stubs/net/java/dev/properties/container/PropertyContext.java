// Stand-in for net.java.dev.properties.container.PropertyContext (bean-properties, not served by any registry): metadata of one property, read by reflection from a property field, a @VirtualProperty field or a @VirtualProperty getter.
package net.java.dev.properties.container;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.HashMap;
import java.util.Map;

import net.java.dev.properties.BaseProperty;
import net.java.dev.properties.IndexedProperty;
import net.java.dev.properties.RProperty;
import net.java.dev.properties.WProperty;
import net.java.dev.properties.jdbc.handlers.ColumnContext;

public class PropertyContext<T> implements IPropertyContext<T> {
	private final BeanContext<?> _bean;
	private final String _name;
	/** The property field, or the plain field of a virtual field property. */
	private final Field _field;
	private final Method _getter;
	private final Method _setter;
	private final Reflector _reflector;
	private final Class<?> _type;
	private final boolean _indexed;
	private volatile ColumnContext _ormContext;
	private String _displayName;

	/** Tells how the value is reached: through a property object or through a plain field/getter. */
	public static class Reflector {
		private final boolean _bindable;

		Reflector(boolean bindable) {
			_bindable = bindable;
		}

		public boolean hasBindableProperty() {
			return _bindable;
		}
	}

	PropertyContext(BeanContext<?> bean, Field field) {
		_bean = bean;
		_name = field.getName();
		_field = field;
		field.setAccessible(true);
		boolean bindable = BaseProperty.class.isAssignableFrom(field.getType());
		_reflector = new Reflector(bindable);
		if (bindable) {
			_indexed = IndexedProperty.class.isAssignableFrom(field.getType());
			_type = toClass(resolve(field.getGenericType(), _indexed ? IndexedProperty.class : BaseProperty.class, new HashMap<>()));
			_getter = null;
			_setter = null;
		} else {
			_indexed = false;
			_type = field.getType();
			_getter = accessor(bean.getType(), getterName(_name, _type), null);
			_setter = accessor(bean.getType(), "set" + capitalize(_name), _type);
		}
	}

	PropertyContext(BeanContext<?> bean, String name, Method getter) {
		_bean = bean;
		_name = name;
		_field = null;
		_getter = getter;
		getter.setAccessible(true);
		_type = getter.getReturnType();
		_setter = accessor(bean.getType(), "set" + capitalize(name), _type);
		_indexed = false;
		_reflector = new Reflector(false);
	}

	static String capitalize(String name) {
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	static String getterName(String name, Class<?> type) {
		return (type == boolean.class ? "is" : "get") + capitalize(name);
	}

	static Method accessor(Class<?> type, String name, Class<?> parameter) {
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Method m = parameter == null ? c.getDeclaredMethod(name) : c.getDeclaredMethod(name, parameter);
				if (!Modifier.isStatic(m.getModifiers())) {
					m.setAccessible(true);
					return m;
				}
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		return null;
	}

	/** Finds the type argument of target (BaseProperty or IndexedProperty) as seen from type. */
	static Type resolve(Type type, Class<?> target, Map<TypeVariable<?>, Type> env) {
		Class<?> raw;
		if (type instanceof ParameterizedType) {
			ParameterizedType pt = (ParameterizedType) type;
			raw = (Class<?>) pt.getRawType();
			TypeVariable<?>[] vars = raw.getTypeParameters();
			Type[] args = pt.getActualTypeArguments();
			Map<TypeVariable<?>, Type> inner = new HashMap<>();
			for (int i = 0; i < vars.length; i++) {
				Type arg = args[i];
				inner.put(vars[i], arg instanceof TypeVariable && env.containsKey(arg) ? env.get(arg) : arg);
			}
			env = inner;
		} else if (type instanceof Class) {
			raw = (Class<?>) type;
			env = new HashMap<>();
		} else {
			return null;
		}
		if (raw == target) {
			Type t = env.get(target.getTypeParameters()[0]);
			return t == null ? Object.class : t;
		}
		if (!target.isAssignableFrom(raw)) {
			return null;
		}
		for (Type sup : raw.getGenericInterfaces()) {
			Type t = resolve(sup, target, env);
			if (t != null) {
				return t;
			}
		}
		return raw.getGenericSuperclass() == null ? null : resolve(raw.getGenericSuperclass(), target, env);
	}

	static Class<?> toClass(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		}
		if (type instanceof ParameterizedType) {
			return (Class<?>) ((ParameterizedType) type).getRawType();
		}
		if (type instanceof WildcardType) {
			return toClass(((WildcardType) type).getUpperBounds()[0]);
		}
		if (type instanceof TypeVariable) {
			return toClass(((TypeVariable<?>) type).getBounds()[0]);
		}
		if (type instanceof GenericArrayType) {
			return java.lang.reflect.Array.newInstance(toClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
		}
		return Object.class;
	}

	Field getField() {
		return _field;
	}

	public IPropertyContext<T> getContext() {
		return this;
	}

	public String getName() {
		return _name;
	}

	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}

	public String getQualifiedName() {
		return _bean.getType().getSimpleName() + "." + _name;
	}

	public Class<?> getType() {
		return _type;
	}

	public boolean isIndexedProperty() {
		return _indexed;
	}

	public boolean isTransient() {
		return _field != null && Modifier.isTransient(_field.getModifiers());
	}

	public boolean isWritable() {
		if (_reflector.hasBindableProperty()) {
			return WProperty.class.isAssignableFrom(_field.getType());
		}
		return _setter != null || (_field != null && !Modifier.isFinal(_field.getModifiers()));
	}

	public <A extends Annotation> A getAnnotation(Class<A> annotationType) {
		AccessibleObject member = _field != null ? _field : _getter;
		return member.getAnnotation(annotationType);
	}

	public IBeanContext<?> getParentBeanContext() {
		return _bean;
	}

	@SuppressWarnings("rawtypes")
	public BaseProperty getProperty(Object bean) {
		if (!_reflector.hasBindableProperty()) {
			return null;
		}
		try {
			BaseProperty p = (BaseProperty) _field.get(bean);
			if (p != null && p.getContext() == null) {
				// a property created after the bean was bound (e.g. in the constructor body)
				p.setContext(this);
				p.setParent(bean);
			}
			return p;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("rawtypes")
	public Object getValue(Object bean) {
		try {
			if (_reflector.hasBindableProperty()) {
				BaseProperty p = getProperty(bean);
				if (p == null) {
					return null;
				}
				if (!(p instanceof RProperty)) {
					throw new IllegalStateException(getQualifiedName() + " is not readable");
				}
				return ((RProperty) p).get();
			}
			if (_getter != null) {
				return _getter.invoke(bean);
			}
			return _field.get(bean);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			throw rethrow(e);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setValue(Object bean, Object value) {
		try {
			if (_reflector.hasBindableProperty()) {
				BaseProperty p = getProperty(bean);
				if (!(p instanceof WProperty)) {
					throw new IllegalStateException(getQualifiedName() + " is not writable");
				}
				((WProperty) p).set(value);
			} else if (_setter != null) {
				_setter.invoke(bean, value);
			} else if (_field != null && !Modifier.isFinal(_field.getModifiers())) {
				_field.set(bean, value);
			} else {
				throw new IllegalStateException(getQualifiedName() + " is not writable");
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			throw rethrow(e);
		}
	}

	static RuntimeException rethrow(InvocationTargetException e) {
		Throwable t = e.getCause();
		if (t instanceof RuntimeException) {
			return (RuntimeException) t;
		}
		if (t instanceof Error) {
			throw (Error) t;
		}
		return new IllegalStateException(t);
	}

	/** The (first) column declared for this property, see ColumnContext.declared. */
	public ColumnContext getOrmContext() {
		if (_ormContext == null) {
			_ormContext = ColumnContext.declared(this).get(0);
		}
		return _ormContext;
	}

	public Reflector getReflector() {
		return _reflector;
	}

	@Override
	public String toString() {
		return getQualifiedName();
	}
}
