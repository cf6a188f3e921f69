/*
 * Implements bean deletion by passing the bean's class and primary key to the class-and-key delete
 * overload, which subclasses must implement.
 */
package com.valraria.scanning.dao;

import com.valraria.corp.BaseBusinessBean;

abstract public class AbstractScanningDao implements ScanningDao {

	@Override
	public <T extends BaseBusinessBean<T>> void delete(BaseBusinessBean<T> bean) {
		delete(bean.getClass(), bean.getPrimaryKey());
	}

}
