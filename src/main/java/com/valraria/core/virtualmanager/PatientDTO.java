package com.valraria.core.virtualmanager;

import java.io.Serializable;

/**
 * One patient found by a patient lookup, sent from the server to the client. Every field defaults
 * to an empty string rather than null, as in ReferralDTO.
 */
public class PatientDTO implements Serializable {

	/**
	 * Client and server must hold the same serialVersionUID, or deserializing this class between
	 * them fails.
	 */
	private static final long	serialVersionUID	= 0L;

	public String	          patientNumber	    = "";

	public String	          lastName	        = "";

	public String	          firstName	        = "";

	public String	          middleName	    = "";

	public String getPatientNumber() {
		return patientNumber;
	}

	/**
	 * The setters accept null, so the empty-string defaults hold only until a null is set.
	 */
	public void setPatientNumber(String patientNumber) {
		this.patientNumber = patientNumber;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}
}
