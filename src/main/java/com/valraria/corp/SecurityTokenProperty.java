/*
 * Maps one key/value row belonging to a security token onto the ESPTOKEND table, keyed by the
 * owning token plus the property key, and offers the same static finders as the token class.
 */
package com.valraria.corp;

import com.valraria.scanning.dao.ScanningDao;

import java.util.List;

import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Bidirectional;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;

@Table(name = "ESPTOKEND", prefix = "E9")
public class SecurityTokenProperty extends BaseBusinessBean<SecurityTokenProperty>
{
	private static final long serialVersionUID = 3088005869151448354L;

	/**
	 * Child side of the token-props relation and first part of the composite key. Its column,
	 * E9TOK, is the one fetchFromClientDatabase filters on.
	 */
	@Bidirectional(value = "token-props")
	@Column(suffix = "TOK", key = true)
	public final Property<SecurityToken> token = ObservableProperty.create();

	/**
	 * Second part of the composite key, so a token holds at most one row per key. Keys are limited
	 * to 20 characters and values to 100.
	 */
	@Column(suffix = "PROP", key = true, length = 20)
	public final Property<String> key = ObservableProperty.create();

	@Column(suffix = "VALUE", length = 100)
	public final Property<String> value = ObservableProperty.create();

	public SecurityTokenProperty()
	{
		// Binds the property fields to the bean container; the static Meta instance is built
		// through here as well.
		BeanContainer.bind(this);
	}

	/**
	 * Static descriptors for the bean and its properties, read from the bean container at class
	 * load.
	 */
	public static final BeanContext $BeanContext = BeanContainer.get().getContext(SecurityTokenProperty.class);
	public static final IPropertyContext $visualId = $BeanContext.getProperty("visualId");
	public static final IPropertyContext $token = $BeanContext.getProperty("token");
	public static final IPropertyContext $key = $BeanContext.getProperty("key");
	public static final IPropertyContext $value = $BeanContext.getProperty("value");

	public SecurityToken getToken()
	{
		return token.get();
	}

	public void setToken(SecurityToken newValue)
	{
		token.set(newValue);
	}

	public String getKey()
	{
		return key.get();
	}

	public void setKey(String newValue)
	{
		key.set(newValue);
	}

	public String getValue()
	{
		return value.get();
	}

	public void setValue(String newValue)
	{
		value.set(newValue);
	}

	public static final SecurityTokenProperty Meta = new SecurityTokenProperty();

	/**
	 * Takes both key parts, the token string and the property key, in that order.
	 */
	public static SecurityTokenProperty fetchByPk(java.lang.String token, java.lang.String E9PROP)
	{
		return CurrentSession.get().fetchByPK(SecurityTokenProperty.class, token, E9PROP);
	}

	public static Query<SecurityTokenProperty> select(String bindQuery, Object... vars)
	{
		return CurrentSession.get().select(SecurityTokenProperty.class, bindQuery, vars);
	}

	public static List<SecurityTokenProperty> selectAll()
	{
		// Reads through ScanningDao rather than the current session.
		return DependencyInjector.getInstance(ScanningDao.class).selectAll(SecurityTokenProperty.class);
	}

	public static SecurityTokenProperty fetch(String bindQuery, Object... vars)
	{
		// Keeps only the first matching row of select.
		return ListX.getFirst(select(bindQuery, vars));
	}
}
