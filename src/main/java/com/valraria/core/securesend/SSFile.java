/*
 * Describes a stored file keyed by a 32-character uuid, with its path, an expiration time, the EAX
 * User it belongs to and the SSUser allowed to access it. The _user Property is the child side of
 * the "user-files" link, whose parent side is the SSUser._files list. isFileExpired compares the
 * expiration with the current time. The static finders read through the current session, except
 * selectAll, which reads through the injected ScanningDao.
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
import net.model3.chrono.DateTime;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;

@Table(name = "ESPSSFILES", prefix = "SF", useDirtyChecking = false)
public class SSFile extends SSBaseBean<SSFile> {

	private static final long serialVersionUID = 1025486033215183802L;

	public SSFile() {
		// Each new instance binds itself to BeanContainer, and that includes the static Meta built
		// below.
		BeanContainer.bind(this);
	}

	/**
	 * The EAX user associated with the file.
	 */
	@Column(length = 10L, suffix = "FEAXID")
	final Property<User> _eaxUser = ObservableProperty.create();

	/**
	 * The SS user who can access the file.
	 */
	@Bidirectional("user-files")
	@Column(length = 10L, suffix = "SSUSR")
	final Property<SSUser> _user = ObservableProperty.create();

	@VirtualProperty
	@Column(length = 32L, key = true, suffix = "UUID")
	String _uuid = "";

	@VirtualProperty
	@Column(length = 500L, suffix = "PATH")
	String _path = "";

	@VirtualProperty
	@Column(length = 26L, suffix = "EXPIRE")
	DateTime _expiration;

	public boolean isFileExpired() {
		// Returns true only when the expiration is strictly before now. For example, an expiration
		// of 10:00 checked at 10:05 gives true, and checked at 09:55 gives false. A null
		// expiration throws a NullPointerException.
		return _expiration.before(new DateTime());
	}

	public User getEaxUser() {
		// Reads the EAX User through the final Property wrapper; its FEAXID column has the same
		// length of 10 as the EAX user id columns.
		return _eaxUser.get();
	}

	public void setEaxUser(User eaxUser) {
		_eaxUser.set(eaxUser);
	}

	public SSUser getUser() {
		// Returns the child end of "user-files", which is stored in the 10-character SSUSR column.
		return _user.get();
	}

	public void setUser(SSUser user) {
		// Changing the user here changes which SSUser sits on the parent side of "user-files" for
		// this file.
		_user.set(user);
	}

	public String getUuid() {
		return _uuid;
	}

	public void setUuid(String uuid) {
		this._uuid = uuid;
	}

	public String getPath() {
		return _path;
	}

	public void setPath(String path) {
		this._path = path;
	}

	public DateTime getExpiration() {
		return _expiration;
	}

	public void setExpiration(DateTime expiration) {
		this._expiration = expiration;
	}

	@SuppressWarnings("unchecked")
	final public static BeanContext $BeanContext = BeanContainer.get().getContext(SSFile.class);
	final public static IPropertyContext $visualId = $BeanContext.getProperty("visualId");
	final public static IPropertyContext $eaxUser = $BeanContext.getProperty("eaxUser");
	final public static IPropertyContext $user = $BeanContext.getProperty("user");
	final public static IPropertyContext $uuid = $BeanContext.getProperty("uuid");
	final public static IPropertyContext $path = $BeanContext.getProperty("path");
	final public static IPropertyContext $expiration = $BeanContext.getProperty("expiration");

	/**
	 * Static fields initialize in textual order, so this instance is created after the contexts
	 * above it.
	 */
	public static final SSFile Meta = new SSFile();

	public static SSFile fetchByPk(String uuid) {
		// The key array has one entry because the uuid is the only key column.
		return CurrentSession.get().fetchByPK(SSFile.class, new Object[] { uuid });
	}

	public static Query<SSFile> select(String where, Object... params) {
		return CurrentSession.get().select(SSFile.class, where, params);
	}

	public static List<SSFile> selectAll() {
		return DependencyInjector.getInstance(ScanningDao.class).selectAll(SSFile.class);
	}

	public static SSFile fetch(String where, Object... params) {
		// Returns only the first row the select query yields.
		return ListX.getFirst(select(where, params));
	}
}
