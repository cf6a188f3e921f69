/*
 * Represents a secure send account keyed by email. It holds a password, a numeric auth token,
 * signup state (uuid, expiration and a completion flag) and an active or inactive status. It is
 * the parent side of two links: "user-files" to the SSFile rows whose _user points here, and
 * "user-mapping" to the SSUserToEAXUser rows whose _ssUser points here. The status is stored as a
 * one-character code from UserStatus, and the completion flag goes through YesNoFlagHandler. The
 * static finders use the current session, and selectAll uses the injected ScanningDao.
 */
package com.valraria.core.securesend;

import com.valraria.corp.orm.YesNoFlagHandler;
import com.valraria.scanning.dao.ScanningDao;

import java.util.List;

import net.java.dev.properties.IndexedProperty;
import net.java.dev.properties.annotations.Bidirectional;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.annotations.VirtualProperty;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableIndexed;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.java.dev.properties.jdbc.handlers.EnumDelegatingInterfaceHandler;
import net.model3.chrono.DateTime;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;

@Table(name = "ESPSSUSR", prefix = "SU", useDirtyChecking = false)
public class SSUser extends SSBaseBean<SSUser> {

	private static final long serialVersionUID = -6985182854584443938L;

	public SSUser() {
		// Each new instance binds itself to BeanContainer, and that includes the static Meta
		// instance.
		BeanContainer.bind(this);
	}

	/**
	 * The authentication token.
	 */
	@VirtualProperty
	@Column(length = 6L, suffix = "AUTHTOK")
	Integer _authToken = 0;

	/**
	 * The email address used as the secure send user's username
	 */
	@VirtualProperty
	@Column(length = 50L, key = true, suffix = "EMAIL")
	String _email = "";

	/**
	 * The password for the secure send user account.
	 */
	@VirtualProperty
	@Column(length = 60L, suffix = "PASS")
	String _password = "";

	/**
	 * The expiration date-time for the signup process.
	 */
	@VirtualProperty
	@Column(length = 26L, suffix = "EXPIRE")
	DateTime _expiration;

	/** The uuid for the signup process of this user. For more info, see #_expiration */
	@VirtualProperty
	@Column(length = 32L, suffix = "UUID")
	String _signupUuid = "";

	/**
	 * Files this secure send user can access.
	 */
	@Bidirectional(value = "user-files", parent = true)
	final IndexedProperty<SSFile> _files = ObservableIndexed.create();

	/**
	 * The signup process has been completed.
	 */
	@VirtualProperty
	@Column(length = 1L, suffix = "UCS", typeHandler = YesNoFlagHandler.class)
	boolean _signupCompleted;

	/**
	 * The users status to use the system.
	 */
	@VirtualProperty
	@Column(length = 1L, suffix = "STS", typeHandler = EnumDelegatingInterfaceHandler.class)
	UserStatus _status;

	/**
	 * This is the parent side of "user-mapping". Its children are SSUserToEAXUser rows, whose
	 * two-part key includes this user's email.
	 */
	@Bidirectional(value = "user-mapping", parent = true)
	final IndexedProperty<SSUserToEAXUser> _ssUserToEaxUser = ObservableIndexed.create();

	public boolean isSignupExpired() {
		// Requires _expiration to be set. Returns true only when the expiration is strictly before
		// now. For example, an expiration of 09:00 checked at 09:30 gives true, and checked at
		// 08:30 gives false.
		return _expiration.before(new DateTime());
	}

	public boolean isStatusActive() {
		// Because equals is called on the constant, a null status returns false here instead of
		// throwing.
		return UserStatus.ACTIVE.equals(_status);
	}

	public boolean isStatusInactive() {
		// With a null status, both isStatusActive and isStatusInactive return false, so the two
		// checks are not complements.
		return UserStatus.INACTIVE.equals(_status);
	}

	public Integer getAuthToken() {
		// The token column allows 6 characters, and the field starts at 0 rather than null.
		return _authToken;
	}

	public void setAuthToken(Integer authToken) {
		this._authToken = authToken;
	}

