/*
 * Maps one row of the DEPDISTL table onto a plain bean whose public fields each carry @Column and
 * @VirtualProperty, and offers static helpers that read and write those rows. Every static data
 * method gets VirtualManagerDAO from DependencyInjector on each call and passes it a CDLEntity
 * together with this class, so each call is scoped by the CDLEntity it is given. The static
 * IPropertyContext handles are looked up once from the class's BeanContext after the data members
 * are declared, and Meta is one shared instance built last. Values live directly in the fields,
 * and no constructor binds an instance to the bean container.
 */
package com.valraria.core.virtualmanager;

import com.valraria.corp.cdl.CDLEntity;

import java.util.List;

import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.annotations.VirtualProperty;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.jdbc.Query;
import net.model3.chrono.DateOnly;
import net.model3.chrono.TimeOnly;
import net.model3.guice.DependencyInjector;

/**
 * Change tracking is switched off for this table, and the setters below do nothing beyond
 * assigning the field, so a change reaches the table only when insert or update is called
 * explicitly.
 */
@Table(name = "DEPDISTL", useDirtyChecking = false)
public class DEPDISTL {

	/**
	 * Seven fields are marked key = true: currentJobNbr, company, division, locationofService,
	 * reportName, reportFreq and reportKey; together they form the key whose values fetchByPk
	 * receives as params.
	 */
	@Column(name = "D1CJOB#", key = true, length = 6)
	@VirtualProperty
	public String currentJobNbr;
	/**
	 * sequence is declared among the key columns but is not itself a key column, unlike the fields
	 * on either side of it.
	 */
	@Column(name = "D1CSEQ", length = 3)
	@VirtualProperty
	public String sequence;
	@Column(name = "D1COMP", key = true, length = 4)
	@VirtualProperty
	public String company;
	@Column(name = "D1DIV", key = true, length = 4)
	@VirtualProperty
	public String division;
	@Column(name = "D1LOS", key = true, length = 4)
	@VirtualProperty
	public String locationofService;
	@Column(name = "D1PGM", key = true, length = 10)
	@VirtualProperty
	public String reportName;
	@Column(name = "D1FRQ", key = true, length = 1)
	@VirtualProperty
	public String reportFreq;
	/**
	 * reportKey is a primitive int, so a bean whose key was never set carries 0 here rather than
	 * null.
	 */
	@Column(name = "D1KEY", key = true)
	@VirtualProperty
	public int reportKey;
	@Column(name = "D1SJOB#", length = 6)
	@VirtualProperty
	public String submittedJobNumber;
	/**
	 * The distribution company, division and location fields have the same length of 4 as the
	 * company, division and locationofService keys, but they are plain data columns and not part
	 * of the key.
	 */
	@Column(name = "D1DCOMP", length = 4)
	@VirtualProperty
	public String distributionCompany;
	@Column(name = "D1DDIV", length = 4)
	@VirtualProperty
	public String distributionDiv;
	@Column(name = "D1DLOS", length = 4)
	@VirtualProperty
	public String distributionLOS;
	@Column(name = "D1SUSR", length = 30)
	@VirtualProperty
	public String stagingUser;
	@Column(name = "D1DUSR", length = 30)
	@VirtualProperty
	public String distributionUser;
	@Column(name = "D1USR", length = 10)
	@VirtualProperty
	public String reportDistribution;

	/**
	 * Ten file-name slots of up to 200 characters each; the first column is D1FILE with no digit
	 * and the tenth is D1FIL10 rather than D1FILE10, so column names cannot be built by appending
	 * the slot number to one stem.
	 */
	@Column(name = "D1FILE", length = 200)
	@VirtualProperty
	public String reportFileName01;
	@Column(name = "D1FILE2", length = 200)
	@VirtualProperty
	public String reportFileName02;
	@Column(name = "D1FILE3", length = 200)
	@VirtualProperty
	public String reportFileName03;
	@Column(name = "D1FILE4", length = 200)
	@VirtualProperty
	public String reportFileName04;
	@Column(name = "D1FILE5", length = 200)
	@VirtualProperty
	public String reportFileName05;
	@Column(name = "D1FILE6", length = 200)
	@VirtualProperty
	public String reportFileName06;
	@Column(name = "D1FILE7", length = 200)
	@VirtualProperty
	public String reportFileName07;
	@Column(name = "D1FILE8", length = 200)
	@VirtualProperty
	public String reportFileName08;
	@Column(name = "D1FILE9", length = 200)
	@VirtualProperty
	public String reportFileName09;
	@Column(name = "D1FIL10", length = 200)
	@VirtualProperty
	public String reportFileName10;

