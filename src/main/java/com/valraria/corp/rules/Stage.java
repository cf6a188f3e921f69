/*
 * Maps a row of ESPSTG to a workflow stage identified by a two-character id, with descriptions and
 * a list of outgoing StageTransition children. Fixed stages are reached through static
 * DaoRetriever constants, each bound to one id, and the class compares stages by those ids.
 * lessThanOrEqual and getSortedStages order stages by id. getAllowedRoles maps a known id to the
 * user roles that may work in that stage and caches the result per instance. allowedToStages lists
 * the target stage of each transition.
 */
package com.valraria.corp.rules;

import com.valraria.corp.BaseBusinessBeanWithStatus;
import com.valraria.datamodel.StaticDropdown;
import com.valraria.scanning.dao.DaoRetriever;
import com.valraria.scanning.dao.ScanningDao;

import java.util.Collections;
import java.util.List;

import net.java.dev.properties.IndexedProperty;
import net.java.dev.properties.LazyIndexedProperty;
import net.java.dev.properties.Property;
import net.java.dev.properties.RProperty;
import net.java.dev.properties.RPropertyImpl;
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

@SuppressWarnings("serial")
@Table(name = "ESPSTG", prefix = "ES", useDirtyChecking = false)
@StaticDropdown
public class Stage extends BaseBusinessBeanWithStatus<Stage> {
	private static final long serialVersionUID = -2575038251240839819L;
	/**
	 * Each constant holds only a stage id; the Stage itself is obtained by calling get(), as
	 * getAllowedRoles and RuleSet do.
	 */
	public static final DaoRetriever<Stage> ScanningInProgress;
	public static final DaoRetriever<Stage> Ocr;
	public static final DaoRetriever<Stage> IndexDocuments;
	public static final DaoRetriever<Stage> CodingQueue;
	public static final DaoRetriever<Stage> ReworkOut;
	public static final DaoRetriever<Stage> ReworkIn;
	public static final DaoRetriever<Stage> DataEntryQueue;
	public static final DaoRetriever<Stage> Concurrency;
	public static final DaoRetriever<Stage> DataEntryComplete;
	public static final DaoRetriever<Stage> Canceled;
	
	static {
		// All ids used here are two-digit numeric strings, so for these stages the string order in
		// getSortedStages and the numeric order in lessThanOrEqual agree.
		ScanningInProgress = DaoRetriever.create(Stage.class, "10");
		Ocr = DaoRetriever.create(Stage.class, "15");
		IndexDocuments = DaoRetriever.create(Stage.class, "20");
		CodingQueue = DaoRetriever.create(Stage.class, "30");
		ReworkOut = DaoRetriever.create(Stage.class, "40");
		ReworkIn = DaoRetriever.create(Stage.class, "50");
		DataEntryQueue = DaoRetriever.create(Stage.class, "60");
		Concurrency = DaoRetriever.create(Stage.class, "65");
		DataEntryComplete = DaoRetriever.create(Stage.class, "70");
		Canceled = DaoRetriever.create(Stage.class, "99");
	}
	public static List<Stage> getSortedStages() {
		// Sorts on the id property as a string, which matches numeric order only while ids have
		// the same length, as with "15" before "20". $id is declared further down, but as a static
		// field it is set at class load, before this method can run.
		List<Stage> stages = ListX.create(Stage.selectAll());
		Collections.sort(stages, BeanComparator.create(new PropertyContextable[] { $id }));
		return stages;
	}
	/**
	 * idAsInt parses this key as an integer, so it must hold digits for lessThanOrEqual to work.
	 */
	@Column(suffix = "STG", length = 2, key = true)
	public final Property<String> id = ObservableProperty.create();
	@Column(suffix = "D40", length = 40)
	public final Property<String> description = ObservableProperty.create();
	/**
	 * Computed on each read from id and description, for example "30 - " followed by the
	 * description. This is the same text that getVisualId returns.
	 */
	public final transient RProperty<String> visualId = new RPropertyImpl<String>() {
		private static final long serialVersionUID = 7984392125308650701L;

		@Override
		public String get() {
			return id.get() + " - " + description.get();
		}
	};
	@Column(suffix = "D15", length = 2)
	public final Property<String> briefDescription = ObservableProperty.create();
	
