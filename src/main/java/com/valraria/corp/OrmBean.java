/*
 * Contract for beans that persist themselves: insert, update, delete, refresh, persisted state and
 * lifecycle hooks.
 */
package com.valraria.corp;

public interface OrmBean {

	boolean isPersisted();

	void preInsert();

	void preUpdate();

	void preDelete();

	void postInsert();

	void postLoad();

	void postUpdate();

	void postDelete();

	void insert();

	void update();

	void delete();

	void refresh();

}
