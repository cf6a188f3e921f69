/*
 * Carries one scan batch's settings as public fields: company, division, user, batch type, flags
 * for which fields to show or require, and two lists of string pairs.
 */
package com.valraria.corp.dto;

import java.io.Serializable;
import java.util.List;

import net.model3.collections.ListX;
import net.model3.lang.Pair;

public class ScanBatchDTO implements Serializable
{
   /**
    * Final, so callers fill these lists in place rather than replace them.
    */
   public final List<Pair<String,String>> conditionCodes = ListX.create();
   public final List<Pair<String,String>> transportReasons = ListX.create();

   public String company;
   public String division;
   public String ovruser;
   public boolean showAmbulanceFields = false;
   public boolean mandatoryDoctor = false;
   public boolean mandatoryAccessionNum = false;
   public boolean showMedicalRecordNum = false;
   public boolean validatePracticeGroup = false;
   public String batchType;
}
