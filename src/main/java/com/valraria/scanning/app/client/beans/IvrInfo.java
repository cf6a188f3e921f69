/*
 * Holds one patient account's details from an IVR call: name, patient ID, balance, company,
 * division, statement ID and the last payment's date and amount. It is built either from a
 * NotifyAgentMessage, whose fields are mapped onto the full constructor, or directly from the
 * values. After that, the getters and setters read and replace each field.
 */
package com.valraria.scanning.app.client.beans;

import com.valraria.core.hermes.NotifyAgentMessage;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Bean that holds patient account information from an IVR call.
 * 
 */
public class IvrInfo {

  /**
   * Joins the first and last name with one space, so "Ann" and "Lee" give "Ann Lee", and a null
   * part is written as the text "null" by string concatenation. The patient ID is trimmed, so a
   * message with no patient ID throws a NullPointerException here.
   */
  public IvrInfo(NotifyAgentMessage notifyAgentMessage) {
    this(notifyAgentMessage.getFirstName() + " " + notifyAgentMessage.getLastName(), notifyAgentMessage.getPatientId().trim(), notifyAgentMessage.getAccountBalance(), notifyAgentMessage.getCompanyId(), notifyAgentMessage.getDivisionId(), notifyAgentMessage.getStatementId(), notifyAgentMessage.getLastPaymentDate(), notifyAgentMessage.getLastPaymentAmount());
  }

  /**
   * Stores each argument exactly as passed, with no checks, so any field may be null.
   */
  public IvrInfo(String patientName, String patientID, BigDecimal accountBalance, String company, String division, String statementID, Date lastPaymentDate, BigDecimal lastPaymentAmount) {
    _patientName = patientName;
    _patientID = patientID;
    _accountBalance = accountBalance;
    _company = company;
    _division = division;
    _statementID = statementID;
    _lastPaymentDate = lastPaymentDate;
    _lastPaymentAmount = lastPaymentAmount;
  }

  /**
   * These fields are package-private, so other classes in this package can read or change them
   * without the getters and setters.
   */
  String _patientName, _patientID;
  BigDecimal _accountBalance;
  String _company, _division, _statementID;
  Date _lastPaymentDate;
  BigDecimal _lastPaymentAmount;

  public String getPatientName() {
    return _patientName;
  }

  public void setPatientName(String patientName) {
    _patientName = patientName;
  }

  public String getPatientID() {
    return _patientID;
  }

  public void setPatientID(String patientID) {
    _patientID = patientID;
  }

  public BigDecimal getAccountBalance() {
    return _accountBalance;
  }

  public void setAccountBalance(BigDecimal accountBalance) {
    _accountBalance = accountBalance;
  }

  public String getCompany() {
    return _company;
  }

  public void setCompany(String company) {
    _company = company;
  }

  public String getDivision() {
    return _division;
  }

  public void setDivision(String division) {
    _division = division;
  }

  public String getStatementID() {
    return _statementID;
  }

  public void setStatementID(String statementID) {
    _statementID = statementID;
  }

  public Date getLastPaymentDate() {
    return _lastPaymentDate;
  }

  public void setLastPaymentDate(Date lastPaymentDate) {
    _lastPaymentDate = lastPaymentDate;
  }

  public BigDecimal getLastPaymentAmount() {
    return _lastPaymentAmount;
  }

  public void setLastPaymentAmount(BigDecimal lastPaymentAmount) {
    _lastPaymentAmount = lastPaymentAmount;
  }
}
