/*
 * Lazily creates and caches, per database id, one JDBC DataSource and one pool of AS400 toolbox
 * connections, building each under the object's lock the first time it is asked for. JDBC
 * connections come from the cached DataSource, while AS400 connections are borrowed from and
 * returned to the pool, whose factory sets each new connection's library list and checks health by
 * running a command. createTransaction attaches a ConnectionTransaction to the current
 * transaction's events so its connections are committed or rolled back and released when the
 * transaction ends. shutdown closes every cached pool and data source.
 */
package com.valraria.esb;

import com.valraria.core.transaction.AhsTransactionManager;
import com.valraria.corp.Database;
import com.valraria.corp.ISeries;
import com.valraria.esb.synch.TableInfoPlugin;
import com.valraria.esb.synch.routing.EndPoint;
import com.valraria.scanning.app.server.ServerAppConfig;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.CommandCall;

import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import net.model3.collections.ListX;
import net.model3.collections.MapX;
import net.model3.lang.ExceptionPropagator;
import net.model3.lang.TimeDuration;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;
import net.model3.transaction.Transaction;
import net.model3.transaction.TransactionManager;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

@Singleton
public class ConnectionManager {
  private static final Log logger = LogHelper.getLog();

  /**
   * Keyed by the database id string, so two Database objects with the same id share one
   * DataSource; entries are only added inside the synchronized getDataSource.
   */
  Map<String,DataSource> _databaseIdToDataSourceMap = new ConcurrentHashMap<String, DataSource>();
  /**
   * Only written inside the synchronized getAS400ConnectionPool, which makes creation happen once
   * per id.
   */
  Map<String,ObjectPool> _as400ToolboxConnectionPools = MapX.create();
  
  @Inject
  AhsTransactionManager _transactionManager; 
  
  @Inject
  DataSource _enterpriseDataSource;
  
  @Inject
  TableInfoPlugin _tableInfoPlugin;
  
  @Inject
  private ConnectionManager() {
  }

  /**
   * The enterprise database is served by the injected data source when the config reports a
   * developer database; every other database builds its own. The result is cached, so the choice
   * is made once per id.
   */
  public synchronized DataSource getDataSource(Database database) {
    DataSource dataSource = _databaseIdToDataSourceMap.get(database.id.get());
    if (dataSource == null) {
      if (database.isEnterprise() && _config.usingDeveloperDatabase()) {
        dataSource = _enterpriseDataSource;
      } else {
        dataSource = database.createDataSource();
      }
      _databaseIdToDataSourceMap.put(database.id.get(), dataSource);
    }
    return dataSource;
  }
  
  /**
   * Declared after its use in getDataSource, which is harmless because Guice fills fields after
   * construction and before any method call.
   */
  @Inject
  ServerAppConfig _config;

  /**
   * The explicit check gives a clear message before database.id would be dereferenced.
   */
  Connection getConnection(Database database) {
    if (database == null) throw new NullPointerException("database must not be null");
    try {
      return getDataSource(database).getConnection();
    } catch (Exception e) {
      // Putting the id in the message shows which database failed when several are in use.
      throw ExceptionPropagator.wrap("unable to obtain connection to database " + database.id.get(), e);
    }
  }

  /**
   * Any failure, including the null-database check, is passed through ExceptionPropagator.wrap.
   */
  Connection getConnection(EndPoint endPoint) {
    try {
      return getConnection(endPoint.getDatabase());
    } catch (Exception e) {
      throw ExceptionPropagator.wrap(e);
    }
  }
  
  /**
   * When all 10 connections for this database are out, borrowObject waits up to the 10-second
   * maxWait and then fails, and that failure is wrapped.
   */
  AS400 getAS400Connection(Database database) {
    try {
      return (AS400) getAS400ConnectionPool(database).borrowObject();
    } catch (Exception e) {
      throw ExceptionPropagator.wrap(e);
    }
      
  }
  
