/*
 * Exposes a patient file id and accepts a PatientFile to set.
 */
package com.valraria.corp;

public interface HasPatientFileId {

	Long getPatientFileId();

	void setPatientFile(PatientFile p);

}
