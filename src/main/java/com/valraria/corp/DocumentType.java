/*
 * Maps one row of the ESPDTP table to a bean holding a one-character key and a 30-character
 * description, both marked NotNull. The constructor binds each instance to the BeanContainer, and
 * the static block resolves the property contexts by name. The static query helpers read rows
 * through the current session or through the ScanningDao. Values live in the ObservableProperty
 * fields, and the plain getters and setters only forward to them.
 */
package com.valraria.corp;

import com.valraria.corp.beanprops.NotNull;
import com.valraria.datamodel.StaticDropdown;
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
 * Columns here are named in full with name rather than with suffix, and dirty checking is switched
 * off for this table.
 */
@StaticDropdown
@Table(name = "ESPDTP", prefix = "EJ", useDirtyChecking = false)
public class DocumentType extends BaseBusinessBeanWithStatus<DocumentType> {

	private static final long serialVersionUID = -2886387847092440586L;

	/**
	 * This is the only key column, one character wide, so fetchByPk needs just this value.
	 */
	@Column(name = "EJDTP", key = true, length = 1)
	@NotNull
	public final Property<String> id = ObservableProperty.<String>create();

	@Column(name = "EJDSC", length = 30)
	@NotNull
	public final Property<String> description = ObservableProperty.<String>create();

	/**
	 * Every instance is bound to the container as it is built, including Meta below.
	 */
	public DocumentType() {
		BeanContainer.bind(this);
	}

	@Override
	public String getVisualId() {
		return description.get();
	}

	/**
	 * Contexts are looked up once per class. Names not declared in this class, such as
	 * creationUser and status, are looked up the same way, so the context must also cover
	 * properties beyond the two fields here.
	 */
	public static final BeanContext $BeanContext;
	public static final IPropertyContext $visualId;
	public static final IPropertyContext $creationUser;
	public static final IPropertyContext $creationDate;
	public static final IPropertyContext $creationTime;
	public static final IPropertyContext $lastChangeUser;
	public static final IPropertyContext $lastChangeDate;
	public static final IPropertyContext $lastChangeTime;
	public static final IPropertyContext $creationTimestamp;
	public static final IPropertyContext $lastChangeTimestamp;
	public static final IPropertyContext $status;
	public static final IPropertyContext $id;
	public static final IPropertyContext $description;

	static {
		$BeanContext = BeanContainer.get().getContext(DocumentType.class);
		$visualId = $BeanContext.getProperty("visualId");
		$creationUser = $BeanContext.getProperty("creationUser");
		$creationDate = $BeanContext.getProperty("creationDate");
		$creationTime = $BeanContext.getProperty("creationTime");
		$lastChangeUser = $BeanContext.getProperty("lastChangeUser");
		$lastChangeDate = $BeanContext.getProperty("lastChangeDate");
		$lastChangeTime = $BeanContext.getProperty("lastChangeTime");
		$creationTimestamp = $BeanContext.getProperty("creationTimestamp");
		$lastChangeTimestamp = $BeanContext.getProperty("lastChangeTimestamp");
		$status = $BeanContext.getProperty("status");
		$id = $BeanContext.getProperty("id");
		$description = $BeanContext.getProperty("description");
	}

	public String getId() {
		return id.get();
	}

	public void setId(String id) {
		this.id.set(id);
	}

	public String getDescription() {
		return description.get();
	}

	public void setDescription(String description) {
		this.description.set(description);
	}

	/**
	 * Meta is created after the static block because static initializers run in textual order, so
	 * the contexts above already exist when this instance is bound.
	 */
	public static final DocumentType Meta = new DocumentType();

	public static DocumentType fetchByPk(String id) {
		return CurrentSession.get().fetchByPK(DocumentType.class, id);
	}

	public static Query<DocumentType> select(String where, Object...params) {
		return CurrentSession.get().select(DocumentType.class, where, params);
	}

	/**
	 * Unlike select and fetchByPk, which use CurrentSession, this goes through the ScanningDao
	 * obtained from the DependencyInjector.
	 */
	public static List<DocumentType> selectAll() {
		return DependencyInjector.getInstance(ScanningDao.class).selectAll(DocumentType.class);
	}

	/**
	 * Runs the same query as select and returns its first row via ListX.getFirst, so any further
	 * matches are ignored.
	 */
	public static DocumentType fetch(String where, Object...params) {
		return ListX.getFirst(select(where, params));
	}

}
