/*
 * Maps one row of the O1PCAL table, identified by division, year and period, onto observable
 * properties, with each date stored as separate century, two-digit year, month and day columns.
 * The constructor binds the bean to its container and then creates two lazy properties whose init
 * methods rebuild the beginning and ending dates from those column parts. Static property
 * contexts, looked up by name from the class's bean context, and the shared Meta instance support
 * queries. The static helpers read rows through the current session, or read all rows through the
 * scanning DAO.
 */
package com.valraria.corp;

import com.valraria.corp.orm.YesNoFlagHandler;
import com.valraria.scanning.dao.ScanningDao;

import java.util.List;

import net.java.dev.properties.LazyProperty;
import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.model3.chrono.DateOnly;
import net.model3.chrono.Month;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;

/**
 * The three key columns together pick out one fiscal period of one division, and fetchByPk takes
 * its arguments in that same order.
 */
@Table(name = "O1PCAL", prefix = "OA")
public class O1PCAL extends BaseBusinessBeanWithAuditTrail<O1PCAL> {

	private static final long serialVersionUID = 3591941263481053243L;

	/**
	 * Key columns start at "" and 0 rather than null, so a new instance can be read before any
	 * value is set.
	 */
	public final @Column(suffix = "DIV", key = true, length = 4) Property<String> divisionId = ObservableProperty.create("");
	public final @Column(suffix = "YY", key = true) Property<Integer> year = ObservableProperty.create(0);
	public final @Column(suffix = "PD", key = true) Property<Integer> period = ObservableProperty.create(0);

	/**
	 * The century and the two-digit year are kept apart here and joined only in toDateOnly.
	 */
	public final @Column(suffix = "CCB") Property<Integer> beginningFiscalCentury = ObservableProperty.create(0);
	public final @Column(suffix = "YYB") Property<Integer> beginningFiscalYear = ObservableProperty.create(0);
	public final @Column(suffix = "MMB") Property<Integer> beginningFiscalMonth = ObservableProperty.create(0);
	public final @Column(suffix = "DDB") Property<Integer> beginningFiscalDay = ObservableProperty.create(0);

	/**
	 * The ending date uses the same four-part layout, and endOfMonth is built from these parts.
	 */
	public final @Column(suffix = "CCE") Property<Integer> endingFiscalCentury = ObservableProperty.create(0);
	public final @Column(suffix = "YYE") Property<Integer> endingFiscalYear = ObservableProperty.create(0);
	public final @Column(suffix = "MME") Property<Integer> endingFiscalMonth = ObservableProperty.create(0);
	public final @Column(suffix = "DDE") Property<Integer> endingFiscalDay = ObservableProperty.create(0);

	/**
	 * Both flags go through YesNoFlagHandler. Unlike the integer columns, they are created without
	 * an initial value.
	 */
	public final @Column(suffix = "FLGQ", typeHandler = YesNoFlagHandler.class) Property<Boolean> quarterEnd = ObservableProperty.create();
	public final @Column(suffix = "FLGY", typeHandler = YesNoFlagHandler.class) Property<Boolean> yearEnd = ObservableProperty.create();

	/**
	 * The closing-period parts are only stored and accessed; no derived date is built from them in
	 * this class.
	 */
	public final @Column(suffix = "CCFE") Property<Integer> closingPeriodCentury = ObservableProperty.create(0);
	public final @Column(suffix = "YYFE") Property<Integer> closingPeriodYear = ObservableProperty.create(0);
	public final @Column(suffix = "MMFE") Property<Integer> closingPeriodMonth = ObservableProperty.create(0);
	public final @Column(suffix = "DDFE") Property<Integer> closingPeriodDay = ObservableProperty.create(0);

	/**
	 * The weekDays and status strings are limited to seven characters each.
	 */
	public final @Column(suffix = "WDS", length = 7) Property<String> weekDays = ObservableProperty.create("");
	public final @Column(suffix = "STS", length = 7) Property<String> status = ObservableProperty.create("");

	/**
	 * Binding runs first, and then the two final lazy date properties are assigned; every
	 * instance, Meta included, goes through this.
	 */
	public O1PCAL() {
		BeanContainer.bind(this);

		startOfMonth = new LazyProperty<DateOnly>() {
			@Override
			public DateOnly init() {
				// For example, century 20, year 24, month 3 and day 1 give year 2024, the Month
				// for number 3, and day 1.
				return toDateOnly(beginningFiscalCentury, beginningFiscalYear, beginningFiscalMonth, beginningFiscalDay);
			}
			
		}; 
		
		endOfMonth = new LazyProperty<DateOnly>() {
			@Override
			public DateOnly init() {
				return toDateOnly(endingFiscalCentury, endingFiscalYear, endingFiscalMonth, endingFiscalDay);
			}
			
		}; 
	}

