package com.valraria.corp.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.model3.util.DateX;

/**
 *
 * When you load an instance you will find at its disposal the full list of CPT/CCS codes for a given company.
 *
 */
public class CompanyCPTCodes implements Serializable {
   private static final long serialVersionUID = -6661146905156295657L;

   private DateX _lastUpdate;
   private DateX _creation;
   private String _companyCode;
   private List<CptProcedure> _procedures;
   private List<CptModifier> _modifiers;
   private List<CptDiagnosis> _diagnosis;
   /**
    * Transient, so it is rebuilt from the procedure list after deserialization; it is built once
    * and not refreshed if the procedure list is later replaced or changed.
    */
   private transient Map<String, CptProcedure> _proceduresMap;


   interface DateGetter {
      DateX getDate();
   }

   /**
    * @return a map of all procedures keyed by the cpt code
    */
   public Map<String, CptProcedure> getProceduresMap() {
      // Built lazily on first use. A duplicate code keeps the last procedure in list order, and
      // keys are used untrimmed, unlike diagnosis and modifier lookups.
      if (_proceduresMap == null) {
         Map<String,CptProcedure> map = new HashMap<String, CptProcedure>();
         for (CptProcedure p : getProcedures()) {
            map.put(p.getCode(), p);
         }
         _proceduresMap = map;
      }
      return _proceduresMap;
   }

   /**
    * @return the code of company to which this CompanyCPTCodes applies
    */
   public String getCompanyCode() {
      return _companyCode;
   }



   public void setCompanyCode(String company) {
      this._companyCode = company;
   }


   /**
    * @return all of the diagnoses that are present in this company
    */
   public List<CptDiagnosis> getDiagnosis() {
      // A missing list is replaced with an empty one, so callers never see null.
      if (_diagnosis == null) {
         _diagnosis = new ArrayList<CptDiagnosis>();
      }

      return _diagnosis;
   }


   /**
    * @return all the modifiers that are used in this company
    */
   public List<CptModifier> getModifiers() {
      if (_modifiers == null) {
         _modifiers = new ArrayList<CptModifier>();
      }

      return _modifiers;
   }


   /**
    * @return the list of procedures for this company
    */
   public List<CptProcedure> getProcedures() {
      if (_procedures == null) {
         _procedures = new ArrayList<CptProcedure>();
      }

      return _procedures;
   }

   /**
    *
    * This is a convenience method that allows you to look up the description
    * of a cpt code.  If the code is unknown to the company null will be returned
    *
    * @param type must be a subtype of {@link CptCode}.
    * @param code is the code your look the cpt code
    * @return the code of the requested type
    */
   public <T extends CptCode>  T lookup(Class<T> type, String code) {
      // Checks run diagnosis, modifier, procedure in that order, and any other subtype of CptCode
      // throws.
      if (CptDiagnosis.class.isAssignableFrom(type)) {
         return (T)lookupDiagnosis(code);
      }
      if (CptModifier.class.isAssignableFrom(type)) {
         return (T)lookupModifier(code);
      }
      if (CptProcedure.class.isAssignableFrom(type)) {
         return (T)lookupProcedure(code);
      }

      throw new RuntimeException("don't know how to handler type " + type.getName());
   }




   /**
    * @param code
    * @return the requested code object or null if the code is not present in the
    * category designator by the method name
    */
   public CptProcedure lookupProcedure(String code) {
      return getProceduresMap().get(code);
   }

   public CptDiagnosis lookupDiagnosis(String code) {
      return lookupMedicalCode(getDiagnosis(), code);
   }

   public CptModifier lookupModifier(String code) {
      return lookupMedicalCode(getModifiers(), code);
   }

   /**
    * Linear scan comparing trimmed codes on both sides, so padded codes still match. A null code,
    * or an item with a null code, throws NullPointerException.
    */
   private <T extends CptCode>  T lookupMedicalCode(List<T> list, String code) {
      for (CptCode item : list) {
         if (code.trim().equals(item.getCode().trim())) {
            return (T) item;
         }
      }
      return null;
   }


   public void setDiagnosis(List<CptDiagnosis> diagnosis) {
      this._diagnosis = diagnosis;
   }

   public void setModifiers(List<CptModifier> modifiers) {
      this._modifiers = modifiers;
   }

   public void setProcedures(List<CptProcedure> procedures) {
      this._procedures = procedures;
   }

   public DateX getCreation() {
      return _creation;
   }

   public void setCreation(DateX creation) {
      this._creation = creation;
   }

   public DateX getLastUpdate() {
      return _lastUpdate;
   }

   public void setLastUpdate(DateX lastUpdate) {
      this._lastUpdate = lastUpdate;
   }




}