	/**
	 * The from and to folder columns allow 100 characters, half the length of each file-name
	 * column.
	 */
	@Column(name = "D1FLRF", length = 100)
	@VirtualProperty
	public String reportFromFolder;

	@Column(name = "D1FLRT", length = 100)
	@VirtualProperty
	public String reportToFolder;

	/**
	 * The one-character flag columns here and below are kept as String, not boolean or char, so
	 * they hold whatever code the table stores and may be null.
	 */
	@Column(name = "D1SFLG", length = 1)
	@VirtualProperty
	public String distfromStaging;

	/**
	 * The approval moment is split across a DateOnly and a TimeOnly column with independent
	 * setters, so a caller needing one timestamp must combine both, and either can be set without
	 * the other.
	 */
	@Column(name = "D1SDTA")
	@VirtualProperty
	public DateOnly dateApprovedDistfromStaging;

	@Column(name = "D1STMA")
	@VirtualProperty
	public TimeOnly timeApprovedDistfromStaging;

	@Column(name = "D1DST", length = 1)
	@VirtualProperty
	public String distributed;

	@Column(name = "D1DLTF", length = 1)
	@VirtualProperty
	public String deletefromFromFolder;
	@Column(name = "D1DLTT", length = 1)
	@VirtualProperty
	public String deletefromToFolder;
	@Column(name = "D1DLTR", length = 1)
	@VirtualProperty
	public String deleteDistRecord;

	/**
	 * The request date and time are likewise two separate columns that must be read together to
	 * get one moment.
	 */
	@Column(name = "D1DATE")
	@VirtualProperty
	public DateOnly dateRequested;

	@Column(name = "D1TIME")
	@VirtualProperty
	public TimeOnly timeRequested;

	/**
	 * The accessors read and write the public fields directly, with no conversion, trimming or
	 * length check, so the column lengths above are not enforced in Java and the fields can also
	 * be changed without going through them.
	 */
	public String getCurrentJobNbr() {
		return currentJobNbr;
	}

