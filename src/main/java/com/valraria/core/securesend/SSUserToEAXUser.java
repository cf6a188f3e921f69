/*
 * Links an EAX User to an SSUser and records a first name, last name and company for that pairing.
 * The two-part key combines the User reference (EAXID, 10 characters) with the SSUser reference
 * (SSEMAIL, 50 characters, the same width as SSUser's email key), so there is one row per pair.
 * The _ssUser Property is the child side of the "user-mapping" link, whose parent list is
 * SSUser._ssUserToEaxUser. The static finders read through the current session, except selectAll,
 * which uses the injected ScanningDao.
 */
package com.valraria.core.securesend;

import com.valraria.corp.User;
import com.valraria.scanning.dao.ScanningDao;

import java.util.List;

import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Bidirectional;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.annotations.VirtualProperty;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;

@Table(name = "ESPSSEAXU", prefix = "SE", useDirtyChecking = false)
public class SSUserToEAXUser extends SSBaseBean<SSUserToEAXUser> {

	private static final long serialVersionUID = -1180506139138554215L;

	public SSUserToEAXUser() {
		// Each new instance binds itself to BeanContainer, and that includes the static Meta
		// instance.
		BeanContainer.bind(this);
	}

	/**
	 * The EAX User to map to the SS user.
	 */
	@Column(length = 10L, key = true, suffix = "EAXID")
	final Property<User> _eaxUser = ObservableProperty.create();

	/**
	 * The SS User to map to the EAX user.
	 */
	@Bidirectional("user-mapping")
	@Column(length = 50L, key = true, suffix = "SSEMAIL")
	final Property<SSUser> _ssUser = ObservableProperty.create();

	@VirtualProperty
	@Column(length = 50L, suffix = "SSFNM")
	String _firstName;

	@VirtualProperty
	@Column(length = 50L, suffix = "SSLNM")
	String _lastName;

	@VirtualProperty
	@Column(length = 50L, suffix = "SSCOMP")
	String _company;

	public User getEaxUser() {
		// Reads through the final Property wrapper, so only the wrapped value ever changes, never
		// the wrapper itself.
		return _eaxUser.get();
	}

	public void setEaxUser(User eaxUser) {
		// Changing the User here changes the first half of this row's key.
		_eaxUser.set(eaxUser);
	}

	public SSUser getSsUser() {
		// Returns the child end of "user-mapping", whose parent list is SSUser._ssUserToEaxUser.
		return _ssUser.get();
	}

	public void setSsUser(SSUser ssUser) {
		// Changing the SSUser here changes the second half of this row's key.
		_ssUser.set(ssUser);
	}

	public String getFirstName() {
		return _firstName;
	}

	public void setFirstName(String firstName) {
		this._firstName = firstName;
	}

	public String getLastName() {
		return _lastName;
	}

	public void setLastName(String lastName) {
		this._lastName = lastName;
	}

	public String getCompany() {
		return _company;
	}

	public void setCompany(String company) {
		this._company = company;
	}

	@SuppressWarnings("unchecked")
	final public static BeanContext $BeanContext = BeanContainer.get()
			.getContext(SSUserToEAXUser.class);
	final public static IPropertyContext $visualId = $BeanContext.getProperty("visualId");
	final public static IPropertyContext $eaxUser = $BeanContext.getProperty("eaxUser");
	final public static IPropertyContext $ssUser = $BeanContext.getProperty("ssUser");
	final public static IPropertyContext $firstName = $BeanContext.getProperty("firstName");
	final public static IPropertyContext $lastName = $BeanContext.getProperty("lastName");
	final public static IPropertyContext $company = $BeanContext.getProperty("company");

	/**
	 * Static fields initialize in textual order, so this instance is created after the contexts
	 * above it.
	 */
	public static final SSUserToEAXUser Meta = new SSUserToEAXUser();

	public static SSUserToEAXUser fetchByPk(String eaxUserId, String ssEmail) {
		// The key values go in the order EAX user id, then SS email; swapping them looks up a
		// different key.
		return CurrentSession.get().fetchByPK(SSUserToEAXUser.class,
				new Object[] { eaxUserId, ssEmail });
	}

	public static Query<SSUserToEAXUser> select(String where, Object... params) {
		return CurrentSession.get().select(SSUserToEAXUser.class, where, params);
	}

	public static List<SSUserToEAXUser> selectAll() {
		return DependencyInjector.getInstance(ScanningDao.class).selectAll(SSUserToEAXUser.class);
	}

	public static SSUserToEAXUser fetch(String where, Object... params) {
		// Returns only the first row the select query yields.
		return ListX.getFirst(select(where, params));
	}
}