  /**
   * A null database or AS400 is skipped, so cleanup can pass any entry. With testOnReturn set, the
   * pool validates the connection on return.
   */
  void returnAS400Connection(Database database, AS400 as400) {
    try {
      if (database != null && as400 != null) {
        getAS400ConnectionPool(database).returnObject(as400);
      }
    } catch (Exception e) {
      throw ExceptionPropagator.wrap(e);
    }
  } 
  
  
  synchronized ObjectPool getAS400ConnectionPool(final Database database) {
    
    ObjectPool pool = _as400ToolboxConnectionPools.get(database.id.get());

    if (pool == null) {
      final String databaseId = database.id.get();
      pool = new GenericObjectPool();
      GenericObjectPool.Config config = new GenericObjectPool.Config();
      // At most 10 AS400 connections per database are out at once.
      config.maxActive = 10;
      config.minIdle = 0;
      config.testOnBorrow = true;    // check on borrow
      config.testWhileIdle = true;    // also test idle connections
      config.testOnReturn = true;    // also test when the connection is being returned
      // 100 exceeds the 10-connection cap, so each eviction run examines every idle connection.
      config.numTestsPerEvictionRun = 100;
      // With both settings at 15 minutes, a connection that goes idle at minute 1 is only 14
      // minutes idle at the run at minute 15, so it is evicted at minute 30; idle connections can
      // live nearly 30 minutes.
      config.minEvictableIdleTimeMillis = new TimeDuration("15 minutes").inMilliseconds();  // idle time before eviction
      config.timeBetweenEvictionRunsMillis = new TimeDuration("15 minutes").inMilliseconds();
      config.maxWait = new TimeDuration("10 seconds").inMilliseconds();  // If pool empty wait 10s for a value to return.
      ((GenericObjectPool)pool).setConfig(config);
      
      ((GenericObjectPool)pool).setFactory(new BasePoolableObjectFactory() {
        public void destroyObject(Object obj) throws Exception {
          logger.debug("destroying connection to {}",database.getDnsName());
          ((AS400)obj).disconnectAllServices();
        }
        // A connection counts as valid only when the CHGLIB command returns true; a false result
        // or an exception makes it invalid, and the pool then destroys it.
        public boolean validateObject(Object obj) {
          logger.debug("validating connection {} to {}",obj,database.getDnsName());
          Object primitiveBooleanCantBeNull=null;
          boolean valid;
          try {
            valid = new CommandCall((AS400)obj,"CHGLIB LIB(QTEMP)").run();
          } catch (Exception e) {
            logger.warn("connection validation failed",e);
            valid = false;
          }
          if (!valid) logger.warn("connection to {} failed validation",databaseId);
          return valid;
        } 
        // Credentials are trimmed before connecting. The library list is cleared and then rebuilt
        // from the database's list, and an ADDLIBLE that returns false is skipped without a log
        // entry.
        public Object makeObject() throws Exception {
          ISeries iSeries = database.iSeries.get();
          String username = iSeries.user.get().trim();
          String password = iSeries.password.get().trim();

          AS400 as400 = new AS400(database.getDnsName(), username, password); 
          logger.debug("created connection {} to {}", as400, database.getDnsName());
          
          CommandCall command = new CommandCall(as400);
          try {
            // Clearing first leaves the library list holding only the database's own libraries.
            command.run("CHGLIBL LIBL(*NONE)");
            for (String lib : database.getLibraryList()) {
              if (command.run("ADDLIBLE "+lib)) {
                logger.debug("adding library {} to {}",lib,as400);
              }
            }
          } catch (Exception e) {
            // Disconnects before rethrowing so a half-configured connection is not left open.
            as400.disconnectAllServices();
            throw e;
          }
          
          return as400;
        }
      });       
      _as400ToolboxConnectionPools.put(database.id.get(),pool);
      
    }
    return pool;
     
  }
  
  
  /**
   * A failure closing one pool or data source is logged and the loop goes on to the rest. Each
   * data source is closed as a BasicDataSource.
   */
  public void shutdown() {
    // Iterates over a copy of the keys rather than the live key set.
    for (String databaseId : ListX.create(_as400ToolboxConnectionPools.keySet())) {    
      logger.debug("shutting down as400 pool {}",databaseId);
      try {
        _as400ToolboxConnectionPools.get(databaseId).close();
      } catch (Exception e) {
        logger.warn("error shutting down as400 pool for {}",databaseId,e);
      }
    }
    for (String databaseId : ListX.create(_databaseIdToDataSourceMap.keySet())) {    
      logger.debug("shutting down jdbc data source {}",databaseId);
      try {
        ((BasicDataSource)_databaseIdToDataSourceMap.get(databaseId)).close();
      } catch (Exception e) {
        logger.warn("error shutting down jdbc pool for {}",databaseId,e);
      }
    }
  }
  
  /**
   * Must be called while a transaction is current, since the listener is registered on
   * TransactionManager.getTransaction(). Commit leads to cleanup(null) and rollback to
   * cleanup(root).
   */
  public ConnectionTransaction createTransaction() {
    final ConnectionTransaction connTxn = new ConnectionTransaction();
    
    TransactionManager.getTransaction().events().addListener(new Transaction.Adapter() {
      public void commit(Transaction t) { connTxn.cleanup(null); }
      public void finally_(Transaction t) { }
      public void rollback(Transaction t, Throwable root) { 
        // cleanup treats a null cause as commit, so a rollback with no cause gets a placeholder
        // Throwable to keep it a rollback.
        if (root == null) root = new Throwable();
        connTxn.cleanup(root);
      } 
    });
    connTxn.setConnectionManager(this);
    
    return connTxn;
  }

  
}
