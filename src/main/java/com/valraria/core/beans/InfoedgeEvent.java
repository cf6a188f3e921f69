package com.valraria.core.beans;

/**
 * Audit event kinds stored in the TYPE column of the audit log; constant names must stay within
 * that column's 10 characters.
 */
public enum InfoedgeEvent
{
    /**
     * Creating folders, etc
     */
    Create,
    /**
     * Removing folders, etc
     */
    Delete,
    /**
     * Moving folders, etc
     */
    Move,
    /**
     * Read, browse, search
     */
    Read,
    /**
     * Download document and/or index values
     */
    Download,
    /**
     * Upload document and/or index values
     */
    Upload,
    /**
     * Send document through secure channel
     */
    SecureSend,
    /**
     * Send document through unsecure channel
     */
    SendTo,
    /**
     * This is a composite of several other simple audit operations.
     */
    Composite;
}
