/*
 * Lists the business entity kinds, each paired with the short code it is stored under, and
 * registers BusinessEntityIdHandler as the type handler for them.
 */
package com.valraria.corp;

import com.valraria.corp.orm.BusinessEntityIdHandler;

import net.java.dev.properties.annotations.Bean;

@Bean(typeHandler=BusinessEntityIdHandler.class)
public enum BusinessEntityId {

   CompanyDivisionLOS("CDL"),
   Role("ROLE"),
   BatchType("BTP"),
   ;
   
   private String _databaseId;
   
   private BusinessEntityId(String databaseId) {
      _databaseId = databaseId;
   }
   
   public String getDatabaseId() {
      return _databaseId;
   }
   
}