	/**
	 * Each property is unboxed, so every one of them must hold a non-null Integer or a
	 * NullPointerException is thrown. The full year is century * 100 + year.
	 */
	private DateOnly toDateOnly(Property<Integer> centuryProperty, Property<Integer> yearProperty, Property<Integer> monthProperty, Property<Integer> dayProperty) {
		return new DateOnly(
			centuryProperty.get() * 100 + yearProperty.get(),
			Month.fromNumber(monthProperty.get()),
			dayProperty.get());
	}

	/**
	 * Packs the key as year * 100 + period, so year 24 with period 7 gives 2407. Sorting the
	 * packed values keeps period order as long as period stays below 100.
	 */
	public int asYearPeriod() {
		int yearPeriod = year.get() * 100 + period.get();
		return yearPeriod;
	}
	
	// --- BeanContext ---

	public static final BeanContext $BeanContext = BeanContainer.get().getContext(O1PCAL.class);

	/**
	 * Static initializers run in the order they are written, so $BeanContext is ready before these
	 * lookups run. Each string must match a property name exactly, and the first nine name
	 * properties that are not declared in this class.
	 */
	public static final IPropertyContext $visualId = $BeanContext.getProperty("visualId");
	public static final IPropertyContext $creationUser = $BeanContext.getProperty("creationUser");
	public static final IPropertyContext $creationDate = $BeanContext.getProperty("creationDate");
	public static final IPropertyContext $creationTime = $BeanContext.getProperty("creationTime");
	public static final IPropertyContext $lastChangeUser = $BeanContext.getProperty("lastChangeUser");
	public static final IPropertyContext $lastChangeDate = $BeanContext.getProperty("lastChangeDate");
	public static final IPropertyContext $lastChangeTime = $BeanContext.getProperty("lastChangeTime");
	public static final IPropertyContext $creationTimestamp = $BeanContext.getProperty("creationTimestamp");
	public static final IPropertyContext $lastChangeTimestamp = $BeanContext.getProperty("lastChangeTimestamp");
	public static final IPropertyContext $divisionId = $BeanContext.getProperty("divisionId");
	public static final IPropertyContext $year = $BeanContext.getProperty("year");
	public static final IPropertyContext $period = $BeanContext.getProperty("period");
	public static final IPropertyContext $beginningFiscalCentury = $BeanContext.getProperty("beginningFiscalCentury");
	public static final IPropertyContext $beginningFiscalYear = $BeanContext.getProperty("beginningFiscalYear");
	public static final IPropertyContext $beginningFiscalMonth = $BeanContext.getProperty("beginningFiscalMonth");
	public static final IPropertyContext $beginningFiscalDay = $BeanContext.getProperty("beginningFiscalDay");
	public static final IPropertyContext $endingFiscalCentury = $BeanContext.getProperty("endingFiscalCentury");
	public static final IPropertyContext $endingFiscalYear = $BeanContext.getProperty("endingFiscalYear");
	public static final IPropertyContext $endingFiscalMonth = $BeanContext.getProperty("endingFiscalMonth");
	public static final IPropertyContext $endingFiscalDay = $BeanContext.getProperty("endingFiscalDay");
	public static final IPropertyContext $quarterEnd = $BeanContext.getProperty("quarterEnd");
	public static final IPropertyContext $yearEnd = $BeanContext.getProperty("yearEnd");
	public static final IPropertyContext $closingPeriodCentury = $BeanContext.getProperty("closingPeriodCentury");
	public static final IPropertyContext $closingPeriodYear = $BeanContext.getProperty("closingPeriodYear");
	public static final IPropertyContext $closingPeriodMonth = $BeanContext.getProperty("closingPeriodMonth");
	public static final IPropertyContext $closingPeriodDay = $BeanContext.getProperty("closingPeriodDay");
	public static final IPropertyContext $weekDays = $BeanContext.getProperty("weekDays");
	public static final IPropertyContext $status = $BeanContext.getProperty("status");
	public static final IPropertyContext $startOfMonth = $BeanContext.getProperty("startOfMonth");
	public static final IPropertyContext $endOfMonth = $BeanContext.getProperty("endOfMonth");

	// --- Accessors ---

	public String getDivisionId() {
		return divisionId.get();
	}

	public void setDivisionId(String value) {
		divisionId.set(value);
	}

	public Integer getYear() {
		return year.get();
	}

	public void setYear(Integer value) {
		year.set(value);
	}

	public Integer getPeriod() {
		return period.get();
	}

	public void setPeriod(Integer value) {
		period.set(value);
	}

	public Integer getBeginningFiscalCentury() {
		return beginningFiscalCentury.get();
	}

	public void setBeginningFiscalCentury(Integer value) {
		beginningFiscalCentury.set(value);
	}

