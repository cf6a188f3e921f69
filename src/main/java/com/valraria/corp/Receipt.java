/*
 * Maps one row of the PAPRCP table to a bean whose Property fields each carry a column suffix and,
 * for text, a width, with getters and setters over the same properties. Four columns form the key:
 * company, division, receipt number and transaction id, and fetchByPk takes them in that order.
 * Other lookups run a where clause through the current session or, for selectAll, go through a
 * ScanningDao from the dependency injector. The constructor binds each instance to the bean
 * container, and the static $ contexts describe each property by name.
 */
package com.valraria.corp;

import com.valraria.scanning.dao.ScanningDao;

import java.sql.Timestamp;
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

@Table(name="PAPRCP", prefix = "PR")
public class Receipt extends BaseBusinessBean<Receipt> {

    private static final long serialVersionUID = -3484329971094711683L;

	// Database id where this receipt should go
	@Column(suffix = "DBID", length = 4)
	public final Property<String> databaseId = ObservableProperty.create();
	
	/**
	 * The first of the four key columns; the order they are declared in here matches the order of
	 * the key array in fetchByPk.
	 */
	@Column(suffix = "CMP", length = 4, key=true)
	public final Property<String> companyId = ObservableProperty.create();
	
	@Column(suffix = "DIV", length = 4, key=true)
	public final Property<String> divisionId = ObservableProperty.create();
	
	/**
	 * Not part of the key, even though it sits between key columns, so two receipts that differ
	 * only in location have the same key.
	 */
	@Column(suffix = "LOS", length = 4)
	public final Property<String> locationId = ObservableProperty.create();
	
	@Column(suffix = "RCP", key=true)
	public final Property<Integer> receiptNumber = ObservableProperty.create();

	/**
	 * Starts at Money.ZERO, so an unset amount reads as zero, while the other properties start
	 * with no value.
	 */
	@Column(suffix = "AMT")
	public final Property<Money> amount = ObservableProperty.create(Money.ZERO);

	/**
	 * The last key column, holding up to 30 characters.
	 */
	@Column(suffix = "TRNID", length = 30, key=true)
	public final Property<String> transactionId = ObservableProperty.create();

	@Column(suffix = "TRNDT")
	public final Property<Timestamp> transactionTimestamp = ObservableProperty.create();

	// Last 4 digits of the card
	@Column(suffix = "L4", length = 4)
	public final Property<String> last4Digits = ObservableProperty.create();

	@Column(suffix = "CHKSUM", length = 32)
	public final Property<String> checksum = ObservableProperty.create();

	@Column(suffix = "USR", length = 10)
	public final Property<String> vmUserId = ObservableProperty.create();

	@Column(suffix = "STAID", length = 9)
	public final Property<String> statementId = ObservableProperty.create();

	@Column(suffix = "OFX8", length = 100)
	public final Property<String> email = ObservableProperty.create();

	/**
	 * Binds this instance's properties to the bean container, as PortalFile does; Meta below runs
	 * this once while the class initializes.
	 */
	public Receipt() {
		BeanContainer.bind(this);
	}

	/**
	 * Each $ field below looks up a property by its field name as a string, so renaming a field
	 * needs the matching string changed as well.
	 */
	public static final BeanContext $BeanContext = BeanContainer.get().getContext(Receipt.class);
	public static final IPropertyContext $visualId = $BeanContext.getProperty("visualId");
	public static final IPropertyContext $databaseId = $BeanContext.getProperty("databaseId");
	public static final IPropertyContext $companyId = $BeanContext.getProperty("companyId");
	public static final IPropertyContext $divisionId = $BeanContext.getProperty("divisionId");
	public static final IPropertyContext $locationId = $BeanContext.getProperty("locationId");
	public static final IPropertyContext $receiptNumber = $BeanContext.getProperty("receiptNumber");
	public static final IPropertyContext $amount = $BeanContext.getProperty("amount");
	public static final IPropertyContext $transactionId = $BeanContext.getProperty("transactionId");
	public static final IPropertyContext $transactionTimestamp = $BeanContext.getProperty("transactionTimestamp");
	public static final IPropertyContext $last4Digits = $BeanContext.getProperty("last4Digits");
	public static final IPropertyContext $checksum = $BeanContext.getProperty("checksum");
	public static final IPropertyContext $vmUserId = $BeanContext.getProperty("vmUserId");
	public static final IPropertyContext $statementId = $BeanContext.getProperty("statementId");
	public static final IPropertyContext $email = $BeanContext.getProperty("email");