	public String getEmail() {
		// The email is the single key column. It is what fetchByPk looks up, what SSUserToEAXUser
		// stores in SSEMAIL, and the SPEMAIL filter that SSPasswordAudit uses for this user.
		return _email;
	}

	public void setEmail(String email) {
		this._email = email;
	}

	public String getPassword() {
		// The column allows 60 characters, the same width as SSPasswordAudit's PASS column, which
		// keeps this email's password history.
		return _password;
	}

	public void setPassword(String password) {
		this._password = password;
	}

	public DateTime getExpiration() {
		return _expiration;
	}

	public void setExpiration(DateTime expiration) {
		this._expiration = expiration;
	}

	public String getSignupUuid() {
		// The signup uuid has the same length of 32 as SSFile's uuid and defaults to an empty
		// string.
		return _signupUuid;
	}

	public void setSignupUuid(String signupUuid) {
		this._signupUuid = signupUuid;
	}

	public List<SSFile> getFiles() {
		// Returns the indexed property's list of SSFile children linked through "user-files".
		return _files.get();
	}

	public void setFiles(List<SSFile> files) {
		// Passes the whole list to the indexed property's set, rather than adding files one at a
		// time.
		_files.set(files);
	}

	public boolean getSignupCompleted() {
		// Stored as a one-character flag through YesNoFlagHandler; the field defaults to false.
		return _signupCompleted;
	}

	public void setSignupCompleted(boolean signupCompleted) {
		this._signupCompleted = signupCompleted;
	}

	public UserStatus getStatus() {
		// Stored through EnumDelegatingInterfaceHandler in a one-character column, which matches
		// the codes from UserStatus.getDatabaseValue.
		return _status;
	}

	public void setStatus(UserStatus status) {
		this._status = status;
	}

	public List<SSUserToEAXUser> getSsUserToEaxUser() {
		// Returns the "user-mapping" children, one SSUserToEAXUser per linked EAX user.
		return _ssUserToEaxUser.get();
	}

	public void setSsUserToEaxUser(List<SSUserToEAXUser> ssUserToEaxUser) {
		_ssUserToEaxUser.set(ssUserToEaxUser);
	}

	@SuppressWarnings("unchecked")
	final public static BeanContext $BeanContext = BeanContainer.get().getContext(SSUser.class);
	final public static IPropertyContext $visualId = $BeanContext.getProperty("visualId");
	/**
	 * files and ssUserToEaxUser are the two indexed properties; the remaining contexts cover the
	 * plain fields.
	 */
	final public static IPropertyContext $files = $BeanContext.getProperty("files");
	final public static IPropertyContext $ssUserToEaxUser = $BeanContext.getProperty("ssUserToEaxUser");
	final public static IPropertyContext $authToken = $BeanContext.getProperty("authToken");
	final public static IPropertyContext $email = $BeanContext.getProperty("email");
	final public static IPropertyContext $password = $BeanContext.getProperty("password");
	final public static IPropertyContext $expiration = $BeanContext.getProperty("expiration");
	final public static IPropertyContext $signupUuid = $BeanContext.getProperty("signupUuid");
	final public static IPropertyContext $signupCompleted = $BeanContext.getProperty("signupCompleted");
	final public static IPropertyContext $status = $BeanContext.getProperty("status");

	/**
	 * Static fields initialize in textual order, so this instance is created after every context
	 * above it.
	 */
	public static final SSUser Meta = new SSUser();

	public static SSUser fetchByPk(String email) {
		// The one-element array matches email, the single key column.
		return CurrentSession.get().fetchByPK(SSUser.class, new Object[] { email });
	}

	public static Query<SSUser> select(String where, Object... params) {
		return CurrentSession.get().select(SSUser.class, where, params);
	}

	public static List<SSUser> selectAll() {
		return DependencyInjector.getInstance(ScanningDao.class).selectAll(SSUser.class);
	}

	public static SSUser fetch(String where, Object... params) {
		// Returns only the first row the select query yields.
		return ListX.getFirst(select(where, params));
	}
}
