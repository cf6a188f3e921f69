package com.valraria.corp.dto;

import java.sql.Date;

import net.model3.chrono.DateOnly;

/**
 * The code is copied from the linked procedure, and the description is read from it on each call.
 */
public class CptAsaProcedure extends CptCode {
   private static final long serialVersionUID = -8717324923721547295L;

   private int _timesPerformed;

   private CptProcedure _procedure;
   private Date _effectiveDate;
   private Date _expiryDate;

   public CptAsaProcedure(CptProcedure proc, int timesPerformed, Date effectiveDate, Date expiryDate) {
      _timesPerformed = timesPerformed;
      _procedure = proc;
      setCode(_procedure.getCode());
      _effectiveDate = effectiveDate;
      _expiryDate = expiryDate;
   }


   public int getTimesPerformed() {
      return _timesPerformed;
   }

   public String getDescription() {
      return _procedure.getDescription();
   }


   /**
    * @param effectiveDate the date on which the ASA procedure is performed.
    * @return true if the date represented by the {@link DateOnly} object is inclusively between
    * the effective date and the expiry date.
    */
   public boolean isInEffect(DateOnly effectiveDate) {
      long start = _effectiveDate.getTime();
      long end   = _expiryDate.getTime();
      long eDate = effectiveDate.inMillis();
      if (eDate >= start && eDate <= end) {
         return true;
      }

      return false;
   }
}
