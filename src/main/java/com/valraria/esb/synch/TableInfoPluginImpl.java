/*
 * A singleton that caches table metadata by upper-cased table name and, for tables whose files are
 * split by a relation column, works out the member behind each end point. For a client database
 * the relation column is read from o1pmbr on the first request. A null column means no override is
 * needed. processEndPointsForMembers queries C1PDIV and C1PDBR over the template database's
 * connection and returns one EndPoint for each row. Each TableInfoImpl caches member names per
 * company and division.
 */
package com.valraria.esb.synch;

import com.valraria.corp.Company;
import com.valraria.corp.Database;
import com.valraria.corp.Division;
import com.valraria.esb.ConnectionTransaction;
import com.valraria.esb.synch.routing.EndPoint;
import com.valraria.esb.synch.routing.EndPointTemplate;
import com.google.inject.Singleton;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.java.dev.properties.jdbc.QueryForString;
import net.java.dev.properties.jdbc.SelectQuery;
import net.model3.collections.GeneratedMap;
import net.model3.collections.ListX;
import net.model3.lang.StringX;

@Singleton
public class TableInfoPluginImpl implements TableInfoPlugin {

    /**
     * A concurrent map, so lookups from several threads can share it. Two threads that miss at the
     * same moment may each build an entry, and the one stored last stays.
     */
    Map<String, TableInfoImpl> _tableNameToTableInfoMap = new ConcurrentHashMap<>();

    @Override
    public TableInfo getTableInfo(String tableName, Database clientDatabase) {
        // Upper-casing makes "orders" and "ORDERS" share one entry. The key is the name alone, so
        // the clientDatabase passed on the first lookup decides the stored relation column.
        String _tableName = tableName.toUpperCase();
        TableInfoImpl tableInfo = _tableNameToTableInfoMap.get(_tableName);
        if (tableInfo == null) {
            tableInfo = new TableInfoImpl();
            tableInfo._tableName = _tableName;
            tableInfo._databaseRelationColumn = getDatabaseRelationColumn(_tableName, clientDatabase);
            _tableNameToTableInfoMap.put(_tableName, tableInfo);
        }

        return tableInfo;
    }

    @Override
    public List<EndPoint> processEndPointsForMembers(List<EndPoint> endPoints,
            EndPointTemplate endPointTemplate) {
        // Only override tables are remapped, over a connection to the template's database taken
        // from the thread's ConnectionTransaction. Other tables get the given list back unchanged.
        if (endPointTemplate.getTable().isOverrideDatabaseFileNeeded()) {
            return calculateEndPointsViaClientDatabase(endPoints, endPointTemplate,
                    ConnectionTransaction.get().getConnection(endPointTemplate.getDatabase()));
        } else {
            return endPoints;
        }
    }

    class TableInfoImpl implements TableInfo {

        String _tableName;

        String _databaseRelationColumn;

        Map<String, String> _members = new ConcurrentHashMap<>();

        @Override
        public String name() {
            return _tableName;
        }

        @Override
        public String databaseRelationColumn() {
            return _databaseRelationColumn;
        }

        @Override
        public boolean overrideDatabaseFileNeeded() {
            // An override is needed exactly when o1pmbr supplied a relation column.
            return databaseRelationColumn() != null;
        }

        @Override
        public String getMemberName(Division division, Connection clientConnection) {
            // Cached per company and division; a null result, which the map cannot hold, is looked
            // up again on the next call.
            String key = division.company.get().id.get() + ":" + division.id.get();
            String member = _members.get(key);
            if (member == null) {
                // The selected column is CB followed by the relation column name, the same naming
                // calculateEndPointsViaClientDatabase uses.
                String sql = "select CB" + _databaseRelationColumn + " from c1pdbr where CBDIV = ?";
                member = new QueryForString(sql, clientConnection, new Object[]{division.id.get()}).getResult();
                if (member != null) {
                    _members.put(key, member);
                }
            }
            return member;

        }

    }


    /**
     * Only client databases are queried. Any other database yields null, so its tables never need
     * an override.
     */
    String getDatabaseRelationColumn(String _tableName, Database clientDatabase) {
        if (clientDatabase.isClient()) {
            // get the relation column
            Connection enterpriseConnection = ConnectionTransaction.get().getConnection(clientDatabase);
            String sql = "select OKDIV from o1pmbr where OKFIL = ?";
            return new SelectQuery<String>(sql, enterpriseConnection, new Object[]{_tableName}) {
                @Override
                protected String processRow(ResultSet rs) throws SQLException {
                    return rs.getString("OKDIV");
                }
            }.getResult();
        } else {
            return null;
        }
    }

    List<EndPoint> calculateEndPointsViaClientDatabase(List<EndPoint> endPoints, EndPointTemplate endPointTemplate,
            Connection clientConnection) {
        // No end points match no rows; without a filter the query would return every division.
        if (endPoints.isEmpty()) {
            return ListX.create();
        }
        // query to figure out which member each division maps to
        // build where with list of companies and divisions
        Map<Company, List<EndPoint>> companyToEndpoints = new GeneratedMap<Company, List<EndPoint>>() {
            @Override
            public List<EndPoint> generate(Company key) {
                return ListX.create();
            }
        };
        for (EndPoint endPoint : endPoints) {
            companyToEndpoints.get(endPoint.getCompany()).add(endPoint);
        }
        // Parameters are added in the same order as their placeholders appear in the where text.
        List<Object> params = ListX.create();
        StringBuilder where = new StringBuilder();
        for (Company company : companyToEndpoints.keySet()) {
            List<EndPoint> _endPoints = companyToEndpoints.get(company);
            if (_endPoints.size() > 0) {
                if (where.length() == 0) {
                    where.append(" and ( ");
                } else {
                    where.append(" or ");
                }
                where.append("(a.CAOFX5 = ? and ").append("a.CADIV in (");
                params.add(company.id.get());
                boolean first = true;
                for (EndPoint endPoint : _endPoints) {
                    if (first) {
                        first = false;
                    } else {
                        where.append(",");
                    }
                    where.append("?");
                    params.add(endPoint.getDivisionId());
                }
                where.append("))");
            }
        }
        if (where.length() > 0) {
            where.append(" ) ");
        }

        // Each division a is joined to its C1PDBR row, and the relation column's value must itself
        // be a division in C1PDIV b. Each row yields company, division and relation value.
        String relationColumn = "CB" + endPointTemplate.getTable().getDatabaseRelationColumn();
        String
                sql = "select a.CAOFX5,a.CADIV," + relationColumn + " from C1PDIV a,C1PDBR,C1PDIV b where a.CADIV = CBDIV and b.CADIV = " + relationColumn + where;
        // Each row becomes an EndPoint, with trailing blanks trimmed from all three values. The
        // result follows the query rows, not the input list, so an input end point with no
        // matching row does not appear.
        SelectQuery<EndPoint> query = new SelectQuery<EndPoint>(sql, clientConnection, params.toArray()) {
            @Override
            protected EndPoint processRow(ResultSet rs) throws SQLException {
                String company = StringX.trimRight(rs.getString(1));
                String division = StringX.trimRight(rs.getString(2));
                String databaseRelation = StringX.trimRight(rs.getString(3));
                return new EndPoint(endPointTemplate, company, division, databaseRelation);
            }
        };

        return query.getResults();
    }


}
