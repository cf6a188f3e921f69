/*
 * Holds one diagnosis code's description, gender and icd9 flag, as filled by the database loader.
 */
package com.valraria.corp.dto;

public class CptDiagnosis extends CptCode {
   private static final long serialVersionUID = -8271947163304213539L;

   private String _description;
   private String _gender;
   /**
    * True when the loader read Y, in any letter case, from the EOICD9FLG column.
    */
   private boolean _icd9;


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
   public boolean isIcd9() {
      return _icd9;
   }
   public void setIcd9(boolean icd9) {
      this._icd9 = icd9;
   }


}
