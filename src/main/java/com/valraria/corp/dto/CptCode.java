package com.valraria.corp.dto;

import com.valraria.corp.Company;

import java.io.Serializable;

import net.java.dev.properties.jdbc.CurrentSession;

/**
 * This is the base class that represents a code of a company.
 *
 */
public class CptCode implements Serializable {
   private static final long serialVersionUID = 4638270031262313237L;
   private String _code;
   /**
    * Both parent links are transient, so they are null after deserialization until set again.
    */
   private transient CompanyCPTCodes _companyCPTCodes;
   private transient Company _company;




   public String getCode() {
      return _code;
   }

   public void setCode(String code) {
      this._code = code;
   }

   /**
    * This provides access to the object that holds this object.  One of the benefits
    * of navigating to the parent object is that this allows one to navigate to sibling objects
    *
    * For example, consider that you want the siblings of the object:
    *
    * <pre>
    *    code.getCompanyCPTCodes().lookupProcedure(anotherCode);
    * </pre>
    *
    *
    * @return the object used to retrieve this instance
    */
   public CompanyCPTCodes getCompanyCPTCodes() {
      return _companyCPTCodes;
   }

   public void setCompanyCPTCodes(CompanyCPTCodes companyCPTCodes) {
      this._companyCPTCodes = companyCPTCodes;
   }


   public Company getCompany() {
      if (_company == null) {
         // Needs the parent codes object and a current session; this fails if the parent is null.
         _company = CurrentSession.get().fetchByPK(Company.class, getCompanyCPTCodes().getCompanyCode());
      }
      return _company;
   }


   /**
    * The key is made of the company code and then this code.
    */
   public Object[] getPrimaryKey() {
      return new Object[] {getCompanyCPTCodes().getCompanyCode(), getCode()};
   }

}
