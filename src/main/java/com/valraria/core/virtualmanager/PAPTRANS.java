/*
 * Maps a row of the PAPTRANS table onto a bean whose columns are held in final ObservableProperty
 * fields, with getters and setters that go through Property.get and set. The constructor binds
 * each instance to BeanContainer. Key lookups and filtered queries go through
 * CurrentSession.get(), while selectAll goes through ScanningDao. The static IPropertyContext
 * handles and the shared Meta instance are initialised after $BeanContext, in declaration order.
 */
package com.valraria.core.virtualmanager;

import com.valraria.corp.BaseBusinessBean;
import com.valraria.corp.Company;
import com.valraria.corp.Database;
import com.valraria.corp.Division;
import com.valraria.corp.beanprops.NotNull;
import com.valraria.scanning.dao.ScanningDao;

import java.util.Date;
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
import net.model3.lang.Money;

/**
 * Most columns below give only a suffix, paired with this table prefix PA, while ssn names its
 * column in full; change tracking is off here as well.
 */
@Table(name = "PAPTRANS", prefix = "PA", useDirtyChecking = false)
public class PAPTRANS extends BaseBusinessBean<PAPTRANS> {

	private static final long serialVersionUID = 1425472705595015081L;

	@Column(suffix = "DBID")
	@NotNull
	public final Property<Database> database = ObservableProperty.create();

	@Column(suffix = "CMP")
	public final Property<Company> company = ObservableProperty.create();
	
	/**
	 * Division, statement ID and transaction ID are the columns flagged as key.
	 */
	@Column(suffix = "DIV", key = true)
	public final Property<Division> division = ObservableProperty.create();

	@Column(suffix = "STAID", key = true, length = 9)
	public final Property<String> statementId = ObservableProperty.create();
	
	@Column(suffix = "TRNID", key = true, length = 30)
	public final Property<String> transactionId = ObservableProperty.create();

	@Column(suffix = "DATT")
	public final Property<Date> transactionIdDate = ObservableProperty.create();
	
	/**
	 * amount starts at Money.ZERO instead of empty, so a new bean reports a zero amount until one
	 * is set.
	 */
	@Column(suffix = "AMT")
	public final Property<Money> amount = ObservableProperty.create(Money.ZERO);
	
	/**
	 * status is an Integer, so getStatus can return null, and unboxing it into an int without a
	 * check would throw a NullPointerException.
	 */
	@Column(suffix = "STS")
	public final Property<Integer> status = ObservableProperty.create();
	
	@Column(suffix = "PGNUM", length = 12)
	public final Property<String> patientNumber = ObservableProperty.create();
	
	@Column(suffix = "PGTYP", length = 12)
	public final Property<String> guarantor = ObservableProperty.create();
	
	@Column(suffix = "LNM", length = 20)
	public final Property<String> lastName = ObservableProperty.create();
	
	@Column(suffix = "FNM", length = 10)
	public final Property<String> firstName = ObservableProperty.create();
	
	@Column(suffix = "DOB")
	public final Property<Date> dateOfBirth = ObservableProperty.create();
	
	/**
	 * This column is named in full, with its double quotes kept inside the string, instead of by a
	 * suffix; it is the only column here given that way.
	 */
	@Column(name = "\"PASS#\"", length = 9)
	public final Property<String> ssn = ObservableProperty.create();
	

	/**
	 * Each accessor only forwards to its Property field, so the value is held by the property and
	 * not by a separate Java field.
	 */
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

	public Division getDivision() {
		return division.get();
	}

	public void setDivision(Division division) {
		this.division.set(division);
	}

	public String getStatementId() {
		return statementId.get();
	}

	public void setStatementId(String statementId) {
		this.statementId.set(statementId);
	}

	public String getTransactionId() {
		return transactionId.get();
	}

	public void setTransactionId(String transactionId) {
		this.transactionId.set(transactionId);
	}

	public Date getTransactionIdDate() {
		return transactionIdDate.get();
	}

	public void setTransactionIdDate(Date transactionIdDate) {
		this.transactionIdDate.set(transactionIdDate);
	}

	public Money getAmount() {
		return amount.get();
	}

