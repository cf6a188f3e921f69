/*
 * Message of type "VmAction" that carries a user id, a database id, an action name and a patient
 * file id.
 */
package com.valraria.core.hermes;

public class VmActionMessage implements HermesMessage {
    public static final String TYPE = "VmAction";

    private final String vmUserId;
    private final String vmDatabaseId;
    private final String action;
    private final String patientFileId;

    /**
     * The database id is the second constructor argument, although its getter is listed last;
     * swapping string arguments compiles without error.
     */
    public VmActionMessage(String vmUserId, String vmDatabaseId, String action, String patientFileId) {
        super();
        this.vmUserId = vmUserId;
        this.vmDatabaseId = vmDatabaseId;
        this.action = action;
        this.patientFileId = patientFileId;
    }

    public String getVmUserId() {
        return vmUserId;
    }

    public String getAction() {
        return action;
    }

    public String getPatientFileId() {
        return patientFileId;
    }

    public String getVmDatabaseId() {
        return vmDatabaseId;
    }

    @Override
    public String getMessageType() {
        return TYPE;
    }
}
