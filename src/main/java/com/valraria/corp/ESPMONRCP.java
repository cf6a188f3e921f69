/*
 * Represents one row of ESPMONRCP, keyed on six columns: database, company, division, a from/to
 * severity pair and an email address. Sender, description, status flags, a notify time and an
 * override message are stored as data. Construction binds each bean to the BeanContainer, and the
 * static block then looks up one property context per field by name. The static helpers query
 * through the current session or the ScanningDao. Every string property starts as an empty string,
 * while the Database and Company references start with no value set.
 */
package com.valraria.corp;

import com.valraria.scanning.dao.ScanningDao;

import java.util.List;

import net.java.dev.properties.Property;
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

/**
 * Columns are declared by suffix under the EA prefix, and useDirtyChecking is not set here, unlike
 * in DocumentType.
 */
@Table(name = "ESPMONRCP", prefix = "EA")
public class ESPMONRCP extends BaseBusinessBean<ESPMONRCP> {

	private static final long serialVersionUID = -3154509377618884076L;

	/**
	 * Database and company are the two key parts that reference other beans, each in a four-wide
	 * column, while fetchByPk takes their key values as plain strings.
	 */
	@Column(suffix = "DBID", key = true, length = 4)
	public final Property<Database> database = ObservableProperty.<Database>create();

	@Column(suffix = "CMP", key = true, length = 4)
	public final Property<Company> company = ObservableProperty.<Company>create();

	/**
	 * The remaining four key parts default to an empty string, so a new bean carries empty rather
	 * than unset key values until they are filled.
	 */
	@Column(suffix = "DIV", key = true, length = 4)
	public final Property<String> divisionId = ObservableProperty.<String>create("");

	@Column(suffix = "SEVF", key = true, length = 3)
	public final Property<String> fromSeverity = ObservableProperty.<String>create("");

	@Column(suffix = "SEVT", key = true, length = 3)
	public final Property<String> toSeverity = ObservableProperty.<String>create("");

	/**
	 * Email is both a 40-wide key part and the last argument to fetchByPk, so rows sharing the
	 * other five key values are told apart only by this address.
	 */
	@Column(suffix = "EMAL", key = true, length = 40)
	public final Property<String> email = ObservableProperty.<String>create("");

	@Column(suffix = "EMALS", length = 40)
	public final Property<String> sender = ObservableProperty.<String>create("");

	@Column(suffix = "UDSC", length = 60)
	public final Property<String> description = ObservableProperty.<String>create("");

	@Column(suffix = "USTS", length = 1)
	public final Property<String> userStatus = ObservableProperty.<String>create("");

	/**
	 * notifyImmediately, notifyTime and notifyStatus are kept as raw strings of widths 1, 3 and 1,
	 * and nothing in this class converts or checks them.
	 */
	@Column(suffix = "IMMED", length = 1)
	public final Property<String> notifyImmediately = ObservableProperty.<String>create("");

	@Column(suffix = "TIMN", length = 3)
	public final Property<String> notifyTime = ObservableProperty.<String>create("");

	@Column(suffix = "DSTS", length = 1)
	public final Property<String> notifyStatus = ObservableProperty.<String>create("");

	/**
	 * The override message is the widest column here, at 300 characters, and defaults to an empty
	 * string like the other text fields.
	 */
	@Column(suffix = "OVRMSG", length = 300)
	public final Property<String> overrideMessage = ObservableProperty.<String>create("");

	public ESPMONRCP() {
		BeanContainer.bind(this);
	}

	/**
	 * Contexts are resolved once per class by the literal strings in the static block. Renaming a
	 * field means changing its string there too, or its context is looked up under the old name.
	 */
	public static final BeanContext $BeanContext;
	public static final IPropertyContext $visualId;
	public static final IPropertyContext $database;
	public static final IPropertyContext $company;
	public static final IPropertyContext $divisionId;
	public static final IPropertyContext $fromSeverity;
	public static final IPropertyContext $toSeverity;
	public static final IPropertyContext $email;
	public static final IPropertyContext $sender;
	public static final IPropertyContext $description;
	public static final IPropertyContext $userStatus;
	public static final IPropertyContext $notifyImmediately;
	public static final IPropertyContext $notifyTime;
	public static final IPropertyContext $notifyStatus;
	public static final IPropertyContext $overrideMessage;