	public Integer getBeginningFiscalYear() {
		return beginningFiscalYear.get();
	}

	public void setBeginningFiscalYear(Integer value) {
		beginningFiscalYear.set(value);
	}

	public Integer getBeginningFiscalMonth() {
		return beginningFiscalMonth.get();
	}

	public void setBeginningFiscalMonth(Integer value) {
		beginningFiscalMonth.set(value);
	}

	public Integer getBeginningFiscalDay() {
		return beginningFiscalDay.get();
	}

	public void setBeginningFiscalDay(Integer value) {
		beginningFiscalDay.set(value);
	}

	public Integer getEndingFiscalCentury() {
		return endingFiscalCentury.get();
	}

	public void setEndingFiscalCentury(Integer value) {
		endingFiscalCentury.set(value);
	}

	public Integer getEndingFiscalYear() {
		return endingFiscalYear.get();
	}

	public void setEndingFiscalYear(Integer value) {
		endingFiscalYear.set(value);
	}

	public Integer getEndingFiscalMonth() {
		return endingFiscalMonth.get();
	}

	public void setEndingFiscalMonth(Integer value) {
		endingFiscalMonth.set(value);
	}

	public Integer getEndingFiscalDay() {
		return endingFiscalDay.get();
	}

	public void setEndingFiscalDay(Integer value) {
		endingFiscalDay.set(value);
	}

	/**
	 * Returns the Boolean as it is stored, without converting it to a primitive.
	 */
	public Boolean getQuarterEnd() {
		return quarterEnd.get();
	}

	public void setQuarterEnd(Boolean value) {
		quarterEnd.set(value);
	}

	public Boolean getYearEnd() {
		return yearEnd.get();
	}

	public void setYearEnd(Boolean value) {
		yearEnd.set(value);
	}

	public Integer getClosingPeriodCentury() {
		return closingPeriodCentury.get();
	}

	public void setClosingPeriodCentury(Integer value) {
		closingPeriodCentury.set(value);
	}

	public Integer getClosingPeriodYear() {
		return closingPeriodYear.get();
	}

	public void setClosingPeriodYear(Integer value) {
		closingPeriodYear.set(value);
	}

	public Integer getClosingPeriodMonth() {
		return closingPeriodMonth.get();
	}

	public void setClosingPeriodMonth(Integer value) {
		closingPeriodMonth.set(value);
	}

	public Integer getClosingPeriodDay() {
		return closingPeriodDay.get();
	}

	public void setClosingPeriodDay(Integer value) {
		closingPeriodDay.set(value);
	}

	public String getWeekDays() {
		return weekDays.get();
	}

	public void setWeekDays(String value) {
		weekDays.set(value);
	}

	public String getStatus() {
		return status.get();
	}

	public void setStatus(String value) {
		status.set(value);
	}

	/**
	 * These are transient and derived from the date-part columns, so they carry no state of their
	 * own for Java serialization. Both are assigned in the constructor.
	 */
	public final transient Property<DateOnly> startOfMonth;
	public final transient Property<DateOnly> endOfMonth;
	
	public DateOnly getStartOfMonth() {
		return startOfMonth.get();
	}

	/**
	 * Stores the date directly in the lazy property. The four beginningFiscal* columns are left
	 * unchanged, so the stored row keeps its old start date.
	 */
	public void setStartOfMonth(DateOnly value) {
		startOfMonth.set(value);
	}
	
	public DateOnly getEndOfMonth() {
		return endOfMonth.get();
	}

	/**
	 * Sets only the derived end date; the endingFiscal* columns keep their values.
	 */
	public void setEndOfMonth(DateOnly value) {
		endOfMonth.set(value);
	}
	
	// --- Meta ---

	public static final O1PCAL Meta = new O1PCAL();

	/**
	 * Reads from the session in use on the current context. The arguments must follow the key
	 * order of division, year, then period.
	 */
	public static O1PCAL fetchByPk(String divisionId, Integer year, Integer period) {
		return CurrentSession.get().fetchByPK(O1PCAL.class, divisionId, year, period);
	}

	/**
	 * Passes the where text and its parameters unchanged to the current session's select for this
	 * class.
	 */
	public static Query<O1PCAL> select(String where, Object... params) {
		return CurrentSession.get().select(O1PCAL.class, where, params);
	}

	/**
	 * Goes through the injected ScanningDao instead of the current session, unlike the other
	 * finders.
	 */
	public static List<O1PCAL> selectAll() {
		return DependencyInjector.getInstance(ScanningDao.class).selectAll(O1PCAL.class);
	}

	/**
	 * Runs select and keeps only the first row the query yields, so any ordering must come from
	 * the where text.
	 */
	public static O1PCAL fetch(String where, Object... params) {
		return ListX.getFirst(select(where, params));
	}

}