	@Bidirectional(value = "stage-transitions", parent = true)
	public final ObservableIndexed<StageTransition> transitions = ObservableIndexed.create();
    /**
     * init fills the list from transitions in their stored order, one entry per transition, so
     * duplicate targets are kept.
     */
    public final transient IndexedProperty<Stage> allowedToStages = new LazyIndexedProperty<Stage>() {
		public void init(List<Stage> list) {
			for (StageTransition trans : transitions) {
				list.add(trans.to.get());
			}
		}
	};
	/**
	 * Cache for getAllowedRoles. It is transient, so it is not serialized and is rebuilt on the
	 * first call after deserialization.
	 */
	private transient List<UserRole> _allowedRoles;
	public Stage() { BeanContainer.bind(this); }
	/**
	 * Parses the id, so "65" gives 65. A null or non-numeric id makes parseInt throw
	 * NumberFormatException.
	 */
	int idAsInt() { return Integer.parseInt(id.get()); }
	/**
	 * Compares the numeric ids of both stages, so stage "15" is less than or equal to "20" and to
	 * itself. Both stages need ids.
	 */
	public boolean lessThanOrEqual(Stage other) {
		if (this.idAsInt() <= other.idAsInt()) return true;
		return false;
	}
	/**
	 * Roles allowed to work in this stage; computed once and cached.
	 */
	public List<UserRole> getAllowedRoles() {
		// Once built, returns the cached list itself, so callers share that list, and a list given
		// to setAllowedRoles is returned as it is.
		if (_allowedRoles != null) return _allowedRoles;
		List<UserRole> allowedRoles = ListX.create();
		String id = this.id.get();
		// This stage's id is compared with each fixed stage's id in turn, so this stage's id must
		// be set. Stage "30" matches CodingQueue and gets Coder and CodingManager. Ids with no
		// branch, such as those of Ocr, DataEntryComplete and Canceled, get an empty list, which
		// is cached like any other.
		if (id.equals(ScanningInProgress.get().id.get())) {
			allowedRoles.add(UserRole.Scanner.get());
			allowedRoles.add(UserRole.CodingManager.get());
		} else if (id.equals(IndexDocuments.get().id.get())) {
			// Every role from UserRole.getAllRoles may work in the index documents stage.
			allowedRoles.addAll(UserRole.getAllRoles());
		} else if (id.equals(CodingQueue.get().id.get())) {
			allowedRoles.add(UserRole.Coder.get());
			allowedRoles.add(UserRole.CodingManager.get());
		} else if (id.equals(ReworkOut.get().id.get())) {
			allowedRoles.add(UserRole.CodingManager.get());
			allowedRoles.add(UserRole.Coder.get());
			allowedRoles.add(UserRole.DataEntryManager.get());
		} else if (id.equals(ReworkIn.get().id.get())) {
			allowedRoles.add(UserRole.CodingManager.get());
			allowedRoles.add(UserRole.DataEntryManager.get());
			allowedRoles.add(UserRole.Coder.get());
		} else if (id.equals(Concurrency.get().id.get())) {
			allowedRoles.add(UserRole.CodingManager.get());
			allowedRoles.add(UserRole.DataEntryManager.get());
			allowedRoles.add(UserRole.Coder.get());
		} else if (id.equals(DataEntryQueue.get().id.get())) {
			allowedRoles.add(UserRole.DataEntryUser.get());
			allowedRoles.add(UserRole.DataEntryManager.get());
		}
		_allowedRoles = allowedRoles;
		return _allowedRoles;
	}
	@Override
	public String toString() {
		// Uses briefDescription, whereas getVisualId and the visualId property use the full
		// description.
		return id.get() + " - " + this.briefDescription.get();
	}
	@Override
	public String getVisualId() {
		return this.id.get() + " - " + description.get();
	}
	/**
	 * Each name below must match a property of this bean, either declared here or inherited.
	 */
	public static final BeanContext $BeanContext = BeanContainer.get().getContext(Stage.class);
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
	public static final IPropertyContext $id = $BeanContext.getProperty("id");
	public static final IPropertyContext $description = $BeanContext.getProperty("description");
	public static final IPropertyContext $briefDescription = $BeanContext.getProperty("briefDescription");
	public static final IPropertyContext $transitions = $BeanContext.getProperty("transitions");
	public static final IPropertyContext $allowedToStages = $BeanContext.getProperty("allowedToStages");
	
	public String getId() {
		return this.id.get();
	}
	public void setId(String decoratedValue) 	{
		this.id.set(decoratedValue);
	}
	public String getDescription() {
		return this.description.get();
	}
	public void setDescription(String decoratedValue) 	{
		this.description.set(decoratedValue);
	}
	public String getBriefDescription() {
		return this.briefDescription.get();
	}
	public void setBriefDescription(String decoratedValue) 	{
		this.briefDescription.set(decoratedValue);
	}
	public List<StageTransition> getTransitions() {
		return this.transitions.get();
	}
	public void setTransitions(List<StageTransition> decoratedValue) 	{
		this.transitions.set(decoratedValue);
	}
	public List<Stage> getAllowedToStages() {
		return this.allowedToStages.get();
	}
	public void setAllowedToStages(List<Stage> decoratedValue) 	{
		this.allowedToStages.set(decoratedValue);
	}
	/**
	 * Replaces the cache directly, so getAllowedRoles returns this list afterwards instead of
	 * computing one. Passing null makes the next call compute the list again.
	 */
	public void setAllowedRoles(List<UserRole> decoratedValue) 	{
		_allowedRoles = decoratedValue;
	}
	

	/**
	 * A shared instance, built at class load after the stage constants and the property contexts
	 * above.
	 */
	public static final Stage Meta = new Stage();
	/**
     * finds <code>Stage</code> by primary key, or returns <code>null</code>
     */
	public static Stage fetchByPk(String id)
	{
		return CurrentSession.get().fetchByPK(Stage.class, id);
	}
	/**
	 * selects <code>Stage</code>s by sql condition and parameters
	 */
	public static Query<Stage> select(final String condition, final Object... parameters) {
		return CurrentSession.get().select(Stage.class, condition, parameters);
	}
	/**
	 * selects all <code>Stage</code>s
	 */
	public static List<Stage> selectAll() {
		// Reads through the injected ScanningDao, and getSortedStages sorts whatever this returns.
		return DependencyInjector.getInstance(ScanningDao.class).selectAll(Stage.class);
	}
	/**
	 * fetch first <code>Stage</code> by sql condition and parameters
	 */
	public static Stage fetch(final String condition, final Object... parameters) {
		// Keeps only the first row of select, run with the same condition and parameters.
		return ListX.getFirst(select(condition, parameters));
	}
	
}
