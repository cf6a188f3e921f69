/*
 * Maps one row of the PAPAUT table to a bean with one observable property per column, keyed by
 * company, division and location. Plain getters and setters wrap each property, and
 * lastChangeTimestamp reads and writes the separate date and time columns as one value. Static
 * IPropertyContext handles are looked up from the class's BeanContext when the class initializes.
 * Static finders reach rows through the current session (by key or by where clause) or, for the
 * whole table, through the injected ScanningDao.
 */
package com.valraria.corp;

import com.valraria.scanning.dao.ScanningDao;

import java.sql.Date;
import java.sql.Time;
import java.util.List;

import net.java.dev.properties.Property;
import net.java.dev.properties.PropertyImpl;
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
import net.model3.util.DateX;

/**
 * Column names join this prefix to each suffix, so suffix DATL maps to PUDATL, as the
 * compound-property comment below shows.
 */
@Table(prefix = "PU", name = "PAPAUT")
public class AuthNetAuthentication extends
		BaseBusinessBean<AuthNetAuthentication> {

	private static final long serialVersionUID = -8874487004892836455L;

	@Column(suffix = "DBID", length = 4L)
	public final Property<String> dbId = ObservableProperty.create();

	/**
	 * companyId, divisionId and locationId are the three key columns, and fetchByPk takes its
	 * arguments in this same order.
	 */
	@Column(suffix = "CMP", length = 4L, key = true)
	public final Property<String> companyId = ObservableProperty.create();

	@Column(suffix = "DIV", length = 4L, key = true)
	public final Property<String> divisionId = ObservableProperty.create();

	@Column(suffix = "LOS", length = 4L, key = true)
	public final Property<String> locationId = ObservableProperty.create();

	/**
	 * This name is given whole instead of as a suffix. It holds a '#', so it is written
	 * double-quoted with the PU prefix inside the literal.
	 */
	@Column(name = "\"PUACCT#\"", length = 30L)
	public final Property<String> accountNumber = ObservableProperty.create();

	@Column(suffix = "ACCTN", length = 30L)
	public final Property<String> accountName = ObservableProperty.create();

	@Column(suffix = "LOGID", length = 30L)
	public final Property<String> loginId = ObservableProperty.create();

	@Column(suffix = "TRANKEY", length = 30L)
	public final Property<String> transactionKey = ObservableProperty.create();

	@Column(suffix = "DATL")
	public final Property<java.sql.Date> lastChangeDate = ObservableProperty
			.create();

	@Column(suffix = "TIML")
	public final Property<java.sql.Time> lastChangeTime = new ObservableProperty<>();

	/**
	 * Defaults to false, so a new bean reads false rather than null until it is set.
	 */
	@Column(suffix = "FLG1")
	public final Property<Boolean> isTestMode = new ObservableProperty<>(
			false);

	@Column(suffix = "URL", length = 30L)
	public final Property<String> url = ObservableProperty.create();

	public String getDbId() {
		return dbId.get();
	}

	public void setDbId(String dbId) {
		this.dbId.set(dbId);
	}

	public String getCompanyId() {
		return companyId.get();
	}

	public void setCompanyId(String companyId) {
		this.companyId.set(companyId);
	}

	public String getDivisionId() {
		return divisionId.get();
	}

	public void setDivisionId(String divisionId) {
		this.divisionId.set(divisionId);
	}

	public String getLocationId() {
		return locationId.get();
	}

	public void setLocationId(String locationId) {
		this.locationId.set(locationId);
	}

	public String getAccountNumber() {
		return accountNumber.get();
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber.set(accountNumber);
	}

	public String getAccountName() {
		return accountName.get();
	}

	public void setAccountName(String accountName) {
		this.accountName.set(accountName);
	}

	public String getLoginId() {
		return loginId.get();
	}

	public void setLoginId(String loginId) {
		this.loginId.set(loginId);
	}

	public String getTransactionKey() {
		return transactionKey.get();
	}

	public void setTransactionKey(String transactionKey) {
		this.transactionKey.set(transactionKey);
	}

	public java.sql.Date getLastChangeDate() {
		return lastChangeDate.get();
	}

	public void setLastChangeDate(java.sql.Date lastChangeDate) {
		this.lastChangeDate.set(lastChangeDate);
	}

	public java.sql.Time getLastChangeTime() {
		return lastChangeTime.get();
	}

	public void setLastChangeTime(java.sql.Time lastChangeTime) {
		this.lastChangeTime.set(lastChangeTime);
	}

	public Boolean getIsTestMode() {
		return isTestMode.get();
	}

	public void setIsTestMode(Boolean isTestMode) {
		this.isTestMode.set(isTestMode);
	}

	public String getUrl() {
		return url.get();
	}

	public void setUrl(String url) {
		this.url.set(url);
	}

	/**
	 * The compound format contains the following columns:
	 * <ul>
	 * <li>PUDATL</li>
	 * <li>PUTIML</li>
	 * </ul>
	 **/

	public final transient Property<DateX> lastChangeTimestamp = new PropertyImpl<DateX>() {

		private static final long serialVersionUID = -4746112265964595512L;

		@Override
		public DateX get() {

			// The result is derived from the two columns on every call, not from the value stored
			// by set. If either column is null the whole timestamp is null, even when the other
			// column holds a value.
			if (lastChangeDate.get() == null || lastChangeTime.get() == null)
				return null;
			else
				return new DateX(lastChangeDate.get(), lastChangeTime.get());
		}

		@Override
		public void set(DateX value) {
			// get above never reads back the value kept by super.set. The date and time columns
			// below are what get reads, and the only ones with @Column.
			super.set(value);
			// this is a compound property mapped to multiple columns. We need
			// to hook the setter here and resolve the properties values and
			// refresh
			// the other dependent fields:
			if (value == null) {
				// Null clears both columns, so a later get returns null.
				lastChangeDate.set(null);
				lastChangeTime.set(null);
			} else {
				// Both columns are taken from one DateX, so the date and the time always come from
				// the same instant.
				lastChangeDate.set(value.asSqlDate());
				lastChangeTime.set(value.asSqlTime());
			}
		}
	};

	public DateX getLastChangeTimestamp() {
		return lastChangeTimestamp.get();
	}

	public void setLastChangeTimestamp(DateX value) {
		this.lastChangeTimestamp.set(value);
	}

	public AuthNetAuthentication() {
		// Registers this instance's property fields with the bean container. Deserialized copies
		// skip this constructor, and BaseBusinessBean.readResolve repeats the bind for them.
		BeanContainer.bind(this);
	}

	/**
	 * Static fields initialize in textual order, so this context must stay above the handles that
	 * read from it and above Meta.
	 */
	public static final BeanContext $BeanContext = BeanContainer.get()
			.getContext(AuthNetAuthentication.class);

	/**
	 * visualId has no field here. It resolves to the virtual property from
	 * BaseBusinessBean.getVisualId.
	 */
	public static final IPropertyContext $visualId = $BeanContext
			.getProperty("visualId");

	public static final IPropertyContext $dbId = $BeanContext
			.getProperty("dbId");

	public static final IPropertyContext $companyId = $BeanContext
			.getProperty("companyId");

	public static final IPropertyContext $divisionId = $BeanContext
			.getProperty("divisionId");

	public static final IPropertyContext $locationId = $BeanContext
			.getProperty("locationId");

	public static final IPropertyContext $accountNumber = $BeanContext
			.getProperty("accountNumber");

	public static final IPropertyContext $accountName = $BeanContext
			.getProperty("accountName");

	public static final IPropertyContext $loginId = $BeanContext
			.getProperty("loginId");

	public static final IPropertyContext $transactionKey = $BeanContext
			.getProperty("transactionKey");

	public static final IPropertyContext $lastChangeDate = $BeanContext
			.getProperty("lastChangeDate");

	public static final IPropertyContext $lastChangeTime = $BeanContext
			.getProperty("lastChangeTime");

	public static final IPropertyContext $isTestMode = $BeanContext
			.getProperty("isTestMode");

	public static final IPropertyContext $url = $BeanContext
			.getProperty("url");

	public static final IPropertyContext $lastChangeTimestamp = $BeanContext
			.getProperty("lastChangeTimestamp");

	/**
	 * Constructed last among the statics, after every handle above has been assigned.
	 */
	public static final AuthNetAuthentication Meta = (new AuthNetAuthentication());

	public static AuthNetAuthentication fetchByPk(String companyId,
			String divisionId, String locationId) {

		return CurrentSession.get().fetchByPK(AuthNetAuthentication.class,
				companyId, divisionId, locationId);
	}

	public static Query<AuthNetAuthentication> select(String whereClause,
			Object... params) {
		// The where clause and params go to the current session unchanged, and the returned Query
		// runs against this class's table.
		return CurrentSession.get().select(AuthNetAuthentication.class,
				whereClause, params);
	}

	public static List<AuthNetAuthentication> selectAll() {
		// Unlike the other finders, this one goes through the injected ScanningDao instead of the
		// current session.
		return DependencyInjector.getInstance(ScanningDao.class).selectAll(
				AuthNetAuthentication.class);
	}

	public static AuthNetAuthentication fetch(String whereClause, Object... params) {
		// Returns the first row matched by select with the same clause and params.
		return ListX.getFirst(select(whereClause, params));
	}

}
