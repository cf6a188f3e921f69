package com.valraria.scanning.app.server;

/**
 * Configuration bean for parameters pertaining to the ESB.
 */
public class EsbConfig {
  
  /**
   * A new instance reads this queue until setDataQueueName replaces it. The new FileX flag starts
   * off.
   */
  public static final String DEFAULT_QUEUE_NAME = "ESBBEAVER";

  /** If we should use the new FileX product. */
  boolean _useNewFilex = false;
  
  /** DataQueue name that we read from. */
  String _dataQueueName = DEFAULT_QUEUE_NAME;
  
  
  public boolean useNewFilex() { return _useNewFilex;  }
  public void setUseNewFilex(boolean _useNewFilex) { this._useNewFilex = _useNewFilex; }
  
  public String getDataQueueName() { return _dataQueueName; }
  public void setDataQueueName(String _dataQueueName) { this._dataQueueName = _dataQueueName; }

}