	public void setCurrentJobNbr(String currentJobNbr) {
		this.currentJobNbr = currentJobNbr;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDivision() {
		return division;
	}

	public void setDivision(String division) {
		this.division = division;
	}

	public String getLocationofService() {
		return locationofService;
	}

	public void setLocationofService(String locationofService) {
		this.locationofService = locationofService;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getReportFreq() {
		return reportFreq;
	}

	public void setReportFreq(String reportFreq) {
		this.reportFreq = reportFreq;
	}

	public int getReportKey() {
		return reportKey;
	}

	public void setReportKey(int reportKey) {
		this.reportKey = reportKey;
	}

	public String getSubmittedJobNumber() {
		return submittedJobNumber;
	}

	public void setSubmittedJobNumber(String submittedJobNumber) {
		this.submittedJobNumber = submittedJobNumber;
	}

	public String getDistributionCompany() {
		return distributionCompany;
	}

	public void setDistributionCompany(String distributionCompany) {
		this.distributionCompany = distributionCompany;
	}

	public String getDistributionDiv() {
		return distributionDiv;
	}

	public void setDistributionDiv(String distributionDiv) {
		this.distributionDiv = distributionDiv;
	}

	public String getDistributionLOS() {
		return distributionLOS;
	}

	public void setDistributionLOS(String distributionLOS) {
		this.distributionLOS = distributionLOS;
	}

	public String getStagingUser() {
		return stagingUser;
	}

	public void setStagingUser(String stagingUser) {
		this.stagingUser = stagingUser;
	}

	public String getDistributionUser() {
		return distributionUser;
	}

	public void setDistributionUser(String distributionUser) {
		this.distributionUser = distributionUser;
	}

	public String getReportDistribution() {
		return reportDistribution;
	}

	public void setReportDistribution(String reportDistribution) {
		this.reportDistribution = reportDistribution;
	}

	public String getReportFileName01() {
		return reportFileName01;
	}

	public void setReportFileName01(String reportFileName01) {
		this.reportFileName01 = reportFileName01;
	}

	public String getReportFileName02() {
		return reportFileName02;
	}

	public void setReportFileName02(String reportFileName02) {
		this.reportFileName02 = reportFileName02;
	}

	public String getReportFileName03() {
		return reportFileName03;
	}

	public void setReportFileName03(String reportFileName03) {
		this.reportFileName03 = reportFileName03;
	}

	public String getReportFileName04() {
		return reportFileName04;
	}

	public void setReportFileName04(String reportFileName04) {
		this.reportFileName04 = reportFileName04;
	}

	public String getReportFileName05() {
		return reportFileName05;
	}

	public void setReportFileName05(String reportFileName05) {
		this.reportFileName05 = reportFileName05;
	}

	public String getReportFileName06() {
		return reportFileName06;
	}

	public void setReportFileName06(String reportFileName06) {
		this.reportFileName06 = reportFileName06;
	}

	public String getReportFileName07() {
		return reportFileName07;
	}

	public void setReportFileName07(String reportFileName07) {
		this.reportFileName07 = reportFileName07;
	}

	public String getReportFileName08() {
		return reportFileName08;
	}

	public void setReportFileName08(String reportFileName08) {
		this.reportFileName08 = reportFileName08;
	}

	public String getReportFileName09() {
		return reportFileName09;
	}

	public void setReportFileName09(String reportFileName09) {
		this.reportFileName09 = reportFileName09;
	}

	public String getReportFileName10() {
		return reportFileName10;
	}

	public void setReportFileName10(String reportFileName10) {
		this.reportFileName10 = reportFileName10;
	}

	public String getReportFromFolder() {
		return reportFromFolder;
	}

	public void setReportFromFolder(String reportFromFolder) {
		this.reportFromFolder = reportFromFolder;
	}

	public String getReportToFolder() {
		return reportToFolder;
	}

	public void setReportToFolder(String reportToFolder) {
		this.reportToFolder = reportToFolder;
	}

	public String getDistfromStaging() {
		return distfromStaging;
	}

	public void setDistfromStaging(String distfromStaging) {
		this.distfromStaging = distfromStaging;
	}

	public DateOnly getDateApprovedDistfromStaging() {
		return dateApprovedDistfromStaging;
	}

	public void setDateApprovedDistfromStaging(DateOnly dateApprovedDistfromStaging) {
		this.dateApprovedDistfromStaging = dateApprovedDistfromStaging;
	}

	public TimeOnly getTimeApprovedDistfromStaging() {
		return timeApprovedDistfromStaging;
	}

	public void setTimeApprovedDistfromStaging(TimeOnly timeApprovedDistfromStaging) {
		this.timeApprovedDistfromStaging = timeApprovedDistfromStaging;
	}

	public String getDistributed() {
		return distributed;
	}

	public void setDistributed(String distributed) {
		this.distributed = distributed;
	}

	public String getDeletefromFromFolder() {
		return deletefromFromFolder;
	}

	public void setDeletefromFromFolder(String deletefromFromFolder) {
		this.deletefromFromFolder = deletefromFromFolder;
	}

	public String getDeletefromToFolder() {
		return deletefromToFolder;
	}

	public void setDeletefromToFolder(String deletefromToFolder) {
		this.deletefromToFolder = deletefromToFolder;
	}

	public String getDeleteDistRecord() {
		return deleteDistRecord;
	}

	public void setDeleteDistRecord(String deleteDistRecord) {
		this.deleteDistRecord = deleteDistRecord;
	}

	public DateOnly getDateRequested() {
		return dateRequested;
	}

	public void setDateRequested(DateOnly dateRequested) {
		this.dateRequested = dateRequested;
	}

	public TimeOnly getTimeRequested() {
		return timeRequested;
	}

	public void setTimeRequested(TimeOnly timeRequested) {
		this.timeRequested = timeRequested;
	}

	/**
	 * The key values are passed unchanged as varargs to VirtualManagerDAO.fetchByPk along with
	 * DEPDISTL.class; nothing here checks how many are given or their types.
	 */
	public static DEPDISTL fetchByPk(CDLEntity cdlEntity, Object... params) {
		return DependencyInjector.getInstance(VirtualManagerDAO.class).fetchByPk(cdlEntity, DEPDISTL.class, params);
	}

	/**
	 * Returns the Query itself rather than rows; the where text and params go through as given,
	 * and selectAll and fetch below both build on this method.
	 */
	public static Query<DEPDISTL> select(CDLEntity cdlEntity, String where, Object... params) {
		return DependencyInjector.getInstance(VirtualManagerDAO.class).select(cdlEntity, DEPDISTL.class, where, params);
	}

	/**
	 * Calls select with an empty where string and no parameters, then turns the resulting Query
	 * into a List through getResults.
	 */
	public static List<DEPDISTL> selectAll(CDLEntity cdlEntity) {
		return select(cdlEntity, "").getResults();
	}

	/**
	 * Applies the same where text and params as select but returns getResult from the Query, a
	 * single DEPDISTL instead of a list.
	 */
	public static DEPDISTL fetch(CDLEntity cdlEntity, String where, Object... params) {
		return select(cdlEntity, where, params).getResult();
	}
	
	/**
	 * insert, update and delete each get VirtualManagerDAO afresh and pass the bean as is; they
	 * return void and declare no checked exceptions, so a failed write can only reach the caller
	 * as an unchecked exception.
	 */
	public static void insert(CDLEntity cdlEntity, DEPDISTL depDistr) {
		DependencyInjector.getInstance(VirtualManagerDAO.class).insert(cdlEntity, depDistr);
	}
	
	public static void update(CDLEntity cdlEntity, DEPDISTL depDistr) {
		DependencyInjector.getInstance(VirtualManagerDAO.class).update(cdlEntity, depDistr);
	}
	
	public static void delete(CDLEntity cdlEntity, DEPDISTL depDistr) {
		DependencyInjector.getInstance(VirtualManagerDAO.class).delete(cdlEntity, depDistr);
	}

	/**
	 * Static fields initialise in declaration order, so $BeanContext must stay above the property
	 * handles; moved below them, it would still be null when getProperty runs and class
	 * initialisation would fail.
	 */
	public static final BeanContext $BeanContext = BeanContainer.get().getContext(DEPDISTL.class);
	/**
	 * Each handle is looked up by the exact Java field name as a string, so renaming a field
	 * without changing its string here leaves the handle pointing at a name the bean no longer
	 * has.
	 */
	public static final IPropertyContext $currentJobNbr = $BeanContext.getProperty("currentJobNbr");
	public static final IPropertyContext $sequence = $BeanContext.getProperty("sequence");
	public static final IPropertyContext $company = $BeanContext.getProperty("company");
	public static final IPropertyContext $division = $BeanContext.getProperty("division");
	public static final IPropertyContext $locationofService = $BeanContext.getProperty("locationofService");
	public static final IPropertyContext $reportName = $BeanContext.getProperty("reportName");
	public static final IPropertyContext $reportFreq = $BeanContext.getProperty("reportFreq");
	public static final IPropertyContext $reportKey = $BeanContext.getProperty("reportKey");
	public static final IPropertyContext $submittedJobNumber = $BeanContext.getProperty("submittedJobNumber");
	public static final IPropertyContext $distributionCompany = $BeanContext.getProperty("distributionCompany");
	public static final IPropertyContext $distributionDiv = $BeanContext.getProperty("distributionDiv");
	public static final IPropertyContext $distributionLOS = $BeanContext.getProperty("distributionLOS");
	public static final IPropertyContext $stagingUser = $BeanContext.getProperty("stagingUser");
	public static final IPropertyContext $distributionUser = $BeanContext.getProperty("distributionUser");
	public static final IPropertyContext $reportDistribution = $BeanContext.getProperty("reportDistribution");
	public static final IPropertyContext $reportFileName01 = $BeanContext.getProperty("reportFileName01");
	public static final IPropertyContext $reportFileName02 = $BeanContext.getProperty("reportFileName02");
	public static final IPropertyContext $reportFileName03 = $BeanContext.getProperty("reportFileName03");
	public static final IPropertyContext $reportFileName04 = $BeanContext.getProperty("reportFileName04");
	public static final IPropertyContext $reportFileName05 = $BeanContext.getProperty("reportFileName05");
	public static final IPropertyContext $reportFileName06 = $BeanContext.getProperty("reportFileName06");
	public static final IPropertyContext $reportFileName07 = $BeanContext.getProperty("reportFileName07");
	public static final IPropertyContext $reportFileName08 = $BeanContext.getProperty("reportFileName08");
	public static final IPropertyContext $reportFileName09 = $BeanContext.getProperty("reportFileName09");
	public static final IPropertyContext $reportFileName10 = $BeanContext.getProperty("reportFileName10");
	public static final IPropertyContext $reportFromFolder = $BeanContext.getProperty("reportFromFolder");
	public static final IPropertyContext $reportToFolder = $BeanContext.getProperty("reportToFolder");
	public static final IPropertyContext $distfromStaging = $BeanContext.getProperty("distfromStaging");
	public static final IPropertyContext $dateApprovedDistfromStaging = $BeanContext
			.getProperty("dateApprovedDistfromStaging");
	public static final IPropertyContext $timeApprovedDistfromStaging = $BeanContext
			.getProperty("timeApprovedDistfromStaging");
	public static final IPropertyContext $distributed = $BeanContext.getProperty("distributed");
	public static final IPropertyContext $deletefromFromFolder = $BeanContext.getProperty("deletefromFromFolder");
	public static final IPropertyContext $deletefromToFolder = $BeanContext.getProperty("deletefromToFolder");
	public static final IPropertyContext $deleteDistRecord = $BeanContext.getProperty("deleteDistRecord");
	public static final IPropertyContext $dateRequested = $BeanContext.getProperty("dateRequested");
	public static final IPropertyContext $timeRequested = $BeanContext.getProperty("timeRequested");

	/**
	 * Meta is built after $BeanContext and every handle exist; it is a single shared instance, so
	 * writing through its setters changes what every user of DEPDISTL.Meta sees.
	 */
	public static final DEPDISTL Meta = new DEPDISTL();

}
