/*
 * Gives every ORM bean an identity based on its primary key, plus a session-backed lifecycle. The
 * key is asked of the current session once and then cached, and toString, hashCode, equals and
 * compareTo all use that cached key. Insert, update, delete and refresh go to the current session,
 * and its callbacks flip the persisted flag. Serialization swaps in a flattened form, and
 * readResolve rebinds the bean when it is read back.
 */
package com.valraria.corp;

import com.valraria.scanning.rpc.FlattenedBeanPropsObject;

import java.io.Serializable;
import java.util.Arrays;

import net.java.dev.properties.annotations.VirtualProperty;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.EntityPersister;
import net.java.dev.properties.jdbc.SessionConfiguration;
import net.model3.guice.DependencyInjector;
import net.model3.lang.ClassX;
import net.model3.lang.ObjectX;
import net.model3.lang.StringX;

public abstract class BaseBusinessBean<T extends BaseBusinessBean<T>> implements Serializable, OrmBean, Comparable<T> {

	private static final long serialVersionUID = 1449404378009560217L;

	/**
	 * The key is cached after the first loading call and never reloaded by itself. If key columns
	 * change later, only setPrimaryKey replaces the old key seen by the identity methods.
	 */
	private Object[] _primaryKey;

	private boolean _persisted = false;

	/**
	 * Returns the primary key of this object by lazily loading it from ORM mapper.
	 */
	public Object[] getPrimaryKey() {
		return getPrimaryKey(true);
	}

	/**
	 * Returns the primary key from the first invocation or null if param load is false and there was no prior call to
	 * getPrimaryKey with param load as true.
	 */
	public Object[] getPrimaryKey(boolean load) {
		// With load false nothing reaches the session, so this reads the key without a database
		// call.
		if (_primaryKey == null && load)
			_primaryKey = CurrentSession.get().getPrimaryKey(this);
		return _primaryKey;
	}

	public void setPrimaryKey(Object[] primaryKey) {
		_primaryKey = primaryKey;
	}

	@Override
	public String toString() {
		return getVisualId();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Loads the key if it is not yet cached, so hashing a bean can need a current session.
		result = prime * result + Arrays.hashCode(getPrimaryKey());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The classes must match exactly: beans of different subclasses with equal keys are
		// unequal.
		if (getClass() != obj.getClass())
			return false;
		@SuppressWarnings("rawtypes")
		BaseBusinessBean other = (BaseBusinessBean) obj;
		if (!Arrays.equals(this.getPrimaryKey(), other.getPrimaryKey()))
			return false;
		return true;
	}

	@VirtualProperty
	public String getVisualId() {
		// Joins the key parts with commas inside brackets, after the class's short name.
		return ClassX.getShortName(getClass()) + "[" + StringX.join(getPrimaryKey(), ",") + "]";
	}

	@Override
	public boolean isPersisted() {
		return this._persisted;
	}

	public Object writeReplace() {
		// Serialization writes a FlattenedBeanPropsObject in place of this bean.
		return new FlattenedBeanPropsObject(this);
	}

	public Object readResolve() {
		// Deserialized beans skip their constructors, so their properties are bound to the
		// container here before use.
		BeanContainer.bind(this);
		return this;
	}

	@Override
	public int compareTo(T o) {
		return ObjectX.compareTo(getPrimaryKey(), o.getPrimaryKey());
	}

	public EntityPersister<T> getPersister() {
		return DependencyInjector.getInstance(SessionConfiguration.class)
				.getPersister(getClass());
	}
	
	/**
	 * The empty pre hooks let subclasses, such as the audit-trail base, stamp fields just before
	 * the session writes.
	 */
	@Override
	public void preInsert() {
	}

	@Override
	public void preUpdate() {
	}

	@Override
	public void preDelete() {
	}

	@Override
	public void postInsert() {
		// _persisted becomes true after an insert or a load and false after a delete. Updates
		// leave it unchanged.
		_persisted = true;
	}

	@Override
	public void postLoad() {
		_persisted = true;
	}

	@Override
	public void postUpdate() {
	}

	@Override
	public void postDelete() {
		_persisted = false;
	}

	@Override
	public void delete() {
		CurrentSession.get().delete(this);
	}

	@Override
	public void insert() {
		CurrentSession.get().insert(this);
	}

	@Override
	public void refresh() {
		CurrentSession.get().refresh(this, true);
	}

	@Override
	public void update() {
		CurrentSession.get().update(this);
	}

}
