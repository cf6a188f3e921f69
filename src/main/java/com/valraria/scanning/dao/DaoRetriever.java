package com.valraria.scanning.dao;

import com.valraria.corp.BaseBusinessBean;

import net.model3.lang.StringX;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;

/**
 * This is used to retrieve only one thing from the DAO (though the thing is expected
 * to come from a DB query and possibly be a List.)
 * It just handles the very common case of wanting to query once and cache the result.
 */
public class DaoRetriever<T extends BaseBusinessBean<T>> {
	private static final Log logger = LogHelper.getLog();
	private Class<T> _class;
	private Object[] _primaryKey;
	private T _retrievedItem;
	private boolean _warningHasBeenLogged = false;

	public DaoRetriever(Class<T> clazz, Object... primaryKey) {
		_class = clazz;
		_primaryKey = primaryKey;
	}

	/**
	 * This probably should be run in the background, asynchronously.
	 */
	public T get() {
		if (_retrievedItem == null) {
			if (_primaryKey[0].equals("CDR"))
				_primaryKey.toString();
			_retrievedItem = ScanningDao.Impl.get().fetch(_class, _primaryKey);
			if (_retrievedItem == null) {
				if (_warningHasBeenLogged == false) {
					_warningHasBeenLogged = true;
					logger.warn("unable to find [{}] - {}", StringX.join(_primaryKey, ","), _class.getName());
				}
			}
		}
		return _retrievedItem;
	}

	static public <U extends BaseBusinessBean<U>> DaoRetriever<U> create(Class<U> clazz, Object... primaryKey) {
		return new DaoRetriever<U>(clazz, primaryKey);
	}

}
