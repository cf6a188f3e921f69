/*
 * Holds the company, division, location, batch type, patient number, encounter and doctor values
 * for a correspondence scan, and turns the raw strings into forms callers can use. Values arrive
 * as plain strings through the full constructor or the setters. resolvePatientNumberString pads
 * whichever patient field is set to a width of 12. resolveEncounter parses the encounter as a
 * number and falls back to zero.
 */
package com.valraria.scanning.app.client.beans;

import net.model3.logging.Log;
import net.model3.logging.LogHelper;

public class CorrespondenceScanningInfo {
  private static final Log logger = LogHelper.getLog();

  public CorrespondenceScanningInfo() {
  }

  public CorrespondenceScanningInfo(String company, String division, String location, String batchType,
                              String patientL, String patientR,
                              String encounter,
                              String doctor) {
    this.company = company;
    this.division = division;
    this.location = location;
    this.batchType = batchType;
    this.patientL = patientL;
    this.patientR = patientR;
    this.encounter = encounter;
    this.doctor = doctor;
  }

  String company;
  String division;
  String location;
  String batchType;

  /**
   * At most one of these two may be non-null when resolvePatientNumberString runs. The one that is
   * set decides which side gets the padding, and setting both makes that method throw.
   */
  String patientL;
  String patientR;

  String encounter;
  String doctor;
  
  /** Pads the left- or right-justified patient number to a fixed width of 12 characters. */
  public String resolvePatientNumberString()  {
    
    int patnlen=12;
    int i,plen;
    
    String parm_rt = getPatientR();
    String parm_lt = getPatientL();
    
    StringBuilder ssp = new StringBuilder();
    if (parm_lt!=null && parm_rt!=null) 
      throw new RuntimeException("you can not have both patientL and patientR args being passed at the same time. patientR='"+parm_rt+"', patientL='"+parm_lt+"'");    
    else if (parm_lt!=null)  {
       // Left-justified: the value comes first and spaces fill the rest, so "123" becomes "123"
       // followed by 9 spaces. A value of 12 or more characters gets no padding and is not cut.
       plen=parm_lt.length();
       ssp.append(parm_lt);
       for (i=0; i<(patnlen-plen); i++) 
         ssp.append(" ");
    } else if (parm_rt!=null)  {
       // Right-justified: the spaces come first, so "123" becomes 9 spaces followed by "123".
       plen=parm_rt.length();
       for (i=0; i<(patnlen-plen); i++) 
         ssp.append(" ");       
       ssp.append(parm_rt);         
    }
    
    // If neither patient field is set, this returns an empty string.
    return ssp.toString();
  }

  public Long resolveEncounter()  {   
    String str_enc_parm = getEncounter();
    // A null encounter and an unparseable one such as "A12" both give 0, and only the second logs
    // a warning. Callers cannot tell a missing encounter from encounter 0.
    Long enc = 0L;
    if (str_enc_parm!=null)  {
      try {
        enc = Long.parseLong(str_enc_parm);
      } catch (Exception e)  {
        logger.warn("resolveEncounter -- error parsing encounter system parm '{}' as a Long", str_enc_parm);
        enc=0L;
      }
    }  
    return enc;
  }



  public String getCompany() { return company; }
  public void setCompany(String _company) { this.company=_company; }
  
  public String getDivision() { return division; }  
  public void setDivision(String _division) { this.division=_division; }
  
  public String getLocation() { return location; }  
  public void setLocation(String _location) { this.location=_location; }
  
  public String getBatchType() { return batchType; }  
  public void setBatchType(String _batchType) { this.batchType=_batchType; }
  
  public String getPatientL() { return patientL; }  
  public void setPatientL(String _patientL) { this.patientL=_patientL; }

  public String getPatientR() { return patientR; }
  public void setPatientR(String _patientR) { this.patientR=_patientR; }
  
  public String getEncounter() { return encounter; }
  public void setEncounter(String _encounter) { this.encounter=_encounter; }

  public String getDoctor() { return doctor; }
  public void setDoctor(String _doctor) { this.doctor=_doctor; }


}
