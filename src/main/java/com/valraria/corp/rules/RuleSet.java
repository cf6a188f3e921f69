/*
 * Maps a row of ESPRULEH, keyed by company, division, location and batch type, to a set of Rule
 * children held in the rules list. Two lazy views derive from that list: rulesByStage maps each
 * rule's stage to the rule, and rulesBySequence orders the rules by sequence. isCodingRequired and
 * getPostScanningRule answer workflow questions through rulesByStage. fetch(CDLEntity, BatchType)
 * chooses a set by walking an entity's chain over every stored set, and getDefaultRuleSet builds
 * an unsaved set with one required rule per stage.
 */
package com.valraria.corp.rules;

import com.valraria.corp.BaseBusinessBeanWithStatus;
import com.valraria.corp.BatchType;
import com.valraria.corp.beanprops.LazyMapProperty;
import com.valraria.corp.cdl.CDLEntity;
import com.valraria.corp.cdl.CDLFactory;
import com.valraria.scanning.dao.ScanningDao;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.java.dev.properties.IndexedProperty;
import net.java.dev.properties.LazyIndexedProperty;
import net.java.dev.properties.annotations.Bidirectional;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableIndexed;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.container.PropertyContextable;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.java.dev.properties.util.BeanComparator;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;

/**
 * Model object for ESPRULEH (Header Rule)
 */
@Table(name = "ESPRULEH", prefix = "EY", useDirtyChecking = false)
public class RuleSet extends BaseBusinessBeanWithStatus<RuleSet> {
	
	private static final Log logger = LogHelper.getLog();
	private static final long serialVersionUID = 6743751314189146835L;

	@Column(suffix = "CMP", length = 4, key = true)
	public final ObservableProperty<String> companyId = ObservableProperty.create();
	@Column(suffix = "DIV", length = 4, key = true)
	public final ObservableProperty<String> divisionId = ObservableProperty.create();
	@Column(suffix = "LOS", length = 4, key = true)
	public final ObservableProperty<String> locationId = ObservableProperty.create();
	@Column(suffix = "BTP", key = true)
	public final ObservableProperty<BatchType> batchType = ObservableProperty.create();
	@Column(suffix = "D40", length = 40)
	public final ObservableProperty<String> description = ObservableProperty.create();
	
	@Bidirectional(value="rules", parent = true)
	public final ObservableIndexed<Rule> rules = ObservableIndexed.create();
    
    /**
     * init fills the map from rules, putting each rule under its stage. When two rules share a
     * stage, the later one in rules replaces the earlier one in the map.
     */
    public final transient LazyMapProperty<Stage, Rule> rulesByStage = new LazyMapProperty<Stage, Rule>() {
		private static final long serialVersionUID = -4191869198593718172L;

		@Override
		public void init(Map<Stage, Rule> map) {
			for (Rule rule : rules)
				map.put(rule.stage.get(), rule);
		}
	};
    public final transient IndexedProperty<Rule> rulesBySequence = new LazyIndexedProperty<Rule>() {
		private static final long serialVersionUID = -4961197847436288685L;

		public List<Rule> init() {
			List<Rule> list = ListX.create(rules);
			// This Rule is created only to supply its sequence property as the comparator key; it
			// is never added to rules.
			Rule rule = new Rule();
			// Orders by the sequence property alone, ascending. With getDefaultRuleSet's rules,
			// the stage 10 rule sorts before the stage 30 rule because each sequence holds the
			// parsed stage id.
			Collections.sort(list, BeanComparator.create(new PropertyContextable[] { rule.sequence }));
			return list;
		}
	};
	public RuleSet() { BeanContainer.bind(this); }
	
