/*
 * Common generic base of the secure send beans, adding only serialVersionUID.
 */
package com.valraria.core.securesend;

import com.valraria.corp.BaseBusinessBean;

public class SSBaseBean<T extends SSBaseBean<T>> extends BaseBusinessBean<T> {

	private static final long serialVersionUID = 4905568474543312140L;

}
