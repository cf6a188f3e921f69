/*
 * Rebuilds the schema: it drops every table the session configuration knows, recreates them all,
 * runs the statements in the create_database.sql resource, and commits once if auto-commit is off.
 * Any failure is logged, rolled back and rethrown wrapped. The injected connection is closed in
 * the finally block either way, so an instance can run only once. main hands off to startFromMain.
 */
package com.valraria.util;

import com.google.inject.Inject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.java.dev.properties.jdbc.SessionConfiguration;
import net.java.dev.properties.jdbc.UpdateQuery;
import net.java.dev.properties.jdbc.dialect.SQLDialect;
import net.java.dev.properties.jdbc.handlers.TableCreator;
import net.java.dev.properties.jdbc.handlers.TableDropper;
import net.model3.collections.ListX;
import net.model3.io.IOHelper;
import net.model3.jdbc.JdbcHelper;
import net.model3.lang.ClassX;
import net.model3.lang.ExceptionPropagator;
import net.model3.lang.StringX;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;
import net.model3.util.StringJoiner;

public class AhsCreateDatabase extends ToolRunner {

    private static final Logger logger = LoggerHelper.getLogger();
    public static void main(String[] args) throws Exception {
        startFromMain();
    }

    @Inject
    private SessionConfiguration _sessionConfiguration;

    @Inject
    private Connection _connection;

    @Override
    public boolean callInitServer() {
        return false;
    }

    @Override
    public void run() {
        try {

            Map<String, TableCreator> tableCreatorsByTableName = _sessionConfiguration.getTableCreators();
            // Both passes walk this one list, so every table is dropped before any is created.
            List<String> tableNames = ListX.create(tableCreatorsByTableName.keySet());
            // Drop Tables
            for( String tableName : tableNames ) {
                TableCreator tableCreator = tableCreatorsByTableName.get(tableName);
                // Creators that can drop themselves do so. Others get the dialect's drop SQL, with
                // IF EXISTS where the dialect supports it, and a failure is only logged so a
                // missing table does not stop the rebuild.
                if( tableCreator instanceof TableDropper ) {
                    ((TableDropper) tableCreator).dropTable();
                } else if( tableCreator != null ) {
                    // Best Effort drop table
                    try {
                        SQLDialect sqlDialect = _sessionConfiguration.getSqlDialect();
                        executeUpdateQuery(sqlDialect.getDropTableSql(tableCreator.getTableName(), sqlDialect.supportsIfExistsOnDropTable() ));
                    } catch( Exception e ) {
                        logger.debug("error dropping " + tableCreator.getTableName(), e);
                    }
                }
            }

            // Create Tables
            for( String tableName : tableNames ) {
                TableCreator tableCreator = tableCreatorsByTableName.get(tableName);

                // Names come from the map's own keys, so this only catches a key mapped to null.
                if( tableCreator == null ) {
                    logger.warn("unable to create table {}.  No table creator found", tableName);
                } else {
                    tableCreator.createTable();
                }
            }

            // Script statements run only after all tables exist, so they can refer to them.
            for( String sql : getSqlStatementsFromScriptFile("create_database.sql") ) {
                executeUpdateQuery(sql);
            }

            // With auto-commit on, each statement has already been committed, so the commit is
            // skipped.
            if( !_connection.getAutoCommit() ) {
                _connection.commit();

            }
        } catch( Exception e ) {
            logger.error(e);
            try {
                _connection.rollback();
            } catch( Exception e1 ) {
                logger.error("error performaing rollback", e1);
            }
            throw ExceptionPropagator.wrap(e);
        } finally {
            JdbcHelper.close(_connection);
        }

    }

    void executeUpdateQuery(String sql, Object... arguments) {
        UpdateQuery query = new UpdateQuery(sql);
        query.setConnection(_connection);
        query.setArguments(arguments);
        query.execute();
    }

    /**
     * Skips lines that start with '#' at column zero or are blank, and gathers the rest until a
     * line ends in ';' after trimming. The gathered lines are joined with newlines, semicolon
     * kept, so "CREATE INDEX a" followed by "  ON t(x);" makes one statement. Trailing lines with
     * no ';' are dropped.
     */
    static List<String> getSqlStatementsFromScriptFile(String fileName) {
        List<String> fileLines = IOHelper.readLines(ClassX.getResourceAsStream(fileName));
        List<String> statements = new ArrayList<String>();
        List<String> lines = ListX.create();

        for( String line : fileLines ) {
            if( line.startsWith("#") || StringX.isBlank(line) ) continue;
            lines.add(line);
            if( line.trim().endsWith(";") ) {
                statements.add(new StringJoiner(lines, "\n").toString());
                lines = ListX.create();
            }
        }

        return statements;
    }


}
