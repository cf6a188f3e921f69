/*
 * Lets a bean expose its associated CDLEntity through one getter.
 */
package com.valraria.corp;

import com.valraria.corp.cdl.CDLEntity;

public interface HasCDLEntity {

	CDLEntity getCDLEntity();

}
