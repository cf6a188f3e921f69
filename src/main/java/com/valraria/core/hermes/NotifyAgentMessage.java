/*
 * Message of type "NotifyAgent" that carries a statement id, the database, company and division
 * ids, a patient's id and name, and that patient's last payment amount, last payment date and
 * account balance. Its fields are final, and the constructor is the only place they are set.
 */
package com.valraria.core.hermes;

import java.math.BigDecimal;
import java.util.Date;

public class NotifyAgentMessage implements HermesMessage {
    /**
     * Constant returned by getMessageType for every instance.
     */
    public static final String TYPE = "NotifyAgent";

    private final String statementId;
    private final String databaseId;
    private final String companyId;
    private final String divisionId;
    private final String patientId;
    private final String lastName;
    private final String firstName;
    /**
     * Amounts use BigDecimal, so they keep their exact decimal scale.
     */
    private final BigDecimal lastPaymentAmount;
    private final Date lastPaymentDate;
    private final BigDecimal accountBalance;

    /**
     * Arguments are stored in the order given, with no checks, so null values are kept as they
     * are; the last name comes before the first name.
     */
    public NotifyAgentMessage(String statementId, String databaseId, String companyId, String divisionId, String patientId, String lastName, String firstName, BigDecimal lastPaymentAmount, Date lastPaymentDate, BigDecimal accountBalance) {
        super();
        this.statementId = statementId;
        this.databaseId = databaseId;
        this.companyId = companyId;
        this.divisionId = divisionId;
        this.patientId = patientId;
        this.lastName = lastName;
        this.firstName = firstName;
        this.lastPaymentAmount = lastPaymentAmount;
        this.lastPaymentDate = lastPaymentDate;
        this.accountBalance = accountBalance;
    }

    public String getStatementId() {
        return statementId;
    }

    public String getDatabaseId() {
        return databaseId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getDivisionId() {
        return divisionId;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public BigDecimal getLastPaymentAmount() {
        return lastPaymentAmount;
    }

    public Date getLastPaymentDate() {
        return lastPaymentDate;
    }

    public BigDecimal getAccountBalance() {
        return accountBalance;
    }

    @Override
    public String getMessageType() {
        return TYPE;
    }
}