	/**
	 * Each getter and setter below reads or writes the matching property field, so the bean
	 * accessors and the property fields always show the same value.
	 */
	public String getDatabaseId(){
		return databaseId.get();
	}
	public void setDatabaseId(String databaseId){
		this.databaseId.set(databaseId);
	}

	public String getCompanyId(){
		return companyId.get();
	}
	public void setCompanyId(String companyId){
		this.companyId.set(companyId);
	}

	public String getDivisionId(){
		return divisionId.get();
	}
	public void setDivisionId(String divisionId){
		this.divisionId.set(divisionId);
	}

	public String getLocationId(){
		return locationId.get();
	}
	public void setLocationId(String locationId){
		this.locationId.set(locationId);
	}

	public Integer getReceiptNumber(){
		return receiptNumber.get();
	}
	public void setReceiptNumber(Integer receiptNumber){
		this.receiptNumber.set(receiptNumber);
	}

	public Money getAmount(){
		return amount.get();
	}
	public void setAmount(Money amount){
		this.amount.set(amount);
	}

	public String getTransactionId(){
		return transactionId.get();
	}
	public void setTransactionId(String transactionId){
		this.transactionId.set(transactionId);
	}

	public Timestamp getTransactionTimestamp(){
		return transactionTimestamp.get();
	}
	public void setTransactionTimestamp(Timestamp transactionTimestamp){
		this.transactionTimestamp.set(transactionTimestamp);
	}

	public String getLast4Digits(){
		return last4Digits.get();
	}
	public void setLast4Digits(String last4Digits){
		this.last4Digits.set(last4Digits);
	}

	public String getChecksum(){
		return checksum.get();
	}
	public void setChecksum(String checksum){
		this.checksum.set(checksum);
	}

	public String getVmUserId(){
		return vmUserId.get();
	}
	public void setVmUserId(String vmUserId){
		this.vmUserId.set(vmUserId);
	}

	public String getStatementId(){
		return statementId.get();
	}
	public void setStatementId(String statementId){
		this.statementId.set(statementId);
	}

	public String getEmail(){
		return email.get();
	}
	public void setEmail(String email){
		this.email.set(email);
	}

	/**
	 * Initialized after $BeanContext, since static fields initialize in textual order.
	 */
	public static final Receipt Meta = new Receipt() ;

	/**
	 * The arguments go into the key array in the same order as the key columns are declared;
	 * company 01, division 02, receipt 5 and transaction T1 become {01, 02, 5, T1}.
	 */
	public static Receipt fetchByPk(String companyId, String divisionId, Integer receiptNumber, String transactionId) {
		return CurrentSession.get().fetchByPK(Receipt.class, new Object[]{companyId, divisionId, receiptNumber, transactionId});
	}

	/**
	 * The where clause and its params go straight to the current session; fetch reads its first
	 * row from the Query returned here.
	 */
	public static Query<Receipt> select(String where, Object...params){
		return CurrentSession.get().select(Receipt.class, where, params);
	}

	/**
	 * Goes through the injected ScanningDao instead of the current session used by select and
	 * fetchByPk.
	 */
	public static List<Receipt> selectAll(){
		return DependencyInjector.<ScanningDao>getInstance(ScanningDao.class).selectAll(Receipt.class);
	}

	/**
	 * Only the first row is kept and any other matches are dropped, so the where clause should pin
	 * down one receipt or set the order.
	 */
	public static Receipt fetch(String where, Object... params) {
	    return ListX.getFirst(select(where, params));
	}

}
