/*
 * Maps one row of the ESPDIRL table to a bean whose Property fields each carry a column suffix
 * and, for most text columns, a width, with JavaBeans getters and setters over those same
 * properties. Each row can point at a parent row, and the unstored path property walks that chain
 * on every read to build a slash-joined path. Key and where-clause lookups run through the current
 * session, while selectAll goes through a ScanningDao from the dependency injector. The
 * constructor binds each new instance to the bean container, and the static $ contexts describe
 * each property by name.
 */
package com.valraria.corp;

import com.valraria.corp.beanprops.LazyUid32Property;
import com.valraria.corp.beanprops.NotNull;
import com.valraria.scanning.dao.ScanningDao;

import java.util.List;

import net.java.dev.properties.Property;
import net.java.dev.properties.RProperty;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.model3.chrono.DateTime;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;

@Table(name="ESPDIRL", prefix = "IE")
public class PortalFile extends BaseBusinessBean<PortalFile> {
    private static final long serialVersionUID = -7821893880156596859L;

	/**
	 * The only key column, so fetchByPk passes a single-value key array.
	 */
	@Column(key=true, suffix = "UID", length = 32)
	@NotNull
	public final Property<String> uid = new LazyUid32Property();

	@Column(suffix = "TYPE", length = 1)
	@NotNull
	public final Property<String> type = ObservableProperty.create();

	// Full path built from the parent chain, joined with "/"
	public final transient RProperty<String> path = new ObservableProperty<String>(){
		private static final long serialVersionUID = 7984392125308650701L;

		@Override
		public String get(){
			// Recomputed on every read by recursing up the parent chain, so renaming any ancestor
			// changes the result at once; for a root docs with a child a holding b.txt, b.txt
			// returns docs/a/b.txt. The recursion stops only at an entry whose parent is null.
			if (parent.get() == null)
				return name.get();
			else
				return parent.get().path.get() + "/" + name.get();
		}
	};
	
	/**
	 * The empty default means a root with no name yields an empty path, and its child x yields /x.
	 */
	@Column(suffix = "NAME", length = 100)
	@NotNull
	public final Property<String> name = ObservableProperty.create("");

	@Column(suffix = "SIZE")
	@NotNull
	public final Property<Long> size = ObservableProperty.create(0L);

	@Column(suffix = "MD", length = 28000)
	@NotNull
	public final Property<String> metadata = ObservableProperty.create("");

	/**
	 * Stored as a reference to another PortalFile row, in a column as wide as its 32-long uid.
	 */
	@Column(suffix = "PARENT", length = 32)
	@NotNull
	public final Property<PortalFile> parent = ObservableProperty.create();


	@Column(suffix = "CREATED")
	@NotNull
	public final Property<DateTime> created = ObservableProperty.create();

	// Owned by user
	@Column(suffix = "OWNUSR")
	@NotNull
	public final Property<User> owningUser = ObservableProperty.create();

	// Owned by company
	@Column(suffix = "OWNCOMP", length = 4)
	public final Property<Company> owningCompanyId = ObservableProperty.create();

	// Owned by division
	@Column(suffix = "OWNDIV", length = 4)
	public final Property<String> owningDivisionId = ObservableProperty.create("");

	// Owned by location
	@Column(suffix = "OWNLOS", length = 4)
	public final Property<String> owningLocationId = ObservableProperty.create("");

	/**
	 * Binds this instance's property fields to the bean container; Meta below goes through this
	 * same constructor.
	 */
	public PortalFile() {
		BeanContainer.bind(this);
	}

	/**
	 * Each $ field below looks up a property by its field name as a string, so renaming a field
	 * means changing the matching string too.
	 */
	public static final BeanContext $BeanContext = BeanContainer.get().getContext(PortalFile.class);
	public static final IPropertyContext $visualId = $BeanContext.getProperty("visualId");
	public static final IPropertyContext $uid = $BeanContext.getProperty("uid");
	public static final IPropertyContext $type = $BeanContext.getProperty("type");
	public static final IPropertyContext $path = $BeanContext.getProperty("path");
	public static final IPropertyContext $name = $BeanContext.getProperty("name");
	public static final IPropertyContext $size = $BeanContext.getProperty("size");
	public static final IPropertyContext $metadata = $BeanContext.getProperty("metadata");
	public static final IPropertyContext $parent = $BeanContext.getProperty("parent");
	public static final IPropertyContext $created = $BeanContext.getProperty("created");
	public static final IPropertyContext $owningUser = $BeanContext.getProperty("owningUser");
	public static final IPropertyContext $owningCompanyId = $BeanContext.getProperty("owningCompanyId");
	public static final IPropertyContext $owningDivisionId = $BeanContext.getProperty("owningDivisionId");
	public static final IPropertyContext $owningLocationId = $BeanContext.getProperty("owningLocationId");

	public String getUid(){
		return uid.get();
	}
	public void setUid(String uid){
		this.uid.set(uid);
	}

	public String getType(){
		return type.get();
	}
	public void setType(String type){
		this.type.set(type);
	}

	/**
	 * No setter exists because the value is derived from name and the parent chain.
	 */
	public String getPath(){
		return path.get();
	}

	public String getName(){
		return name.get();
	}
	public void setName(String name){
		this.name.set(name);
	}	

	public Long getSize(){
		return size.get();
	}
	public void setSize(Long size){
		this.size.set(size);
	}	

	public String getMetadata(){
		return metadata.get();
	}
	public void setMetadata(String metadata){
		this.metadata.set(metadata);
	}	

	public PortalFile getParent(){
		return parent.get();
	}
	public void setParent(PortalFile parent){
		this.parent.set(parent);
	}

	public DateTime getCreated(){
		return created.get();
	}
	public void setCreated(DateTime created){
		this.created.set(created);
	}	

	public User getOwningUser(){
		return owningUser.get();
	}
	public void setOwningUser(User owningUser){
		this.owningUser.set(owningUser);
	}	

	public Company getOwningCompanyId(){
		return owningCompanyId.get();
	}
	public void setOwningCompanyId(Company owningCompanyId){
		this.owningCompanyId.set(owningCompanyId);
	}	

	public String getOwningDivisionId(){
		return owningDivisionId.get();
	}
	public void setOwningDivisionId(String owningDivisionId){
		this.owningDivisionId.set(owningDivisionId);
	}	

	public String getOwningLocationId(){
		return owningLocationId.get();
	}
	public void setOwningLocationId(String owningLocationId){
		this.owningLocationId.set(owningLocationId);
	}

	/**
	 * Created while the class initializes, after $BeanContext above, since static fields
	 * initialize in textual order.
	 */
	public static final PortalFile Meta = new PortalFile() ;

	public static PortalFile fetchByPk(String uid) {
		return CurrentSession.get().fetchByPK(PortalFile.class, new Object[]{uid});
	}

	public static Query<PortalFile> select(String where, Object...params){
		return CurrentSession.get().select(PortalFile.class, where, params);
	}

	/**
	 * Uses the injected ScanningDao rather than the current session that the other lookups use.
	 */
	public static List<PortalFile> selectAll(){
		return DependencyInjector.<ScanningDao>getInstance(ScanningDao.class).selectAll(PortalFile.class);
	}

	/**
	 * Keeps only the first row of the query; any further matches are dropped, so the where clause
	 * should single out one row or fix its order.
	 */
	public static PortalFile fetch(String where, Object... params) {
	    return ListX.getFirst(select(where, params));
	}

}
