/*
 * Models one side of a synchronization: a table name, an optional where clause, and column lists
 * built from the Synchronization's mappings, from which it produces the select column list and the
 * key list. Table metadata is fetched lazily from TableInfoPlugin for the client database of the
 * current EsbEvent. When that metadata calls for a database file override, the table is read
 * through a QTEMP alias per company and division, which createAlias makes. setSynchronization must
 * run before the column getters, which return null until then.
 */
package com.valraria.esb.synch;

import com.valraria.esb.EsbEvent;
import com.valraria.esb.synch.routing.EndPoint;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import net.model3.bean.converters.ConverterAdapter;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;
import net.model3.jdbc.JdbcHelper;
import net.model3.lang.StringX;
import net.model3.util.StringJoiner;

public class Table {

    String name;

    String whereClause;

    /**
     * Boxed. A null here is read as true by addKeySelectionOnRecordSynch, which also stores that
     * value.
     */
    Boolean addKeySelectionOnRecordSynch = true;

    List<Column> _insertColumns;

    List<Column> _nonKeyColumns;

    List<Column> _keyColumns;

    List<Column> _columns;

    boolean _fromTable;

    Synchronization _synchronization;

    TableInfo _tableInfo;

    public void setFromTable(boolean fromTable) {
        _fromTable = fromTable;
    }

    public boolean isFromTable() {
        return _fromTable;
    }

    public String getName() {
        return name;
    }

    /**
     * With an override, table ORDERS for company 01 and division A resolves to QTEMP/ORDERS_01_A,
     * the same name createAlias gives its alias. Without an override the plain table name is used.
     */
    public String getResolvedName(EndPoint endPoint) {
        if (isOverrideDatabaseFileNeeded()) {
            return "QTEMP/" + getName() + "_" + endPoint.getCompanyId() + "_" + endPoint.getDivisionId();
        } else {
            return getName();
        }
    }

    /**
     * Fetched once per Table, using the client database of the EsbEvent returned by EsbEvent.get()
     * at the first call; later events reuse the cached info.
     */
    TableInfo getTableInfo() {
        if (_tableInfo == null) {
            _tableInfo = DependencyInjector.getInstance(TableInfoPlugin.class).getTableInfo(name,
                    EsbEvent.get().getClientDatabase());
        }

        return _tableInfo;
    }

    public boolean isOverrideDatabaseFileNeeded() {
        return getTableInfo().overrideDatabaseFileNeeded();
    }

    public String getDatabaseRelationColumn() {
        return getTableInfo().databaseRelationColumn();
    }

    public List<Column> getNonKeyColumns() {
        return _nonKeyColumns;
    }

    public List<Column> getKeyColumns() {
        return _keyColumns;
    }

    /**
     * Non-key columns come first, then key columns. The combined list is built once and kept.
     */
    public List<Column> getColumns() {
        if (_columns == null) {
            _columns = ListX.create();
            _columns.addAll(getNonKeyColumns());
            _columns.addAll(getKeyColumns());
        }
        return _columns;
    }

    /**
     * Calculated-value columns are turned into null by the converter. A column with an SQL
     * expression is selected as "expression as name", so the result set still carries the column's
     * name.
     */
    public String getSelectColumns() {
        return new StringJoiner(getColumns(), ",", new ConverterAdapter<Column>() {
            @Override
            public String valueToString(Column column) {
                if (column.isCalculatedValue()) {
                    return null;
                } else if (StringX.isNotBlank(column.getSqlExpression())) {
                    return column.getSqlExpression() + " as " + column.getName();
                } else {
                    return column.getName();
                }
            }
        }).toString();
    }

    /**
     * Key column names only, used for the order by clause; calculated columns are turned into null
     * as in getSelectColumns.
     */
    public String getSelectKeys() {
        return new StringJoiner(getKeyColumns(), ",", new ConverterAdapter<Column>() {
            @Override
            public String valueToString(Column column) {
                if (column.isCalculatedValue()) {
                    return null;
                } else {
                    return column.getName();
                }
            }
        }).toString();
    }

    /**
     * Maps the resolved QTEMP name onto the member given by endPoint.getMember() of the base
     * table. Any SQLException from the statement is swallowed and the method returns normally, and
     * the statement is closed in every case.
     */
    public void createAlias(Connection connection, EndPoint endPoint) throws SQLException {
        if (isOverrideDatabaseFileNeeded()) {
            Statement statement = connection.createStatement();
            try {
                statement.execute("CREATE ALIAS " + getResolvedName(endPoint) + " FOR " + getName() + "("
                        + endPoint.getMember() + ")");
            } catch (SQLException ex) {
                // ignore
                return;
            } finally {
                JdbcHelper.close(statement);
            }
        }
    }

    public List<Column> getInsertColumns() {
        return _insertColumns;
    }

    /**
     * Builds the insert, key and non-key column lists from the matching mapping lists, using this
     * side's names. Each mapping then points to the column just made for this side, which links
     * every source column to its target column through the mapping. Calling this again replaces
     * both the lists and those links.
     */
    public void setSynchronization(Synchronization synchronization, boolean fromSide) {

        _synchronization = synchronization;

        _insertColumns = createColumnsFromMappings(_synchronization.getInsertMappings(), fromSide);
        _keyColumns = createColumnsFromMappings(_synchronization.getKeyMappings(), fromSide);

        _nonKeyColumns = createColumnsFromMappings(_synchronization.getColumnMappings(), fromSide);
        _fromTable = fromSide;
    }

    /**
     * On the source side a column takes the mapping's from name and its from expression. On the
     * target side it takes only the to name, with no expression.
     */
    private List<Column> createColumnsFromMappings(List<ColumnMapping> mappings, boolean fromSide) {
        List<Column> list = ListX.create();
        for (ColumnMapping mapping : mappings) {
            Column column;
            String name;
            String sqlExpression = null;
            if (fromSide) {
                name = mapping.getFrom();
                sqlExpression = mapping.getFromExpression();
            } else {
                name = mapping.getTo();
            }
            column = new Column(mapping, name, sqlExpression);
            list.add(column);
            if (fromSide) {
                mapping.setFromColumn(column);
            } else {
                mapping.setToColumn(column);
            }
        }
        return list;
    }

    public String getWhereClause() {
        return whereClause;
    }

    /**
     * A null value defaults to true and is stored.
     */
    public boolean addKeySelectionOnRecordSynch() {
        if (addKeySelectionOnRecordSynch == null) {
            addKeySelectionOnRecordSynch = true;
        }
        return addKeySelectionOnRecordSynch.booleanValue();
    }

}