	public void setAmount(Money amount) {
		this.amount.set(amount);
	}

	public Integer getStatus() {
		return status.get();
	}

	public void setStatus(Integer status) {
		this.status.set(status);
	}

	public String getPatientNumber() {
		return patientNumber.get();
	}

	public void setPatientNumber(String patientNumber) {
		this.patientNumber.set(patientNumber);
	}

	public String getGuarantor() {
		return guarantor.get();
	}

	public void setGuarantor(String guarantor) {
		this.guarantor.set(guarantor);
	}

	public String getLastName() {
		return lastName.get();
	}

	public void setLastName(String lastName) {
		this.lastName.set(lastName);
	}

	public String getFirstName() {
		return firstName.get();
	}

	public void setFirstName(String firstName) {
		this.firstName.set(firstName);
	}

	public Date getDateOfBirth() {
		return dateOfBirth.get();
	}

	public void setDateOfBirth(Date dateOfBirth) {
		this.dateOfBirth.set(dateOfBirth);
	}

	public String getSsn() {
		return ssn.get();
	}

	public void setSsn(String ssn) {
		this.ssn.set(ssn);
	}
	

	/**
	 * Takes the division as a String id, while the division property holds a Division; the three
	 * values match the key columns division, statementId and transactionId and are passed to
	 * CurrentSession in that order.
	 */
	public static PAPTRANS fetchByPk(String divId, String statementId, String transactionId) {
		return CurrentSession.get().fetchByPK(PAPTRANS.class, divId, statementId, transactionId);
	}

	public static Query<PAPTRANS> select(String where, Object... params) {
		return CurrentSession.get().select(PAPTRANS.class, where, params);
	}

	/**
	 * Unlike select and fetchByPk, this does not use CurrentSession; it gets ScanningDao from
	 * DependencyInjector and calls its selectAll with PAPTRANS.class.
	 */
	public static List<PAPTRANS> selectAll() {
		return DependencyInjector.getInstance(ScanningDao.class).selectAll(PAPTRANS.class);
	}

	/**
	 * Runs select and returns ListX.getFirst of the Query, so only the first matching bean comes
	 * back and any further matches are dropped without notice.
	 */
	public static PAPTRANS fetch(String where, Object... params) {
		return ListX.getFirst(select(where, params));
	}

	/**
	 * Every instance, Meta included, runs BeanContainer.bind when it is created.
	 */
	public PAPTRANS() {
		BeanContainer.bind(this);
	}

	/**
	 * Static initialisation follows declaration order, so $BeanContext must stay above every
	 * getProperty call below it.
	 */
	public static final BeanContext $BeanContext = BeanContainer.get().getContext(PAPTRANS.class);
	public static final IPropertyContext $visualId = $BeanContext.getProperty("visualId");
	public static final IPropertyContext $database = $BeanContext.getProperty("database");
	public static final IPropertyContext $company = $BeanContext.getProperty("company");
	public static final IPropertyContext $division = $BeanContext.getProperty("division");
	public static final IPropertyContext $statementId = $BeanContext.getProperty("statementId");
	public static final IPropertyContext $transactionId = $BeanContext.getProperty("transactionId");
	public static final IPropertyContext $transactionIdDate = $BeanContext.getProperty("transactionIdDate");
	public static final IPropertyContext $amount = $BeanContext.getProperty("amount");
	public static final IPropertyContext $status = $BeanContext.getProperty("status");
	public static final IPropertyContext $patientNumber = $BeanContext.getProperty("patientNumber");
	public static final IPropertyContext $guarantor = $BeanContext.getProperty("guarantor");
	public static final IPropertyContext $lastName = $BeanContext.getProperty("lastName");
	public static final IPropertyContext $firstName = $BeanContext.getProperty("firstName");
	public static final IPropertyContext $dateOfBirth = $BeanContext.getProperty("dateOfBirth");
	public static final IPropertyContext $ssn = $BeanContext.getProperty("ssn");

	/**
	 * Meta is created after all the handles, and its constructor runs BeanContainer.bind like any
	 * other instance; it is one shared bean for every user of PAPTRANS.Meta.
	 */
	public static final PAPTRANS Meta = new PAPTRANS();

}