	static {
		$BeanContext = BeanContainer.get().getContext(ESPMONRCP.class);
		// visualId is not declared in this class, yet it is looked up by name like the rest.
		$visualId = $BeanContext.getProperty("visualId");
		$database = $BeanContext.getProperty("database");
		$company = $BeanContext.getProperty("company");
		$divisionId = $BeanContext.getProperty("divisionId");
		$fromSeverity = $BeanContext.getProperty("fromSeverity");
		$toSeverity = $BeanContext.getProperty("toSeverity");
		$email = $BeanContext.getProperty("email");
		$sender = $BeanContext.getProperty("sender");
		$description = $BeanContext.getProperty("description");
		$userStatus = $BeanContext.getProperty("userStatus");
		$notifyImmediately = $BeanContext.getProperty("notifyImmediately");
		$notifyTime = $BeanContext.getProperty("notifyTime");
		$notifyStatus = $BeanContext.getProperty("notifyStatus");
		$overrideMessage = $BeanContext.getProperty("overrideMessage");
	}

	public Database getDatabase() {
		return database.get();
	}

	public void setDatabase(Database database) {
		this.database.set(database);
	}

	public Company getCompany() {
		return company.get();
	}

	public void setCompany(Company company) {
		this.company.set(company);
	}

	public String getDivisionId() {
		return divisionId.get();
	}

	public void setDivisionId(String divisionId) {
		this.divisionId.set(divisionId);
	}

	public String getFromSeverity() {
		return fromSeverity.get();
	}

	public void setFromSeverity(String fromSeverity) {
		this.fromSeverity.set(fromSeverity);
	}

	public String getToSeverity() {
		return toSeverity.get();
	}

	public void setToSeverity(String toSeverity) {
		this.toSeverity.set(toSeverity);
	}

	public String getEmail() {
		return email.get();
	}

	public void setEmail(String email) {
		this.email.set(email);
	}

	public String getSender() {
		return sender.get();
	}

	public void setSender(String sender) {
		this.sender.set(sender);
	}

	public String getDescription() {
		return description.get();
	}

	public void setDescription(String description) {
		this.description.set(description);
	}

	public String getUserStatus() {
		return userStatus.get();
	}

	public void setUserStatus(String userStatus) {
		this.userStatus.set(userStatus);
	}

	public String getNotifyImmediately() {
		return notifyImmediately.get();
	}

	public void setNotifyImmediately(String notifyImmediately) {
		this.notifyImmediately.set(notifyImmediately);
	}

	public String getNotifyTime() {
		return notifyTime.get();
	}

	public void setNotifyTime(String notifyTime) {
		this.notifyTime.set(notifyTime);
	}

	public String getNotifyStatus() {
		return notifyStatus.get();
	}

	public void setNotifyStatus(String notifyStatus) {
		this.notifyStatus.set(notifyStatus);
	}

	public String getOverrideMessage() {
		return overrideMessage.get();
	}

	public void setOverrideMessage(String overrideMessage) {
		this.overrideMessage.set(overrideMessage);
	}

	/**
	 * Meta is built after the static block, following the textual order of static initializers, so
	 * the contexts exist when it is bound.
	 */
	public static final ESPMONRCP Meta = new ESPMONRCP();

	/**
	 * Passes the six key values positionally, in the order the key fields are declared: database,
	 * company, divisionId, fromSeverity, toSeverity, email. Keep the parameter order and the field
	 * order in step when changing the key.
	 */
	public static ESPMONRCP fetchByPk(String database, String company, String divisionId, String fromSeverity, String toSeverity, String email) {
		return CurrentSession.get().fetchByPK(ESPMONRCP.class, database, company, divisionId, fromSeverity, toSeverity, email);
	}

	public static Query<ESPMONRCP> select(String where, Object...params) {
		return CurrentSession.get().select(ESPMONRCP.class, where, params);
	}

	/**
	 * Reads through the ScanningDao from the DependencyInjector rather than through CurrentSession
	 * as select and fetchByPk do.
	 */
	public static List<ESPMONRCP> selectAll() {
		return DependencyInjector.getInstance(ScanningDao.class).selectAll(ESPMONRCP.class);
	}

	/**
	 * Returns the first row of select's result via ListX.getFirst and drops any later matches, so
	 * a where clause that should pick one row needs to cover the full key.
	 */
	public static ESPMONRCP fetch(String where, Object...params) {
		return ListX.getFirst(select(where, params));
	}

}
