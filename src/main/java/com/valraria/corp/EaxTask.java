/*
 * Maps one row of XXTASK, keyed by a task id of up to 15 characters. Each row carries a status,
 * url, type, entity, secure, menu, new-window and locked flag, plus a description. Every property
 * field except the key, which starts unset, begins with a fixed default, such as "10" for status
 * and "*NONE" for entity. The constructor binds the bean to the BeanContainer, the static block
 * resolves one context per field by name, and static helpers read rows through the current session
 * or the ScanningDao.
 */
package com.valraria.corp;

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

@Table(name = "XXTASK", prefix = "XT")
public class EaxTask extends BaseBusinessBean<EaxTask> {

	private static final long serialVersionUID = -6107659658047541437L;

	@Column(suffix = "TASK", key = true, length = 15)
	public final Property<String> id = ObservableProperty.<String>create();

	/**
	 * The status, type, entity, secure, menu and locked fields are protected, yet their public
	 * getters and setters and their $ contexts expose them all the same.
	 */
	@Column(suffix = "STTS", length = 2)
	protected final Property<String> status = ObservableProperty.<String>create("10");

	@Column(suffix = "TURL", length = 80)
	public final Property<String> url = ObservableProperty.<String>create("");

	/**
	 * The type default is one character, although the column allows two.
	 */
	@Column(suffix = "PTTY", length = 2)
	protected final Property<String> type = ObservableProperty.<String>create("H");

	/**
	 * The entity default *NONE fills all five characters of its column.
	 */
	@Column(suffix = "BENT", length = 5)
	protected final Property<String> entity = ObservableProperty.<String>create("*NONE");

	@Column(suffix = "SECR", length = 2)
	protected final Property<String> secure = ObservableProperty.<String>create("N");

	@Column(suffix = "PTDS", length = 80)
	public final Property<String> description = ObservableProperty.<String>create("");

	@Column(suffix = "MENU", length = 1)
	protected final Property<String> menu = ObservableProperty.<String>create("Y");

	@Column(suffix = "NWIN", length = 1)
	public final Property<String> newWindow = ObservableProperty.<String>create("N");

	@Column(suffix = "LCKD", length = 1)
	protected final Property<String> locked = ObservableProperty.<String>create("N");

	/**
	 * Binds each instance, including Meta, to the container as it is created.
	 */
	public EaxTask() {
		BeanContainer.bind(this);
	}

	public static final BeanContext $BeanContext;
	/**
	 * visualId is not declared here, but it is resolved by name just like the ten field contexts
	 * that follow.
	 */
	public static final IPropertyContext $visualId;
	public static final IPropertyContext $id;
	public static final IPropertyContext $status;
	public static final IPropertyContext $url;
	public static final IPropertyContext $type;
	public static final IPropertyContext $entity;
	public static final IPropertyContext $secure;
	public static final IPropertyContext $description;
	public static final IPropertyContext $menu;
	public static final IPropertyContext $newWindow;
	public static final IPropertyContext $locked;

	static {
		$BeanContext = BeanContainer.get().getContext(EaxTask.class);
		$visualId = $BeanContext.getProperty("visualId");
		$id = $BeanContext.getProperty("id");
		$status = $BeanContext.getProperty("status");
		$url = $BeanContext.getProperty("url");
		$type = $BeanContext.getProperty("type");
		$entity = $BeanContext.getProperty("entity");
		$secure = $BeanContext.getProperty("secure");
		$description = $BeanContext.getProperty("description");
		$menu = $BeanContext.getProperty("menu");
		$newWindow = $BeanContext.getProperty("newWindow");
		$locked = $BeanContext.getProperty("locked");
	}

	public String getId() {
		return id.get();
	}

	public void setId(String id) {
		this.id.set(id);
	}

	public String getStatus() {
		return status.get();
	}

	public void setStatus(String status) {
		this.status.set(status);
	}

	public String getUrl() {
		return url.get();
	}

	public void setUrl(String url) {
		this.url.set(url);
	}

	public String getType() {
		return type.get();
	}

	public void setType(String type) {
		this.type.set(type);
	}

	public String getEntity() {
		return entity.get();
	}

	public void setEntity(String entity) {
		this.entity.set(entity);
	}

	public String getSecure() {
		return secure.get();
	}

	public void setSecure(String secure) {
		this.secure.set(secure);
	}

	public String getDescription() {
		return description.get();
	}

	public void setDescription(String description) {
		this.description.set(description);
	}

	public String getMenu() {
		return menu.get();
	}

	public void setMenu(String menu) {
		this.menu.set(menu);
	}

	public String getNewWindow() {
		return newWindow.get();
	}

	public void setNewWindow(String newWindow) {
		this.newWindow.set(newWindow);
	}

	public String getLocked() {
		return locked.get();
	}

	public void setLocked(String locked) {
		this.locked.set(locked);
	}

	/**
	 * Meta is built after the static block because static initializers run in textual order, so
	 * its binding finds the contexts ready.
	 */
	public static final EaxTask Meta = new EaxTask();

	/**
	 * The key is a single column, so one task id identifies a row.
	 */
	public static EaxTask fetchByPk(String id) {
		return CurrentSession.get().fetchByPK(EaxTask.class, id);
	}

	/**
	 * Queries through the session returned by CurrentSession.get(), passing where and params on
	 * unchanged.
	 */
	public static Query<EaxTask> select(String where, Object...params) {
		return CurrentSession.get().select(EaxTask.class, where, params);
	}

	/**
	 * Loads every row through the ScanningDao from the DependencyInjector, not through the current
	 * session.
	 */
	public static List<EaxTask> selectAll() {
		return DependencyInjector.getInstance(ScanningDao.class).selectAll(EaxTask.class);
	}

	/**
	 * Takes the first row of select via ListX.getFirst, so later matches for the same where clause
	 * are ignored.
	 */
	public static EaxTask fetch(String where, Object...params) {
		return ListX.getFirst(select(where, params));
	}

}
