/*
 * Per-table metadata: name, override need, relation column, and the member name for a division.
 */
package com.valraria.esb.synch;

import com.valraria.corp.Division;

import java.sql.Connection;

public interface TableInfo {
    public String name();

    public boolean overrideDatabaseFileNeeded();

    public String databaseRelationColumn();

    public String getMemberName(Division division, Connection clientConnection);
}
