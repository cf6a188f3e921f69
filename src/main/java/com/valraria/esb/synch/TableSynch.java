/*
 * Runs one route of a synchronization inside a transaction. It opens the source and target
 * connections, queries both tables ordered by their keys, and hands the two result sets to
 * MatchingRecordReader with a RecordSynch bound to the target connection. The route adds its
 * properties to the current EsbEvent before the target connection is opened. That happens before
 * either query is built, so where-clause variables can be read from the event's properties.
 */
package com.valraria.esb.synch;

import com.valraria.esb.ConnectionTransaction;
import com.valraria.esb.EsbEvent;
import com.valraria.esb.synch.routing.EndPoint;
import com.valraria.esb.synch.routing.Route;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.Callable;

import net.model3.collections.ListX;
import net.model3.collections.PropertiesX;
import net.model3.guice.DependencyInjector;
import net.model3.lang.StringX;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;
import net.model3.transaction.TransactionManager;

public class TableSynch {

    private static final Log logger = LogHelper.getLog();
    
    private Synchronization _synchronization;

    private Route _route;

    @Inject
    TransactionManager _transactionManager;

    @Inject
    Injector _injector;

    public TableSynch(SynchEvent synchEvent, Route route) {
        DependencyInjector.inject(this);
        _route = route;
        _synchronization = synchEvent.synchronization;
    }

    public void run() {
        logger.debug("performing table synch {} from ({}) to ({})", _synchronization.getId(), _route.from(), _route.to());
        // The callable runs inside the transaction manager, and its connections come from a
        // ConnectionTransaction taken from the injector within that run.
        _transactionManager.run(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                ConnectionTransaction connectionTransaction = _injector
                        .getInstance(ConnectionTransaction.class);
                Connection fromConnection = connectionTransaction.getConnection(_route.from());
                EsbEvent event = EsbEvent.get();
                // Must come before doTableSynch, whose where-clause variables are resolved from
                // the event's properties.
                _route.addPropertiesToEvent(event);
                Connection toConnection = connectionTransaction.getConnection(_route.to());
                doTableSynch(_synchronization, fromConnection, toConnection);

                return null;
            }
        });
    }

    /**
     * Both sides order by their key columns, which are built from the same key mappings in the
     * same order.
     */
    private void doTableSynch(Synchronization synchronization, Connection connectionFrom, Connection connectionTo)
            throws Exception {
        ResultSet resultSetFrom = doQuery(synchronization, connectionFrom, synchronization.getFromTable(),
                _route.from());
        ResultSet resultSetTo = doQuery(synchronization, connectionTo, synchronization.getToTable(), _route.to());
        MatchingRecordReader reader = new MatchingRecordReader(resultSetFrom, resultSetTo, synchronization);
        reader.synchResultSets(new RecordSynch(connectionTo, _route.to(), synchronization));

    }

    /**
     * Builds "select columns from resolved name", then an optional where, then "order by keys",
     * and binds the collected values in placeholder order. Each where-clause variable becomes a ?
     * bound to the matching event property. Each key column whose sibling is calculated adds "name
     * = ?", joined with and. A clause with one variable plus calculated key KEYX therefore binds
     * two values: the property first, then KEYX's value.
     */
    private ResultSet doQuery(Synchronization synchronization, Connection connection,
            Table table, EndPoint endPoint) throws Exception {
        // build sql
        String columnsCommaSeparated = table.getSelectColumns();
        String keysCommaSeparated = table.getSelectKeys();

        final List<Object> keyValues = ListX.create();
        String sql = "select " + columnsCommaSeparated + " from " + table.getResolvedName(endPoint);
        String where = "";
        if (StringX.isNotBlank(table.getWhereClause())) {
            where = PropertiesX.processStringForVariables(table.getWhereClause(), true,
                    new PropertiesX.VariableResolver() {
                        @Override
                        public Object getVariableValue(String name) {
                            // Values are appended in the order the resolver is called, which is
                            // the order the placeholders appear.
                            keyValues.add(EsbEvent.get().getProperty(name));
                            return "?";
                        }
                    });
        }
        for (Column column : table.getKeyColumns()) {
            if (column.getSiblingColumn().isCalculatedValue()) {
                String condition = column.getName() + " = ?";
                // The sibling's value is computed with a null argument, since there is no row yet.
                keyValues.add(column.getSiblingColumn().getValue(null));
                if (StringX.isNotBlank(where)) {
                    where += " and " + condition;
                } else {
                    where = condition;
                }
            }
        }
        if (StringX.isNotBlank(where)) {
            sql += " where " + where;
        }
        sql += " order by " + keysCommaSeparated;

        // For override tables the alias is created on every query, before the statement is
        // prepared, because the SQL names the QTEMP alias.
        if (table.isOverrideDatabaseFileNeeded()) {
            table.createAlias(connection, endPoint);
        }

        PreparedStatement ps = connection
                .prepareStatement(sql);
        int i = 1;
        for (Object value : keyValues) {
            ps.setObject(i, value);
            i++;
        }

        // The result set is returned open for MatchingRecordReader to consume.
        return ps.executeQuery();
    }

}
