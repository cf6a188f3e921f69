/*
 * Contract for fetching one page of values for a property, given the owner, object, JSON data,
 * start offset and page size.
 */
package com.valraria.datamodel;

import java.util.List;

import net.java.dev.properties.container.IPropertyContext;
import net.model3.json.JSONObject;

public interface Selector<T, U> {
  List<U> select(Object owner, T object, JSONObject jsonData, IPropertyContext property, int start, int pageSize) throws Exception;

}
