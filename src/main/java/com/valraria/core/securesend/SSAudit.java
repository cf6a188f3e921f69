/*
 * Records which file a database email accessed and when, as a container-bound bean stored in
 * ESPSSAUDIT. The file reference is held in an observable Property and stored in the FUUID column.
 * That column's length of 32 matches SSFile's uuid key. The email and timestamp are plain virtual
 * fields. Static contexts and Meta describe the class. The static finders use the current session,
 * except selectAll, which uses the injected ScanningDao.
 */
package com.valraria.core.securesend;

import com.valraria.scanning.dao.ScanningDao;

import java.sql.Timestamp;
import java.util.List;

import net.java.dev.properties.Property;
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

@Table(name = "ESPSSAUDIT", prefix = "SA", useDirtyChecking = false)
public class SSAudit extends SSBaseBean<SSAudit> {
	private static final long serialVersionUID = 2245613220926644774L;

	public SSAudit() {
		BeanContainer.bind(this);
	}

	@VirtualProperty
	@Column(length = 50L, key = true, suffix = "DBEMAIL")
	String _dbEmail = "";

	@VirtualProperty
	@Column(length = 26L, suffix = "WHEN")
	Timestamp _when;

	/**
	 * The file accessed.
	 */
	@Column(length = 32L, suffix = "FUUID")
	final Property<SSFile> _file = ObservableProperty.create();

	public String getDbEmail() {
		return _dbEmail;
	}

	public void setDbEmail(String dbEmail) {
		this._dbEmail = dbEmail;
	}

	public Timestamp getWhen() {
		return _when;
	}

	public void setWhen(Timestamp when) {
		this._when = when;
	}

	/**
	 * Unlike the plain getters, this reads through the final Property wrapper, so only the wrapped
	 * value ever changes.
	 */
	public SSFile getFile() {
		return _file.get();
	}

	public void setFile(SSFile file) {
		// Sets the file's value in the wrapper; the FUUID column is then expected to hold that
		// file's 32-character uuid.
		_file.set(file);
	}

	@SuppressWarnings("unchecked")
	final public static BeanContext $BeanContext = BeanContainer.get().getContext(SSAudit.class);
	final public static IPropertyContext $visualId = $BeanContext.getProperty("visualId");
	final public static IPropertyContext $file = $BeanContext.getProperty("file");
	final public static IPropertyContext $dbEmail = $BeanContext.getProperty("dbEmail");
	final public static IPropertyContext $when = $BeanContext.getProperty("when");

	/**
	 * Static fields initialize in textual order, so this instance is created after $BeanContext
	 * and the property contexts.
	 */
	public static final SSAudit Meta = new SSAudit();

	public static SSAudit fetchByPk(String dbEmail) {
		// The one-element array matches the single key column, dbEmail.
		return CurrentSession.get().fetchByPK(SSAudit.class, new Object[] { dbEmail });
	}

	public static Query<SSAudit> select(String where, Object... params) {
		return CurrentSession.get().select(SSAudit.class, where, params);
	}

	public static List<SSAudit> selectAll() {
		return DependencyInjector.getInstance(ScanningDao.class).selectAll(SSAudit.class);
	}

	public static SSAudit fetch(String where, Object... params) {
		// Returns only the first row the select query yields for the clause and parameters.
		return ListX.getFirst(select(where, params));
	}
}
