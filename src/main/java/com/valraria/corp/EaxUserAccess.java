/*
 * Maps one row of EHUSAC linking a User to an EaxTask, with the pair forming the key, plus a
 * status reference and an integer sequence. Construction binds the bean, the static block resolves
 * contexts by field name, and static helpers read rows through the current session or the
 * ScanningDao.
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

@Table(name = "EHUSAC", prefix = "U2")
public class EaxUserAccess extends BaseBusinessBean<EaxUserAccess> {

	private static final long serialVersionUID = 4587582625627219165L;

	/**
	 * Key columns here declare no length, unlike the other tables shown, and both hold references
	 * to other beans.
	 */
	@Column(suffix = "INTN", key = true)
	public final Property<User> user = ObservableProperty.<User>create();

	@Column(suffix = "TASK", key = true)
	public final Property<EaxTask> task = ObservableProperty.<EaxTask>create();

	@Column(suffix = "STTS")
	public final Property<EaxTask> status = ObservableProperty.<EaxTask>create();

	/**
	 * The name seqeuence is spelled this way in the field, its getter and setter, and the context
	 * lookup string, which must all agree.
	 */
	@Column(suffix = "TKSQ")
	public final Property<Integer> seqeuence = ObservableProperty.<Integer>create();

	public EaxUserAccess() {
		BeanContainer.bind(this);
	}

	/**
	 * Contexts for visualId and the four fields are resolved once per class.
	 */
	public static final BeanContext $BeanContext;
	public static final IPropertyContext $visualId;
	public static final IPropertyContext $user;
	public static final IPropertyContext $task;
	public static final IPropertyContext $status;
	public static final IPropertyContext $seqeuence;

	static {
		$BeanContext = BeanContainer.get().getContext(EaxUserAccess.class);
		$visualId = $BeanContext.getProperty("visualId");
		$user = $BeanContext.getProperty("user");
		$task = $BeanContext.getProperty("task");
		$status = $BeanContext.getProperty("status");
		$seqeuence = $BeanContext.getProperty("seqeuence");
	}

	public User getUser() {
		return user.get();
	}

	public void setUser(User user) {
		this.user.set(user);
	}

	public EaxTask getTask() {
		return task.get();
	}

	public void setTask(EaxTask task) {
		this.task.set(task);
	}

	public EaxTask getStatus() {
		return status.get();
	}

	public void setStatus(EaxTask task) {
		this.status.set(task);
	}

	public Integer getSeqeuence() {
		return seqeuence.get();
	}

	public void setSeqeuence(Integer seqeuence) {
		this.seqeuence.set(seqeuence);
	}

	/**
	 * Meta follows the static block in textual order, so the contexts exist when it is bound.
	 */
	public static final EaxUserAccess Meta = new EaxUserAccess();

	/**
	 * Takes the user and task key values as strings in key order, user first.
	 */
	public static EaxUserAccess fetchByPk(String user, String task) {
		return CurrentSession.get().fetchByPK(EaxUserAccess.class, user, task);
	}

	public static Query<EaxUserAccess> select(String where, Object...params) {
		return CurrentSession.get().select(EaxUserAccess.class, where, params);
	}

	/**
	 * Reads all rows via the ScanningDao rather than the current session.
	 */
	public static List<EaxUserAccess> selectAll() {
		return DependencyInjector.getInstance(ScanningDao.class).selectAll(EaxUserAccess.class);
	}

	/**
	 * Returns only the first row of select's result, via ListX.getFirst.
	 */
	public static EaxUserAccess fetch(String where, Object...params) {
		return ListX.getFirst(select(where, params));
	}

}
