/*
 * Keeps a password history per secure send email, one row per email and password pair, each
 * stamped with a DateTime that sets its order. trimPasswords and mostRecentPassword both query an
 * SSUser's rows newest first. trimPasswords deletes everything past the tenth entry, and
 * mostRecentPassword returns the newest entry or null. The other static finders use the current
 * session, and selectAll uses the injected ScanningDao.
 */
package com.valraria.core.securesend;

import com.valraria.scanning.dao.ScanningDao;

import java.util.List;

import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.annotations.VirtualProperty;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.model3.chrono.DateTime;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;

@Table(name = "ESPSSPAS", prefix = "SP", useDirtyChecking = false)
public class SSPasswordAudit extends SSBaseBean<SSPasswordAudit> {

	private static final long serialVersionUID = -6671212242784302182L;

	public SSPasswordAudit() {
		BeanContainer.bind(this);
	}

	@VirtualProperty
	@Column(length = 50L, key = true, suffix = "EMAIL")
	String _email = "";

	/**
	 * The password for the secure send user account.
	 */
	@VirtualProperty
	@Column(length = 60L, key = true, suffix = "PASS")
	String _password = "";

	/**
	 * The date-time used to order the password history.
	 */
	@VirtualProperty
	@Column(length = 26L, suffix = "DATE")
	DateTime _expiration;

	// Keeps only the ten most recent password entries for the user.
	public static void trimPasswords(SSUser ssUser) {
		// The query sorts by SPDATE, the SP prefix plus the DATE suffix of _expiration, in
		// descending order, which puts the newest entry at index 0. A null ssUser fails at
		// getEmail.
		List<SSPasswordAudit> passwords = select("SPEMAIL = ? ORDER BY SPDATE DESC", ssUser.getEmail()).getResults();
		// With 13 rows, subList(10, 13) covers indexes 10 to 12, so the three oldest rows are
		// deleted and ten remain. With ten rows or fewer, nothing is deleted.
		if (passwords.size() > 10) {
			for (SSPasswordAudit pass : passwords.subList(10, passwords.size())) {
				// Rows that share the tenth entry's SPDATE can land on either side of the cut,
				// because the ORDER BY has no second column.
				pass.delete();
			}
		}
	}

	public static SSPasswordAudit mostRecentPassword(SSUser ssUser) {
		// Uses the same newest-first query as trimPasswords, so index 0 is the latest entry.
		List<SSPasswordAudit> passwords = select("SPEMAIL = ? ORDER BY SPDATE DESC", ssUser.getEmail()).getResults();
		if (!passwords.isEmpty()) {
			return passwords.get(0);
		} else {
			// An email with no history returns null, so callers must check the result before using
			// it.
			return null;
		}

	}

	public String getEmail() {
		return _email;
	}

	public void setEmail(String email) {
		this._email = email;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		this._password = password;
	}

	public DateTime getExpiration() {
		// Although the name says expiration, this value is what the SPDATE ordering in
		// trimPasswords and mostRecentPassword uses.
		return _expiration;
	}

	public void setExpiration(DateTime expiration) {
		this._expiration = expiration;
	}

	@SuppressWarnings("unchecked")
	final public static BeanContext $BeanContext = BeanContainer.get()
			.getContext(SSPasswordAudit.class);
	final public static IPropertyContext $visualId = $BeanContext.getProperty("visualId");
	final public static IPropertyContext $email = $BeanContext.getProperty("email");
	final public static IPropertyContext $password = $BeanContext.getProperty("password");
	final public static IPropertyContext $expiration = $BeanContext.getProperty("expiration");

	/**
	 * Static fields initialize in textual order, so this instance is created after the contexts
	 * above it.
	 */
	public static final SSPasswordAudit Meta = new SSPasswordAudit();

	/**
	 * Both key values are required, in the order email then password.
	 */
	public static SSPasswordAudit fetchByPk(String email, String password) {
		return CurrentSession.get().fetchByPK(SSPasswordAudit.class,
				new Object[] { email, password });
	}

	public static Query<SSPasswordAudit> select(String where, Object... params) {
		return CurrentSession.get().select(SSPasswordAudit.class, where, params);
	}

	public static List<SSPasswordAudit> selectAll() {
		return DependencyInjector.getInstance(ScanningDao.class).selectAll(SSPasswordAudit.class);
	}

	public static SSPasswordAudit fetch(String where, Object... params) {
		// Returns only the first row the select query yields.
		return ListX.getFirst(select(where, params));
	}
}
