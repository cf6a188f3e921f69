/*
 * Keeps the connections one transaction uses: a JDBC Connection and an AS400 per Database, each
 * obtained from the ConnectionManager on first lookup and reused for later lookups.
 * setConnectionManager must be called before any lookup, because the generated maps call through
 * it. cleanup, fired by the listener that ConnectionManager.createTransaction registers, commits
 * or rolls back every JDBC connection, closes them, then returns each AS400 to its pool. It also
 * runs CL commands and builds QTEMP aliases for tables that need a database file member override.
 */
package com.valraria.esb;

import com.valraria.corp.Database;
import com.valraria.corp.Division;
import com.valraria.corp.cdl.CDLEntity;
import com.valraria.esb.synch.TableInfo;
import com.valraria.esb.synch.routing.EndPoint;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.CommandCall;

import java.sql.Connection;
import java.util.Map;

import net.java.dev.properties.jdbc.UpdateQuery;
import net.model3.collections.GeneratedMap;
import net.model3.guice.DependencyInjector;
import net.model3.jdbc.JdbcHelper;
import net.model3.lang.ExceptionPropagator;
import net.model3.lang.Pair;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;

// this class is used to manage DB connections within a DAO (data access object) transaction

public final class ConnectionTransaction {

  public static ConnectionTransaction get() {
    return DependencyInjector.getInstance(ConnectionTransaction.class);
  }

  static final Logger logger = LoggerHelper.getLogger();

  /**
   * A lookup on a missing key calls generate, so only databases actually used in the transaction
   * get a connection.
   */
  Map<Database,Connection> _connectionMap = new GeneratedMap<Database,Connection>() {
    @Override public Connection generate(Database k) {
      return _connectionManager.getConnection(k);
    }
  };

  Map<Database,AS400> _as400Map = new GeneratedMap<Database,AS400>() {
    @Override public AS400 generate(Database k) {
      return _connectionManager.getAS400Connection(k);
    }
  };

  ConnectionManager _connectionManager;
  
  public void setConnectionManager(ConnectionManager connectionManager) {
    _connectionManager = connectionManager;
  }

  /**
   * Each connection gets its rollback attempt; a failure is logged at debug and the loop
   * continues.
   */
  public void rollback(Throwable rootCause) {
    for (Map.Entry<Database,Connection> entry : _connectionMap.entrySet()) {
      try {
        entry.getValue().rollback();
      } catch (Exception e) {
        logger.debug("error rolling back connection to {}", entry.getKey(), rootCause);
      }
    }
  }  
  
  /**
   * A false result from the command becomes a RuntimeException, and every exception leaves
   * unchecked.
   */
  public void runCommand(Database database, String command) {
    try {
      AS400 as400 = getAS400Connection(database);
      CommandCall cmd = new CommandCall(as400,command);
      if (!cmd.run()) {
        throw new RuntimeException("command '"+command+"' run on "+database+" failed.");
      }
    } catch (Exception e) {
      throw ExceptionPropagator.throwUnchecked(e);
    }
  }
  
  /**
   * The first failing commit ends the loop and throws, naming that database's id, so connections
   * later in the map are not committed by this call.
   */
  public void commit() {
    for (Map.Entry<Database,Connection> entry : _connectionMap.entrySet()) {
      try {
        entry.getValue().commit();
      } catch (Exception e) {
        logger.debug("error committing connection to {}", entry.getKey(), e);
        throw ExceptionPropagator.wrap("unable to commit connection to database " + entry.getKey().id.get(), e);
      }
    }
  }  

  public Connection getConnection(Database database) {
    return _connectionMap.get(database);
  }

  public Connection getConnection(EndPoint endPoint) {
    return getConnection(endPoint.getDatabase());
  }
  
  /**
   * Like JDBC connections, the first call borrows an AS400 from the pool and later calls in the
   * transaction get the same one back.
   */
  public AS400 getAS400Connection(Database database) {
    return _as400Map.get(database);
  }
  
  /**
   * Commit or rollback happens before the connections are closed, and AS400 connections are
   * returned whatever the outcome.
   */
  protected void cleanup(Throwable rootCause) {
    logger.debug("cleaning up");
    
    if (rootCause == null) {
      commit();
    } else {
      rollback(rootCause);
    }
    
    for (Connection connection : _connectionMap.values()) {
      JdbcHelper.close(connection);
    }
  
    for (Map.Entry<Database,AS400> entry : _as400Map.entrySet()) {
      _connectionManager.returnAS400Connection(entry.getKey(),entry.getValue());
    }
  }

  public String getAlias(String tableName, Division division) {
    return getAlias(tableName,division.getCDLEntity());
  }
  
  /**
   * Returns null when the table needs no override. Otherwise it returns the alias name and its
   * create statement; for table ORDERS, company 1 and division 2 the alias is QTEMP/ORDERS_1_2,
   * pointing at ORDERS in the division database's library, at the member found through this
   * transaction's connection.
   */
  public Pair<String,String> getCreateAliasSQL(String tableName, CDLEntity cdl) {
    TableInfo ti = _connectionManager._tableInfoPlugin.getTableInfo(tableName,cdl.getDatabase());

    if (ti.overrideDatabaseFileNeeded()) {
      Division division = cdl.getDivision();
      // An override needs a division to pick the member, so a CDL without one is an error.
      if (division == null) throw new RuntimeException("override error.  table " + tableName + " needs an override but cdl " + cdl + " has no division");

      String member = ti.getMemberName(division, getConnection(cdl.getDatabase()));
      String alias = "QTEMP/" + tableName + "_" + cdl.getCompanyId() + "_" + cdl.getDivisionId();

      return Pair.create(alias,"create alias " + alias + " for " + division.getDatabase().library.get() + "/" + tableName + "(" + member + ")");
    } else {
      return null;
    }
  }
  
  /**
   * Creates the alias on the transaction's connection and returns its name, or returns the table
   * name unchanged when no override is needed.
   */
  public String getAlias(String tableName, CDLEntity cdl) {
    _connectionManager._tableInfoPlugin.getTableInfo(tableName,cdl.getDatabase());
    Pair<String,String> alias = getCreateAliasSQL(tableName,cdl);
    if (alias != null) {
      try {
        Connection connection = getConnection(cdl.getDatabase());
        new UpdateQuery(alias.getRight(), connection).execute();
      } catch (Exception e) {
        // ignored; the alias may already exist
      }
      return alias.getLeft();
    } else {
      return tableName;
    }
  }
}
