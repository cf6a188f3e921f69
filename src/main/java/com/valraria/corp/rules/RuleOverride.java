/*
 * Maps one row of the ESPRULEO table to a bean whose observable properties are bound through
 * BeanContainer. The row is keyed by company, division, location, batch type, stage and default
 * user. The related CDL entity is not a column: a lazy property looks it up through CDLFactory
 * from the three id columns. Static IPropertyContext fields give each property's metadata by name,
 * and the static finders read rows either through the current session or through the injected
 * ScanningDao.
 */
package com.valraria.corp.rules;

import com.valraria.corp.BaseBusinessBeanWithAuditTrail;
import com.valraria.corp.BatchType;
import com.valraria.corp.User;
import com.valraria.corp.cdl.CDLEntity;
import com.valraria.corp.cdl.CDLFactory;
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
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;

/**
 * Model object for ESPRULEO (Header Rule Override)
 */
@Table(name = "ESPRULEO", prefix = "E3", useDirtyChecking = false)
public class RuleOverride extends BaseBusinessBeanWithAuditTrail<RuleOverride> {
	private static final long serialVersionUID = -1266346583253436383L;
	
	/**
	 * The six key columns declared from here down form the primary key together, and fetchByPk
	 * takes its arguments in this same declaration order.
	 */
	@Column(suffix = "CMP", length = 4, key = true)
	public final Property<String> companyId = ObservableProperty.create();
	@Column(suffix = "DIV", length = 4, key = true)
	public final Property<String> divisionId = ObservableProperty.create();
	@Column(suffix = "LOS", length = 4, key = true)
	public final Property<String> locationId = ObservableProperty.create();
	@Column(suffix = "BTP", key = true)
	public final Property<BatchType> batchType = ObservableProperty.create();
	@Column(   suffix = "STG", key = true)
	public final Property<Stage> stage = ObservableProperty.create();
	@Column(suffix = "DUSR", key = true)
	public final Property<User> defaultUser = ObservableProperty.create();
	/**
	 * Transient, so it is not serialized. Its value comes from init, which reads companyId,
	 * divisionId and locationId when it runs, so those ids need to be set before the entity is
	 * first read.
	 */
	public final transient Property<CDLEntity> cdlEntity = new LazyProperty<CDLEntity>() {	
		private static final long serialVersionUID = 8620577990642204385L;

		@Override
		public CDLEntity init() {
			return CDLFactory.get().getCDL(companyId.get(), 
					divisionId.get(), locationId.get());
		}
	};		
	/**
	 * Binds the new instance to the property container; Meta below is built through this same
	 * constructor.
	 */
	public RuleOverride() { BeanContainer.bind(this); }
	
	/**
	 * Each property context below is looked up by a name string that must match a property of this
	 * bean, either declared in this class or inherited, such as visualId and the audit fields.
	 */
	public static final BeanContext $BeanContext = BeanContainer.get().getContext(RuleOverride.class);
	public static final IPropertyContext $visualId = $BeanContext.getProperty("visualId");
	public static final IPropertyContext $creationUser = $BeanContext.getProperty("creationUser");
	public static final IPropertyContext $creationDate = $BeanContext.getProperty("creationDate");
	public static final IPropertyContext $creationTime = $BeanContext.getProperty("creationTime");
	public static final IPropertyContext $lastChangeUser = $BeanContext.getProperty("lastChangeUser");
	public static final IPropertyContext $lastChangeDate = $BeanContext.getProperty("lastChangeDate");
	public static final IPropertyContext $lastChangeTime = $BeanContext.getProperty("lastChangeTime");
	public static final IPropertyContext $creationTimestamp = $BeanContext.getProperty("creationTimestamp");
	public static final IPropertyContext $lastChangeTimestamp = $BeanContext.getProperty("lastChangeTimestamp");
	public static final IPropertyContext $companyId = $BeanContext.getProperty("companyId");
	public static final IPropertyContext $divisionId = $BeanContext.getProperty("divisionId");
	public static final IPropertyContext $locationId = $BeanContext.getProperty("locationId");
	public static final IPropertyContext $batchType = $BeanContext.getProperty("batchType");
	public static final IPropertyContext $stage = $BeanContext.getProperty("stage");
	public static final IPropertyContext $defaultUser = $BeanContext.getProperty("defaultUser");
	public static final IPropertyContext $cdlEntity = $BeanContext.getProperty("cdlEntity");
	
	public String getCompanyId() {
		return this.companyId.get();
	}
	public void setCompanyId(String decoratedValue) 	{
		this.companyId.set(decoratedValue);
	}
	public String getDivisionId() {
		return this.divisionId.get();
	}
	public void setDivisionId(String decoratedValue) 	{
		this.divisionId.set(decoratedValue);
	}
	public String getLocationId() {
		return this.locationId.get();
	}
	public void setLocationId(String decoratedValue) 	{
		this.locationId.set(decoratedValue);
	}
	public BatchType getBatchType() {
		return this.batchType.get();
	}
	public void setBatchType(BatchType decoratedValue) 	{
		this.batchType.set(decoratedValue);
	}
	public Stage getStage() {
		return this.stage.get();
	}
	public void setStage(Stage decoratedValue) 	{
		this.stage.set(decoratedValue);
	}
	public User getDefaultUser() {
		return this.defaultUser.get();
	}
	public void setDefaultUser(User decoratedValue) 	{
		this.defaultUser.set(decoratedValue);
	}
	public CDLEntity getCdlEntity() {
		return this.cdlEntity.get();
	}
	public void setCdlEntity(CDLEntity decoratedValue) 	{
		this.cdlEntity.set(decoratedValue);
	}

	/**
	 * A single shared instance, created once at class load. Static fields initialise in textual
	 * order, so the contexts above are already set when it is built.
	 */
	public static final RuleOverride Meta = new RuleOverride();
	/**
     * finds <code>RuleOverride</code> by primary key, or returns <code>null</code>
     */
	public static RuleOverride fetchByPk(String companyId, String divisionId, String locationId, String batchType, String stageId, String defaultUserId)
	{
		// Batch type, stage and default user are passed as their string key values rather than as
		// objects, in key column order: company, division, location, batch type, stage id, default
		// user id.
		return CurrentSession.get().fetchByPK(RuleOverride.class, companyId, divisionId, locationId, batchType, stageId, defaultUserId);
	}
	/**
	 * selects <code>RuleOverride</code>s by sql condition and parameters
	 */
	public static Query<RuleOverride> select(final String condition, final Object... parameters) {
		// Hands the condition and parameters unchanged to the current session's select for this
		// bean type.
		return CurrentSession.get().select(RuleOverride.class, condition, parameters);
	}
	/**
	 * selects all <code>RuleOverride</code>s
	 */
	public static List<RuleOverride> selectAll() {
		// Unlike select and fetchByPk, this reads through the ScanningDao instance obtained from
		// DependencyInjector rather than through the current session.
		return DependencyInjector.getInstance(ScanningDao.class).selectAll(RuleOverride.class);
	}
	/**
	 * fetch first <code>RuleOverride</code> by sql condition and parameters
	 */
	public static RuleOverride fetch(final String condition, final Object... parameters) {
		// Runs select with the same condition and parameters and keeps only the first result
		// through ListX.getFirst, so a condition matching several rows yields just the first in
		// query order.
		return ListX.getFirst(select(condition, parameters));
	}
	
}