	/**
	 * Looked up through CDLFactory from the three id columns on every call. Nothing is cached, so
	 * the result follows any later change to those ids.
	 */
	public CDLEntity getCDLEntity() {
		return CDLFactory.get().getCDL(companyId.get(), divisionId.get(), locationId.get());
	}
	/**
	 * Builds a new RuleSet in memory with only batchType set; company, division and location stay
	 * unset. Nothing in this method saves it.
	 */
	public static RuleSet getDefaultRuleSet(BatchType batchType) {
		logger.warn("creating default rule set for {}", batchType);
		RuleSet ruleSet = new RuleSet();
		ruleSet.batchType.set(batchType);
		// Adds one required rule per stage returned by the session, using the stage id parsed as a
		// short for its sequence. For example, stage "30" gives sequence 30. An id that is not a
		// number in short range makes parseShort throw.
		for (Stage stage : CurrentSession.get().selectAll(Stage.class)) {
			Rule rule = new Rule();
			ruleSet.rules.add(rule);
			rule.stage.set(stage);
			rule.required.set(true);
			rule.sequence.set(Short.parseShort(stage.id.get()));
		}
		return ruleSet;
	}
	/**
	 * Returns false when the set has no rule for the coding queue stage; otherwise returns that
	 * rule's required flag.
	 */
	public boolean isCodingRequired() {
		Rule codingRule = rulesByStage.get(Stage.CodingQueue.get());
		if (codingRule == null) return false;
		return codingRule.required.get();
	}	
	/**
	 * Picks the rule that follows scanning: the scanning rule's next required rule if there is
	 * one, else its next rule, else the scanning rule itself. Returns null only when the set has
	 * no rule for the scanning stage.
	 */
	public Rule getPostScanningRule() {
		Rule scanRule = rulesByStage.get(Stage.ScanningInProgress.get());
		Rule postScanRule = null;
		if (scanRule != null) {
			postScanRule = scanRule.nextRequiredRule();
			if (postScanRule == null) postScanRule = scanRule.nextRule();
			if (postScanRule == null) postScanRule = scanRule;
		}
		return postScanRule;
	}
	/**
	 * Finds the rule set for the batch type, walking the entity chain of the given entity.
	 */
	public static RuleSet fetch(CDLEntity entity, BatchType batchType) {
		// The entity chain is the outer loop, so an entity earlier in the chain wins over a later
		// one, whatever order selectAll returns. Every stored set is read again for each chain
		// entity. Each stored set needs a batch type, because equals is called on it. Returns null
		// when no entity in the chain has a set for the batch type.
		for (CDLEntity ent : entity.getEntityChain(true))
			for (RuleSet ruleSet : RuleSet.selectAll())
				if (ruleSet.batchType.get().equals(batchType) && ent.equals(ruleSet.getCDLEntity())) 
					return ruleSet;
		return null;
	}
	/**
	 * Each name below must match a property of this bean, declared here or inherited, such as
	 * status and the audit fields.
	 */
	public static final BeanContext $BeanContext = BeanContainer.get().getContext(RuleSet.class);
	public static final IPropertyContext $visualId = $BeanContext.getProperty("visualId");
	public static final IPropertyContext $creationUser = $BeanContext.getProperty("creationUser");
	public static final IPropertyContext $creationDate = $BeanContext.getProperty("creationDate");
	public static final IPropertyContext $creationTime = $BeanContext.getProperty("creationTime");
	public static final IPropertyContext $lastChangeUser = $BeanContext.getProperty("lastChangeUser");
	public static final IPropertyContext $lastChangeDate = $BeanContext.getProperty("lastChangeDate");
	public static final IPropertyContext $lastChangeTime = $BeanContext.getProperty("lastChangeTime");
	public static final IPropertyContext $creationTimestamp = $BeanContext.getProperty("creationTimestamp");
	public static final IPropertyContext $lastChangeTimestamp = $BeanContext.getProperty("lastChangeTimestamp");
	public static final IPropertyContext $status = $BeanContext.getProperty("status");
	public static final IPropertyContext $companyId = $BeanContext.getProperty("companyId");
	public static final IPropertyContext $divisionId = $BeanContext.getProperty("divisionId");
	public static final IPropertyContext $locationId = $BeanContext.getProperty("locationId");
	public static final IPropertyContext $batchType = $BeanContext.getProperty("batchType");
	public static final IPropertyContext $description = $BeanContext.getProperty("description");
	public static final IPropertyContext $rules = $BeanContext.getProperty("rules");
	public static final IPropertyContext $rulesByStage = $BeanContext.getProperty("rulesByStage");
	public static final IPropertyContext $rulesBySequence = $BeanContext.getProperty("rulesBySequence");
	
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
	public String getDescription() {
		return this.description.get();
	}
	public void setDescription(String decoratedValue) 	{
		this.description.set(decoratedValue);
	}
	public List<Rule> getRules() {
		return this.rules.get();
	}
	public void setRules(List<Rule> decoratedValue) 	{
		this.rules.set(decoratedValue);
	}
	public Map<Stage, Rule> getRulesByStage() {
		return this.rulesByStage.get();
	}
	public void setRulesByStage(Map<Stage, Rule> decoratedValue) 	{
		this.rulesByStage.set(decoratedValue);
	}
	public List<Rule> getRulesBySequence() {
		return this.rulesBySequence.get();
	}
	public void setRulesBySequence(List<Rule> decoratedValue) 	{
		this.rulesBySequence.set(decoratedValue);
	}

	public static final RuleSet Meta = new RuleSet();
	/**
     * finds <code>RuleSet</code> by primary key, or returns <code>null</code>
     */
	public static RuleSet fetchByPk(String companyId, String divisionId, String locationId, String batchType)
	{
		// Batch type is passed as its string key value, and the arguments follow the key column
		// order: company, division, location, batch type.
		return CurrentSession.get().fetchByPK(RuleSet.class, companyId, divisionId, locationId, batchType);
	}
	/**
	 * selects <code>RuleSet</code>s by sql condition and parameters
	 */
	public static Query<RuleSet> select(final String condition, final Object... parameters) {
		return CurrentSession.get().select(RuleSet.class, condition, parameters);
	}
	/**
	 * selects all <code>RuleSet</code>s
	 */
	public static List<RuleSet> selectAll() {
		// Reads through the injected ScanningDao rather than the current session; fetch(CDLEntity,
		// BatchType) calls this once per chain entity.
		return DependencyInjector.getInstance(ScanningDao.class).selectAll(RuleSet.class);
	}
	/**
	 * fetch first <code>RuleSet</code> by sql condition and parameters
	 */
	public static RuleSet fetch(final String condition, final Object... parameters) {
		// Overloads the entity-chain fetch above. This version keeps only the first row of select,
		// run with the same condition and parameters.
		return ListX.getFirst(select(condition, parameters));
	}
	
}
