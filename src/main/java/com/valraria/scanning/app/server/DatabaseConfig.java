/*
 * Holds the settings for a pooled JDBC connection to an IBM i (AS400) database and turns them into
 * a Commons DBCP BasicDataSource. Defaults live in the fields, and the URL, user and password can
 * be replaced through the constructor or setters. createDataSource then copies every setting onto
 * a new pool. Connections go through the log4jdbc spy driver, which wraps the AS400 driver and
 * logs the SQL it runs.
 */
package com.valraria.scanning.app.server;

import com.ibm.as400.access.AS400JDBCDriver;

import java.sql.DriverManager;

import net.model3.lang.TimeDuration;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;
import net.sf.log4jdbc.DriverSpy;

import org.apache.commons.dbcp.BasicDataSource;

public class DatabaseConfig {
  private static final Log logger = LogHelper.getLog();
  /**
   * The spy driver takes URLs starting with jdbc:log4jdbc: and hands them to the real driver named
   * after that prefix, here as400.
   */
  private String _driver = "net.sf.log4jdbc.DriverSpy";
  private String _url = "jdbc:log4jdbc:as400://172.28.4.56;naming=system;libraries=EAD6001,EAX_PF010T,EAX_PB010;errors=full";
  /**
   * User and password are empty by default and are passed to the pool as they are.
   */
  private String _user = "";
  private String _password = "";
  private int _maxActive = 20;
  private int _minIdle = 3;
  private boolean _testOnBorrow = true;
  private boolean _testWhileIdle = true;
  private boolean _testOnReturn = true;
  private TimeDuration _timeBetweenEvictionRunsMillis = new TimeDuration("5 minutes");
  private int _numberOfTestsPerEvictionRun = 10;
  private boolean _poolPreparedStatements = true;
  private boolean _defaultAutoCommit = true;
  private int _initialSize = 1;
  private TimeDuration _maxWait = new TimeDuration("30 seconds");
  /**
   * All three test flags default to true, so this query runs when a connection is lent, when it is
   * returned and while it sits idle. It reads at most one row.
   */
  private String _validationQuery = "select 1+1 from ESPCON fetch first 1 rows only";
  boolean _logAbandoned = true;
  boolean _removeAbandoned = true;
  TimeDuration _removeAbandonedTimeout = new TimeDuration("30 minutes");

  public DatabaseConfig(String url) {
    this._url = url;

  }

  public DatabaseConfig() {}

  public BasicDataSource createDataSource() {
    // Set before any connection is opened, so log4jdbc writes each SQL statement on a single line.
    System.setProperty("log4jdbc.no_line_breaks", "true");
    try {
      // Both drivers are registered so the spy can find the AS400 driver it delegates to. A
      // registration failure is rethrown unchecked, and no pool is built.
      DriverManager.registerDriver(new AS400JDBCDriver());
      DriverManager.registerDriver(new DriverSpy());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    logger.info("jdbc url = {}", _url);
    BasicDataSource ds = new BasicDataSource();
    ds.setDriverClassName(_driver);
    ds.setUrl(_url);
    ds.setUsername(_user);
    ds.setPassword(_password);
    ds.setMaxActive(_maxActive);
    ds.setMinIdle(_minIdle);
    ds.setInitialSize(_initialSize);
    // A null duration is skipped, so the pool keeps its own default for that setting.
    if (_maxWait != null) {
      ds.setMaxWait(_maxWait.inMilliseconds());
    }

    ds.setTestOnBorrow(_testOnBorrow);
    ds.setTestOnReturn(_testOnReturn);
    ds.setTestWhileIdle(_testWhileIdle);

    if (_timeBetweenEvictionRunsMillis != null) {
      ds.setTimeBetweenEvictionRunsMillis(_timeBetweenEvictionRunsMillis.inMilliseconds());
    }
    ds.setNumTestsPerEvictionRun(_numberOfTestsPerEvictionRun);
    ds.setDefaultAutoCommit(_defaultAutoCommit);
    ds.setPoolPreparedStatements(_poolPreparedStatements);

    ds.setValidationQuery(_validationQuery);
    ds.setLogAbandoned(_logAbandoned);
    ds.setRemoveAbandoned(_removeAbandoned);
    // The timeout is converted to whole seconds, so 30 minutes gives 1800.
    ds.setRemoveAbandonedTimeout((int) _removeAbandonedTimeout.inSeconds());

    // Each call registers the drivers again and returns a new pool, which the caller then owns.
    return ds;

  }


  public String getUser() {
    return _user;
  }

  public String getDriver() {
    return _driver;
  }

  public String getPassword() {
    return _password;
  }

  public String getUrl() {
    return _url;
  }

  public void setUrl(String url) {
    this._url = url;
  }

  public void setUser(String user) {
    this._user = user;
  }

  public void setPassword(String password) {
    this._password = password;
  }

  public boolean getLogAbandoned() {
    return _logAbandoned;
  }

  public boolean getRemoveAbandoned() {
    return _removeAbandoned;
  }

  public TimeDuration getRemoveAbandonedTimeout() {
    return _removeAbandonedTimeout;
  }
}
