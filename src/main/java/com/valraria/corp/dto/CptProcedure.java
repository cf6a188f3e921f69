package com.valraria.corp.dto;

import java.sql.Date;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.model3.chrono.DateOnly;
import net.model3.collections.ListX;
import net.model3.collections.SetX;

public class CptProcedure extends CptCode {
   private static final long serialVersionUID = -8925237749087201071L;

   private String _description;
   private String _gender;
   private int _timesPerformed;
   private String _typeOfService;

   private List<CptAsaProcedure> _asaProcedureList;

   public String getDescription() {
      return _description;
   }
   public void setDescription(String description) {
      this._description = description;
   }
   public String getGender() {
      return _gender;
   }
   public void setGender(String gender) {
      this._gender = gender;
   }
   public int getTimesPerformed() {
      return _timesPerformed;
   }
   public void setTimesPerformed(int timesPerformed) {
      this._timesPerformed = timesPerformed;
   }
   public String getTypeOfService() {
      return _typeOfService;
   }
   public void setTypeOfService(String typeOfService) {
      this._typeOfService = typeOfService;
   }




   /**
    * Returns the number of ASA procedures that are in effect on the given date.
    *
    *
    * @param effectiveDate the date on which the ASA procedure is performed.
    * @return the number of procedures that are "in-effect" given the provided state of affairs.  If an error
    * occurs then 0 will be returned.
    */
   public int getAsaProcedureCount(DateOnly effectiveDate) {
      // A null date, or ASA dates that are null, are caught here and reported as 0.
      try {
         if (_asaProcedureList == null || _asaProcedureList.size() == 0) {
            return 0;
         } else {
            return getAsaProcedureList(effectiveDate).size();
         }
      } catch (NullPointerException e) {
         return 0;
      }
   }


   /**
    * @param code the procedure to lookup
    * @param effectiveDate the date on which the ASA procedure is occurred.
    * @return the matching procedure if it is an effect for the given date.  If no matching ASA procedure
    * is found then null will be returned.
    */
   public CptAsaProcedure getAsaProcedure(String code, DateOnly effectiveDate) {
      for (CptAsaProcedure asa : getAsaProcedureList(effectiveDate)) {
         if (code.equals(asa.getCode())) {
            return asa;
         }
      }
      return null;
   }

   /**
    * @param effectiveDate the date on which the ASA procedures are in effect.  This value is NOT optional.
    * @return a list of all of the ASA procedures for this procedure that are in effect on the given date.
    */
   public List<CptAsaProcedure> getAsaProcedureList(DateOnly effectiveDate) {
      // Keeps only the first in-effect entry for each code, in list order.
      List<CptAsaProcedure> list = ListX.create();
      Set<String> existing = SetX.create();
      for (CptAsaProcedure asa : getAllAsaProcedures()) {
         if (asa.isInEffect(effectiveDate) && !existing.contains(asa.getCode())) {
            existing.add(asa.getCode());
            list.add(asa);
         }
      }
      return list;
   }



   /**
    * @return all of the ASA procedures
    */
   private List<CptAsaProcedure> getAllAsaProcedures() {
      // When the list is null, the loop runs over an empty new list and adds nothing, so it
      // returns an empty list. The sort runs only on that first creation, not after
      // addAsaProcedure has added entries.
      if (_asaProcedureList == null) {
         _asaProcedureList = ListX.create();
         for (CptAsaProcedure asa : _asaProcedureList) {
            asa.setCompanyCPTCodes(getCompanyCPTCodes());
            _asaProcedureList.add(asa);
         }
         Collections.sort(_asaProcedureList, new Comparator<CptAsaProcedure>() {

            public int compare(CptAsaProcedure arg0, CptAsaProcedure arg1) {
               return arg0.getCode().compareTo(arg1.getCode());
            }
         });
      }
      return _asaProcedureList;
   }

   /**
    * The list is not sorted and not de-duplicated; getAsaProcedureList removes duplicate codes
    * when it reads.
    */
   public void addAsaProcedure(CptProcedure pro, int timesPerformed, Date effectiveDate, Date expirationDate) {
      if (_asaProcedureList == null) {
         _asaProcedureList = ListX.create();
      }
      CptAsaProcedure asa = new CptAsaProcedure(pro, timesPerformed, effectiveDate, expirationDate);
      _asaProcedureList.add(asa);
   }

}
