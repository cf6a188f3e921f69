/*
 * A serializable holder pairing a user with lists of objects keyed by their class. getSelectAlls
 * returns the live map, so callers fill it in place.
 */
package com.valraria.scanning.dao;

import com.valraria.corp.User;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import net.model3.collections.MapX;

public class InitialDataLoad implements Serializable {
	private static final long serialVersionUID = 7898888534812593616L;

	User _user;
	Map<Class<?>, List<?>> _selectAlls = MapX.create();

	public Map<Class<?>, List<?>> getSelectAlls() {
		return _selectAlls;
	}

}
